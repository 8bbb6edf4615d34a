/*
 * Static helpers that read big-endian values from a DataInputStream. Each helper stores a non-null
 * stream argument in a shared static field and then reads from that field. Passing null therefore
 * reuses the stream most recently given by any caller. deserialize only installs the stream and
 * returns null.
 */
package com.zendanex.core.antidistraction.Parsers;

import com.zendanex.core.antidistraction.networkresponse.NetworkResultFormat;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;

/**
 * Parser Class for Input Format Binary
 *
 */

public class ParserFormatBinary extends NetworkResultFormat {

    private static DataInputStream dataInputStream;

    @Override
    public Object deserialize(InputStream inputStream) throws IOException, JSONException {
        dataInputStream = new DataInputStream(inputStream);
        return null;
    }


    /**
     * This is the method to read a UTF String from the binary format
     * @param stream
     * @return
     * @throws IOException
     */
    public static String readUtfString(DataInputStream stream) throws  IOException{
        if(stream != null)
            dataInputStream = stream;
        // readUTF reads a two-byte length followed by that many bytes of modified UTF-8.
        return dataInputStream.readUTF();
    }

    /**
     * Returns a boxed Byte; callers that assign it to an int get the signed value -128..127.
     */
    public static Byte readByte(DataInputStream stream) throws  IOException{
        if(stream != null)
            dataInputStream = stream;
        return dataInputStream.readByte();
    }

    public static byte[] readByteArray(DataInputStream stream) throws IOException{
        if(stream != null)
            dataInputStream = stream;

        // The array is prefixed by a four-byte signed length.
        int arraySize = ParserFormatBinary.readInteger(dataInputStream);

        byte[] array = null;
        // A length of zero yields null, not an empty array, so callers must handle null.
        if(arraySize == 0){ // coming from server
            array = null;
        }
        else if(arraySize < 0){
            // A negative length is rejected before any body bytes are read.
            throw new IOException("Invalid array size: " + arraySize);
        }
        else {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int totalRead = 0;

            // bytes are collected as they arrive, so the buffer only grows with the data actually read
            for(int index = 0;index < arraySize;index++){
                // Bytes come from the shared field, like the length. readByte throws
                // EOFException if the data ends before arraySize bytes.
                buffer.write(dataInputStream.readByte());
                totalRead++;
            }

            buffer.flush();

            array = buffer.toByteArray();
        }

        return array;
    }

    public static int readInteger(DataInputStream stream) throws  IOException{
        int toReturn = 0;
        if(stream != null)
            dataInputStream = stream;
        toReturn = dataInputStream.readInt();

        return toReturn;
    }
    /**
     * Reads four bytes as an unsigned 32-bit value held in a long, range 0..4294967295.
     */
    public static long readUnsignedInteger(DataInputStream stream) throws  IOException{
        long toReturn = 0;
        if(stream != null)
            dataInputStream = stream;
        int intValue = dataInputStream.readInt();
        toReturn = (long) intValue;
        if(intValue < 0){
            // A negative int has its top bit set. Masking that bit off and adding 2^31 restores
            // it, so bytes FF FF FF FF give -1, then 2147483647 + 2147483648 = 4294967295.
            toReturn = (intValue & 0x7fffffff) + 0x80000000L; //2147483648L;
        }

        return toReturn;
    }

    public static Double readDouble(DataInputStream stream) throws IOException {
        if (stream != null)
            dataInputStream = stream;
        return dataInputStream.readDouble();
    }

    public static Float readFloat(DataInputStream stream) throws IOException {
        if (stream != null)
            dataInputStream = stream;
        return dataInputStream.readFloat();
    }

    /**
     * readShort reads two bytes as a signed value, -32768..32767.
     */
    public static Short readShortInt(DataInputStream stream) throws IOException {
        if (stream != null)
            dataInputStream = stream;
        return dataInputStream.readShort();
    }

    public static long readLong(DataInputStream stream) throws IOException {
        if (stream != null)
            dataInputStream = stream;
        return dataInputStream.readLong();
    }
}
