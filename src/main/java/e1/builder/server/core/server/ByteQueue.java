/*
 * Rebuilds length-prefixed packets from arbitrary network chunks and keeps two FIFO queues, one of
 * complete received packets and one of outgoing buffers. receiveBuff splits each chunk through
 * writeLocal. An unfinished packet, or a lone first length byte, waits in tempByteBuffer until the
 * next chunk completes it. Each packet starts with a big-endian short that counts the whole
 * packet, prefix included.
 */
package e1.builder.server.core.server;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class ByteQueue {

    private List<ByteBuffer> recvBuffers = new ArrayList<ByteBuffer>();
    private List<ByteBuffer> sendBuffers = new ArrayList<ByteBuffer>();
    private ByteBuffer tempByteBuffer;

    private Object buffer_recv_lock_obj = new Object();
    private Object buffer_send_lock_obj = new Object();

    public ByteQueue(int length) {
    }

    public void receiveBuff(ByteBuffer buff) {
        // A single saved byte is the first half of a length prefix. Prepending it to the new chunk
        // lets writeLocal parse from a complete prefix.
        if (tempByteBuffer != null && tempByteBuffer.remaining() < 2) { // 拼上包长度的第一个字节
            ByteBuffer joined = ByteBuffer.allocate(1 + buff.remaining());
            joined.put(tempByteBuffer).put(buff).flip();
            tempByteBuffer = null;
            buff = joined;
        }
        if (tempByteBuffer != null) {
            // tempByteBuffer was allocated with the packet length as its capacity. After the
            // prefix is read, moving position to limit and limit to capacity leaves remaining()
            // equal to the bytes still missing.
            short len = tempByteBuffer.getShort();

            // 重构tempBuffer大小
            tempByteBuffer.position(tempByteBuffer.limit());
            tempByteBuffer.limit(tempByteBuffer.capacity());

            if (buff.remaining() < tempByteBuffer.remaining()) {
                tempByteBuffer.put(buff.array(), buff.position(), buff.remaining());
                tempByteBuffer.flip();

            } else {
                // Copies only the missing bytes, taken from the start of the chunk's array.
                // Example: with packet length 10, 4 bytes held and a 9-byte chunk, it copies 6
                // bytes, queues the packet and hands the last 3 bytes to writeLocal.
                int readSize = len - tempByteBuffer.position();
                tempByteBuffer.put(buff.array(), 0, readSize);
                tempByteBuffer.flip();

                writeRecvBuff(tempByteBuffer);

                buff.position(readSize);
                // 清空临时buffer
                tempByteBuffer = null;
                // 写入Queue
                writeLocal(buff);
            }

        } else {
            // 写入Queue
            writeLocal(buff);
        }
    }

    private void writeLocal(ByteBuffer buff) {
        short len;
        ByteBuffer newBuffer = null;
        int remaining = buff.remaining();

        while (remaining > 0) {
            if (remaining < 2) { // 只收到包长度的一个字节, 写临时bytebuffer
                tempByteBuffer = ByteBuffer.wrap(new byte[] { buff.get() });
                break;
            }
            // Because the length is a signed short, prefixes above 32767 read as negative and are
            // rejected along with lengths under 2.
            len = buff.getShort();
            if (len < 2) {
                throw new IllegalArgumentException("Bad package length:" + len);
            }
            int buffPosition = buff.position();
            // Stepping back over the prefix makes the copied packet include its own length field.
            buff.position(buffPosition - 2);
            buffPosition = buff.position();

            newBuffer = ByteBuffer.allocate(len);

            remaining = buff.remaining();
            // Example: if the first prefix in 13 bytes is 5, a 5-byte packet is queued. If the
            // next prefix is 10, the 8 bytes left are held as a partial packet.
            if (remaining < len) { // 剩余数据不足够构成一个数据包, 写临时bytebuffer
                newBuffer.put(buff.array(), buffPosition, remaining);
                buff.position(buff.position() + remaining);
                newBuffer.flip();
                tempByteBuffer = newBuffer;

                break;
            } else if (remaining != len) { // 没填满buffer
                newBuffer.put(buff.array(), buffPosition, len);
                buff.position(buff.position() + len);
                newBuffer.flip();
                writeRecvBuff(newBuffer);

                remaining = buff.remaining();
            } else { // remaining == len
                newBuffer.put(buff.array(), buffPosition, len);
                buff.position(buff.position() + len);
                newBuffer.flip();
                writeRecvBuff(newBuffer);
                tempByteBuffer = null;
                break;
            }
        }
    }

    private void writeRecvBuff(ByteBuffer newBuffer) {
        synchronized (buffer_recv_lock_obj) {
            recvBuffers.add(newBuffer);
        }
    }

    public ByteBuffer readRecvBuff() {
        if (recvBuffers.size() == 0) {
            return null;
        }

        ByteBuffer tempBuff;
        synchronized (buffer_recv_lock_obj) {
            tempBuff = recvBuffers.remove(0);
        }
        return tempBuff;
    }

    public void sendBuffer(ByteBuffer buff) {
        synchronized (buffer_send_lock_obj) {
            sendBuffers.add(buff);
        }
    }

    public ByteBuffer readSendBuff() {
        if (sendBuffers.size() == 0) {
            return null;
        }

        ByteBuffer tempBuff;
        synchronized (buffer_send_lock_obj) {
            tempBuff = sendBuffers.remove(0);
        }
        return tempBuff;
    }

    /**
     * Nulls both lists, so any later queue call on this instance throws NullPointerException.
     */
    public void clear() {
        tempByteBuffer = null;
        recvBuffers.clear();
        sendBuffers.clear();
        sendBuffers = null;
        recvBuffers = null;
    }
}
