/*
 * Contract between Server's selector loop and the connection handler. CLIENT_LOCK_OBJ is
 * implicitly static and final, so every implementation and caller that synchronizes on it shares
 * one lock.
 */
package e1.builder.server.core.server;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.util.List;

public interface IDataProcessor {

    public static Object CLIENT_LOCK_OBJ = new Object();

    void handleAccept(SelectionKey key) throws IOException;

    void handleWrite(SelectionKey key) throws IOException;

    void handleRead(SelectionKey key) throws IOException, Exception;

    void handleException(SelectionKey key) throws IOException;

    void registClient(ClientConn client) throws IOException;

    void kickoutAll() throws IOException;

    List<ClientConn> getClients();

    ByteQueue getBuffer();

    int findPack();

    ByteBuffer read(int len);
}
