/*
 * Writes UTF-8 text into fixed-length, zero-padded ByteBuffer fields and reads those fields back
 * as strings.
 */
package e1.builder.utils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class BufferUtils {

    public static ByteBuffer getBytes(String msg, int len) throws UnsupportedEncodingException {
        byte[] bytes = msg.getBytes("utf-8");
        ByteBuffer buffer = ByteBuffer.allocate(len);

        int offset = len - bytes.length;
        // Text longer than len throws BufferOverflowException here; the buffer is returned
        // unflipped, with its position at len.
        buffer.put(bytes);

        // 用0来填充剩余的空间
        while (offset-- > 0) {
            buffer.put((byte)0);
        }

        return buffer;
    }

    public static String getString(ByteBuffer buffer, int len) throws UnsupportedEncodingException {
        byte[] bytes = new byte[len];
        buffer.get(bytes);
        // trim drops the zero padding, but also any leading or trailing spaces.
        return new String(bytes, "utf-8").trim();
    }
}
