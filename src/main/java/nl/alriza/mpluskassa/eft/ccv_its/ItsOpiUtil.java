/*
 * Frames messages on the terminal socket as a 4-byte big-endian length followed by the payload. It
 * also holds the XML namespace written on every request and response root. Reads loop because a
 * single channel read may return fewer bytes than asked.
 */
package nl.alriza.mpluskassa.eft.ccv_its;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

class ItsOpiUtil {
    public static final String XMLNS = "http://www.nrf-arts.org/IXRetail/namespace";

    /**
     * Returns null when the connection closes before 4 length bytes arrive. Lengths outside
     * 1..1048576 throw an unchecked exception.
     */
    public static byte[] readMessage(SocketChannel channel) throws IOException {
        ByteBuffer lenBuffer = ByteBuffer.allocate(4);
        // A first read of zero or end of stream yields null before any length is parsed.
        int len = channel.read(lenBuffer);

        if (len <= 0)
            return null;

        while (lenBuffer.hasRemaining()) {
            int read = channel.read(lenBuffer);
            //  connection closed before the whole length prefix arrived
            if (read < 0)
                return null;
            len += read;
        }

        if (len != 4)
            return null;

        ((Buffer) lenBuffer).flip();
        // ByteBuffer defaults to big-endian, so bytes 00 00 01 2C give a length of 300.
        int msgLen = lenBuffer.getInt();

        if (msgLen <= 0 || msgLen > 1048576) {
            throw new RuntimeException("Unrealistic message size");
        }

        ByteBuffer payload = ByteBuffer.allocate(msgLen);
        int num = 0;
        while (num < msgLen) {
            int read = channel.read(payload);
            //  connection closed before the whole message arrived
            if (read < 0)
                return null;
            num += read;
        }

        ((Buffer) payload).flip();
        // The backing array is exactly msgLen bytes, so it is the whole message.
        return payload.array();
    }

    /**
     * A 300-byte request goes out as a 304-byte buffer: length 300, then the payload.
     */
    public static void writeMessage(SocketChannel channel, byte[] request) throws IOException {
        int len = request.length;
        ByteBuffer buffer = ByteBuffer.allocateDirect(4 + len);
        buffer.putInt(len);
        buffer.put(request);
        ((Buffer) buffer).flip();
        channel.write(buffer);
    }

}
