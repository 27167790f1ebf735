/*
 * Runs a separate policy listener on port 843 of the HOST address. It accepts clients whose
 * address starts with the CLIENT_IP property and reads one request chunk of up to 22 bytes. It
 * then answers with a NUL-terminated cross-domain-policy XML that allows every domain and port,
 * and closes the connection. start blocks in the selector loop on whichever thread calls run,
 * until stop sets the flag.
 */
package e1.builder.server.core.server;

import e1.builder.server.inter.ConsolLog;
import e1.builder.server.inter.SystemLog;
import e1.builder.server.inter.SystemProperty;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class CrossServer implements Runnable {

    private static Logger logger = SystemLog.getLogger(CrossServer.class);
    private ServerSocketChannel serverChannel = null;
    /**
     * Volatile because stop is called from a different thread than the loop that polls it.
     */
    private volatile int stop = -1;

    private int start() {
        stop = -1;
        try {
            serverChannel = ServerSocketChannel.open();

            Selector selector = Selector.open();
            serverChannel.configureBlocking(false);

            String IP = SystemProperty.getProperty("HOST");
            InetSocketAddress address = new InetSocketAddress(IP, 843);
            serverChannel.socket().bind(address);
            serverChannel.register(selector, SelectionKey.OP_ACCEPT);

            while (stop == -1) {
                // The 3-second timeout lets the loop recheck the stop flag even when no client
                // connects.
                if (selector.select(3000) == 0) {
                    continue;
                }

                Iterator<SelectionKey> it = selector.selectedKeys().iterator();
                while (it.hasNext()) {
                    SelectionKey key = it.next();
                    try {
                        if (key.isValid() && key.isAcceptable()) {
                            SocketChannel channel = ((ServerSocketChannel) key.channel()).accept();
                            if (channel != null) {
                                channel.configureBlocking(false);

                                String clientIP = channel.socket().getInetAddress().getHostAddress();

                                // Rejected clients are closed before they are registered. The
                                // continue still runs the finally block, so the key is removed
                                // from the selected set.
                                if (!clientIP.startsWith(SystemProperty.getProperty("CLIENT_IP"))) {
                                    channel.close();
                                    continue;
                                }

                                channel.register(key.selector(), SelectionKey.OP_READ);
                            }
                        } else if (key.isValid() && key.isReadable()) {
                            SocketChannel channel = (SocketChannel) key.channel();

                            ByteBuffer recvBuff = ByteBuffer.allocate(22);
                            // A single read is taken as the whole request; the reply goes out
                            // whatever bytes arrived.
                            channel.read(recvBuff);
                            String client = new String(recvBuff.array(), "utf-8");

                            String cross = "<cross-domain-policy><allow-access-from domain=\"*\" to-ports=\"*\" /></cross-domain-policy>\0";

                            byte[] msgs = cross.getBytes();
                            ByteBuffer buffer = ByteBuffer.allocate(msgs.length);
                            buffer.put(msgs);
                            buffer.order(ByteOrder.BIG_ENDIAN);
                            buffer.flip();

                            channel.write(buffer);
                            ConsolLog.log(cross);

                            channel.close();
                        } else if (key.isValid() && key.isWritable()) {
                        }
                    } catch (IOException e) {
                        logger.error("", e);
                        // Cancelling the key after an I/O error stops the selector from reporting
                        // that channel again.
                        key.cancel();
                    } catch (Exception e) {
                        logger.error("", e);
                    } finally {
                        // Selected keys must be removed by hand, or the same key would be handled
                        // again after the next select.
                        it.remove();
                    }
                }
            }
            // Closing here frees the port once the flag is set. A failure to open or bind skips
            // this step and is only logged.
            selector.close();
            serverChannel.close();
        } catch (IOException e) {
            logger.error("", e);
        }
        return 0;
    }

    public int stop() {
        stop = 1;
        return 0;
    }

    @Override
    public void run() {
        start();
    }
}
