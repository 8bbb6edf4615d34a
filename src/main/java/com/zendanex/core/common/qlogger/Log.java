/*
 * Provides static logging calls that only add LogMessage objects to a concurrent queue. A single
 * background LogWriter thread, started when the class loads, drains that queue every 500 ms and
 * sends each message to logcat, to a file on external storage, or both, according to its place
 * bits. Callers therefore never wait on I/O, and messages appear up to one cycle later. The level
 * methods d, v, i, e and w all behave the same and use defaultPlace, which starts as PLACE_NONE,
 * so their messages are dequeued but written nowhere until defaultPlace changes.
 */
package com.zendanex.core.common.qlogger;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * <p>The {@link Log} class provides meaning full methods for logging. You're
 * able to choose, where the log message should be written.</p>
 * <p>Log messages are queued and written by a single background
 * {@link LogWriter} thread.</p>
 * 
 */
public final class Log {

	private static int RELEASE_PLACE = LogMessage.PLACE_NONE;
	private static int DEBUG_PLACE = LogMessage.PLACE_LOGCAT |
			LogMessage.PLACE_FILE;
	/** The standard place for logs: Depending if it's a debug release or
	 * a normal release. Default: nowhere. */
	protected static int defaultPlace = RELEASE_PLACE;
	/** The Logwriter-Thread for writing logs to file and logcat. */
	protected static LogWriter logWriter = new LogWriter();

	static {
		// The writer runs from class initialization on, so no start call is needed before the
		// first log.
		logWriter.start();
	}

	/** The filename for the logs. Default: qlog.txt */
	protected static String filename = "qlog.txt";
	protected static ConcurrentLinkedQueue<LogMessage> logMessagesQueue =
			new ConcurrentLinkedQueue<LogMessage>();

	protected static class LogWriter extends Thread {

		protected boolean stop = false;
		/** Time to sleep per cycle in uninterrupted run mode. */
		protected long sleepTime = 500L;

		public synchronized void startWriting() {
			stop = false;
			// Only a thread in state NEW can be started, and this branch covers a writer that was
			// created but never started.
			if (getState() == State.NEW) {
				start();
			} else if (!isAlive()) {
				// A finished thread cannot be started again, so a new writer takes its place.
				logWriter = new LogWriter();
				// Callers holding the old writer reference must read Log.logWriter again to reach
				// the replacement.
				logWriter.start();
			}
		}

		public synchronized void stopWriting() {
			// run checks the flag before each flush, so messages still queued when the loop ends
			// are not written.
			stop = true;
		}

		@Override
		public void run() {
			// The thread starts here, when using the start method.
			// The thread ends here, when the run method is left.
			while (!stop) {
				flushLogsQueue();
				sleep();
			}
		}

		protected synchronized void flushLogsQueue() {
			// Drains until the queue is momentarily empty, so messages added during the flush are
			// written in the same cycle.
			while (!Log.logMessagesQueue.isEmpty()) {
				writeLogMessage(Log.logMessagesQueue.poll());
			}
		}

		protected synchronized void writeLogMessage(LogMessage logMessage) {
			int place = logMessage.getPlace();
			// Places are bit flags: place 3 (LOGCAT | FILE) passes both tests, and place 0 passes
			// neither, so the message is dropped.
			if ((place & LogMessage.PLACE_LOGCAT) == LogMessage.PLACE_LOGCAT) {
				writeLogMessageToLogcat(logMessage);
			}
			if ((place & LogMessage.PLACE_FILE) == LogMessage.PLACE_FILE) {
				writeLogMessageToFile(logMessage);
			}
		}

		/**
		 * Writes the given log message to the logcat window.
		 */
		protected void writeLogMessageToLogcat(LogMessage logMessage) {
			// Every message goes to logcat at debug level, whichever Log method produced it.
			android.util.Log.d(logMessage.getTag(), logMessage.getText());
		}

		/**
		 * Writes the given log message to the log text file.
		 * See {@link Log#filename}
		 * @param logMessage The message to write.
		 */
		protected synchronized void writeLogMessageToFile(LogMessage logMessage) {
			File sd = Environment.getExternalStorageDirectory();
			File log = new File(sd, filename);
			FileWriter filewriter;
			try {
				// If external storage is not writable, the message is dropped without any error.
				if (sd.canWrite()) {
					// The file is opened in append mode and closed again for every single message.
					filewriter = new FileWriter(log, true); // append
					BufferedWriter out = new BufferedWriter(filewriter);
					try {
						out.write(logMessage.toString() + "\r\n");
					} finally {
						out.close();
					}
				}
			} catch (IOException e) {
				// A failed write loses only this message, and the writer thread keeps running.
				e.printStackTrace();
			}
		}

		protected void sleep() {
			try {
				// Wait a bit, until the next cycle.
				Thread.sleep(sleepTime);
			} catch (InterruptedException e) {
				// Wake up early to check, what's next.
			}
		}
	}

	/**
	 * Normal method for setting the log filename.
	 * @param filename The new log filename.
	 */
	public synchronized static void setFilename(String filename) {
		// The new name applies from the next file write on, because the File object is built per
		// message.
		Log.filename = filename;
	}

	public static void d(String tag, String text) {
		out(tag, text);
	}

	public static void v(String tag, String text) {
		out(tag, text);
	}

	public static void i(String tag, String text) {
		out(tag, text);
	}

	public static void e(String tag, String text) {
		out(tag, text);
	}

	public static void w(String tag, String text) {
		out(tag, text);
	}

	public static void out(String tag, String text) {
		out(tag, text, defaultPlace);
	}

	/**
	 * Logs an about the information you submit with the given parameters.
	 * 
	 * @param tag - The tag for the log message. Normally, it just says, where
	 * the log message came from. It should be unique, so it's easy to find
	 * the requested logs.
	 * 
	 * @param text - The text for the message. The text should contain the
	 * information you want to log.
	 * 
	 * @param place - Define one or more places, where the log message should
	 * be send to. See {@link LogMessage}.
	 * For more than one place, concatenate the given places constants with
	 * a '|'. E.g. (PLACE_LOGCAT | PLACE_FILE)
	 */
	public static void out(String tag, String text, int place) {
		LogMessage logMessage = new LogMessage(tag, text, place);
		// Stuff it in the queue to handle it in the LogWriter-Thread.
		out(logMessage);
	}

	public synchronized static void out(LogMessage logMessage) {
		// The queue has no bound, so messages keep piling up here while no writer is draining it.
		logMessagesQueue.add(logMessage);
	}
}
