/*
 * Wraps one accepted socket and gates it behind a login handshake. The first chunk must begin with
 * a login packet; after that, every chunk goes to a per-connection ByteQueue for packet
 * rebuilding, and outgoing buffers wait for sendAll. Before login succeeds, received packets read
 * as null and sends are dropped. logout closes the socket and releases the queue.
 */
package e1.builder.server.core.server;

import e1.builder.server.inter.ConsolLog;
import e1.builder.server.inter.SystemLog;
import e1.builder.server.processor.Command;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

import org.apache.log4j.Logger;

public class ClientConn {
    private static Logger logger = SystemLog.getLogger(ClientConn.class);

    private SocketChannel channel = null;
    private boolean isLogin = false;
    private int userid;
    private IDataProcessor processor;
    private ByteQueue packBuffer;
    private final static int MAX_BUFFER_SIZE = 65535;

    public ClientConn(IDataProcessor processor, SocketChannel channel) {
        this.channel = channel;
        this.processor = processor;
        packBuffer = new ByteQueue(MAX_BUFFER_SIZE);
    }

    public ByteBuffer readRecvPackage() {
        if (!isLogin) {
            return null;
        }

        return packBuffer.readRecvBuff();
    }

    public void sendAll() throws IOException {
        ByteBuffer buffer = packBuffer.readSendBuff();
        while (buffer != null) {
            writeByteBuffer(buffer);
            buffer = packBuffer.readSendBuff();
        }
    }

    private void writeByteBuffer(ByteBuffer buffer) throws IOException {
        if (isLogin) {
            channel.write(buffer);
        } else {
            logger.info("EONE dons't login");
        }
    }

    public void sendBuffer(ByteBuffer buff) {
        if (!isLogin) {
            return;
        }
        packBuffer.sendBuffer(buff);
    }

    public void receiveBuffer(ByteBuffer buffer) throws UnsupportedEncodingException, IOException {
        // The first chunk is parsed as a short length, an int command and an int user id. On
        // success the position is reset to 0, so the login packet itself is also queued as a
        // normal packet.
        if (!isLogin) {
            if (login(buffer, this) == -1) {
                return;
            }

            ConsolLog.log("Client login:" + channel.socket().getLocalAddress().toString());
            buffer.position(0);
        }

        packBuffer.receiveBuff(buffer);
    }

    /**
     * Returns -1 once the channel is already gone, so a second logout does nothing. Otherwise it
     * closes the channel, clears the queue and resets every field.
     */
    public int logout(SelectionKey key) throws IOException {
        if (channel == null) {
            return -1;
        }

        if (channel.isConnected()) {
            channel.close();
        }

        userid = 0;
        channel = null;
        processor = null;
        packBuffer.clear();
        packBuffer = null;
        isLogin = false;
        return 0;
    }

    private int login(ByteBuffer buffer, ClientConn clientConn) throws IOException {
        // Fewer than 6 bytes cannot hold the prefix and command, so the connection is dropped.
        int length = buffer.remaining();
        if (length < 6) {
            logout(null);
            return -1;
        }

        if (length > 0) {
            buffer.getShort();
            int cmd = buffer.getInt();
            if (cmd == Command.CMD_MSG_LOGIN) {
                int id = buffer.getInt();

                clientConn.setLogin(true);
                clientConn.setUserid(id);
                // Registering may replace and log out an earlier connection with the same user id.
                processor.registClient(this);
                ConsolLog.log("Client Size:" + processor.getClients().size());
                isLogin = true;
                return 1;
            } else { // login faild
                ConsolLog.log("Client login faild:" + channel.socket().getLocalAddress().toString());
                ConsolLog.log("Client login faild, the command is:" + cmd);
                channel.close();
                return -1;
            }
        }
        return 0;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }
}
