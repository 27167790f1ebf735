/*
 * Handles selector events for the main server and keeps the registry of logged-in connections: a
 * list plus a map by user id, both guarded by the shared CLIENT_LOCK_OBJ. Sockets from allowed
 * addresses get a ClientConn attachment, and reads are passed to that connection. ClientConn calls
 * back into registClient on login, while errors and shutdown log connections out and drop them
 * from the registry.
 */
package e1.builder.server.core.server;

import e1.builder.server.inter.ConsolLog;
import e1.builder.server.inter.SystemProperty;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SelectionKey;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DataProcessor implements IDataProcessor {

    private List<ClientConn> clients = null;
    private Map<Integer, ClientConn> clientMap = null;

    public DataProcessor() {
        clients = new LinkedList<ClientConn>();
        clientMap = new HashMap<Integer, ClientConn>();
    }

    public void registClient(ClientConn client) throws IOException {
        Integer userID = Integer.valueOf(client.getUserid());
        addClient(client, userID);
    }

    public void kickoutAll() throws IOException {
        int size = 0;
        // Removes from the front size times, so every connection present at entry is logged out.
        // removeClient then drops its map entry, which works because logout has cleared the login
        // flag.
        synchronized (CLIENT_LOCK_OBJ) {
            size = clients.size();
            for (int i = 0; i < size; i++) {
                ClientConn client = clients.remove(0);
                client.logout(null);
                removeClient(client);
            }
        }
    }

    public void handleAccept(SelectionKey key) throws IOException {
        SocketChannel channel = ((ServerSocketChannel) key.channel()).accept();

        if (channel != null) {
            channel.configureBlocking(false);

            String clientIP = channel.socket().getInetAddress().getHostAddress();

            if (!clientIP.startsWith(SystemProperty.getProperty("CLIENT_IP"))) {
                channel.close();
                return;
            }

            // The ClientConn is attached to the key, which is how handleRead and handleException
            // find it.
            channel.register(key.selector(), SelectionKey.OP_READ, new ClientConn(this, channel));
        }
    }

    public void handleWrite(SelectionKey key) throws IOException {

    }

    public void handleRead(SelectionKey key) throws IOException, Exception {
        SocketChannel channel = (SocketChannel) key.channel();
        ByteBuffer tempBuffer = ByteBuffer.allocate(1024);
        ClientConn clientConn = (ClientConn) key.attachment();

        tempBuffer.order(ByteOrder.BIG_ENDIAN);
        int count = channel.read(tempBuffer);
        // End of stream becomes an exception, so the server's catch cancels the key and calls
        // handleException.
        if (count == -1) {
            throw new Exception("Client Lost?");
        }

        tempBuffer.flip();
        clientConn.receiveBuffer(tempBuffer);
    }

    public int findPack() {
        return 0;
    }

    public ByteBuffer read(int len) {
        return null;
    }

    public ByteQueue getBuffer() {
        return null;
    }

    public List<ClientConn> getClients() {
        return clients;
    }

    public void handleException(SelectionKey key) throws IOException {
        ClientConn client = (ClientConn) key.attachment();
        client.logout(key);
        synchronized (CLIENT_LOCK_OBJ) {
            removeClient(client);
        }
    }

    private void addClient(ClientConn client, Integer userID) throws IOException {
        synchronized (CLIENT_LOCK_OBJ) {
            ClientConn oldConn = clientMap.get(userID);
            if (oldConn == null) {
                clients.add(client);
                clientMap.put(userID, client);
            }
            else {
                clients.remove(oldConn);
                clients.add(client);
                clientMap.put(userID, client);

                // kickout
                oldConn.logout(null);
            }
        }
    }

    private void removeClient(ClientConn client) {
        // Only logged-out connections are removed, so callers log out first.
        if (client != null && client.isLogin() == false) {
            clients.remove(client);
            clientMap.values().remove(client);
            ConsolLog.log("Client Size:" + clients.size());
        }
    }
}
