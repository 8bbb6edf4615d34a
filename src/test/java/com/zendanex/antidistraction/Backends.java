/*
 * Starts a BackendStub on a port the system picks and points the shared Constants server address
 * and port at it, so later network calls in the same test reach it.
 */
package com.zendanex.antidistraction;

import java.io.IOException;

import backendstub.BackendStub;

import com.zendanex.core.antidistraction.Constants;

/** Test helper: the backend stand-in on a free port of this machine, with NetworkAdapter pointed at it. */
public final class Backends {

	public static BackendStub start() throws IOException {
		BackendStub backend = new BackendStub(0);
		Constants.CommunicationLayer.SERVER_IP = "127.0.0.1";
		Constants.CommunicationLayer.SERVER_PORT = backend.getPort();
		return backend;
	}
}
