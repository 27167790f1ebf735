/*
 * Packet processor contract: Server calls init with its broadcast processor when starting and
 * calls stop during shutdown.
 */
package e1.builder.server.core.server;

import e1.builder.server.inter.processor.IBroadcastProcessor;

import java.nio.ByteBuffer;

public interface IPackProcessor {
    static Object SYN_OBJ = new Object();

    public void processPackage(int cmd, ClientConn conn, ByteBuffer packages);

    public void init(IBroadcastProcessor broadProcessor);

    public void stop();

}
