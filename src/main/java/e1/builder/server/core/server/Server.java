/*
 * Runs the main network service on the calling thread. start launches the policy listener thread,
 * initialises the pack processor and binds a non-blocking socket to HOST and SERVER_PORT. It then
 * schedules the receive and send timer tasks and loops over selector events, handing them to the
 * DataProcessor. stop only sets a flag for the loop; stopAll then undoes each setup step recorded
 * in the step bitmask.
 */
package e1.builder.server.core.server;

import e1.builder.server.inter.ConsolLog;
import e1.builder.server.inter.SystemLog;
import e1.builder.server.inter.SystemProperty;
import e1.builder.server.inter.processor.IBroadcastProcessor;
import e1.builder.server.processor.BroadcastProcessor;
import e1.builder.server.processor.RecvPackProcessTimerTask;
import e1.builder.server.processor.SendPackProcessTimerTask;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

public class Server {
    private static Logger logger = SystemLog.getLogger(Server.class);

    /**
     * Bit values recorded in step as setup succeeds: a full start gives 4 + 2 + 8 = 14, and
     * stopAll clears each bit it tears down.
     */
    public static int STEP_NONE = 0;
    public static int STEP_SOCKET = 2;
    public static int STEP_PACK = 4;
    public static int STEP_TIMER = 8;

    private int step = STEP_NONE;
    private int status = -1;
    /**
     * Volatile because stop is called from another thread while start is looping.
     */
    private volatile int stop = -1;

    private TimerBaseTask recvTimerTask;
    private TimerBaseTask sendTimerTask;
    private Timer recvTimer;

    private IPackProcessor packProcessor;
    private IDataProcessor dataProcessor;
    private IBroadcastProcessor broadProcessor;

    private ServerSocketChannel serverChannel = null;
    private CrossServer crossServer = null;

    public Server(IPackProcessor packProcessor) {
        status = ServerStatus.STATUS_STANDBY;
        this.packProcessor = packProcessor;
        dataProcessor = new DataProcessor();
        broadProcessor = new BroadcastProcessor(dataProcessor);
        crossServer = new CrossServer();
    }

    public int getStatus() {
        return status;
    }

    public int stop() {
        stop = 1;
        return 0;
    }

    public int start() {
        Thread.currentThread().setName("NetWork");
        stop = -1;
        new Thread(crossServer).start();

        try {
            status = ServerStatus.STATUS_INITING;
            packProcessor.init(broadProcessor);
            step = STEP_PACK;

            serverChannel = ServerSocketChannel.open();
            Selector selector = Selector.open();
            serverChannel.configureBlocking(false);
            int port = Integer.parseInt(SystemProperty.getProperty("SERVER_PORT"));
            String IP = SystemProperty.getProperty("HOST");
            ConsolLog.log("sever IP:" + IP);

            InetSocketAddress address = new InetSocketAddress(IP, port);
            serverChannel.socket().bind(address);
            serverChannel.register(selector, SelectionKey.OP_ACCEPT);
            step = step + STEP_SOCKET;

            recvTimer = new Timer();
            // A Timer runs all its tasks on one thread, so this one-off task names the thread that
            // the receive and send tasks use.
            recvTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Thread.currentThread().setName("Recv & Send Timer");
                }
            }, 10);
            recvTimerTask = new RecvPackProcessTimerTask(packProcessor);
            recvTimerTask.processor = dataProcessor;
            sendTimerTask = new SendPackProcessTimerTask();
            sendTimerTask.processor = dataProcessor;
            // Both tasks run every 20 ms after a 100 ms delay on the shared timer thread, so a
            // slow run of one delays the other.
            recvTimer.schedule(recvTimerTask, 100, 20);
            recvTimer.schedule(sendTimerTask, 100, 20);

            step = step + STEP_TIMER;
            status = ServerStatus.STATUS_RUNNING;
            ConsolLog.log("Server is running....");
            ConsolLog.logTrace("Server is running....");

            while (true) {
                // The flag is checked once per loop pass. With the 3-second select timeout, an
                // idle server sees a stop request within about that long.
                if (stop != -1) {
                    stopAll();
                    selector.close();
                    break;
                }

                if (selector.select(3000) == 0) {
                    continue;
                }

                Iterator<SelectionKey> it = selector.selectedKeys().iterator();
                while (it.hasNext()) {
                    SelectionKey key = it.next();
                    try {
                        if (key.isValid() && key.isAcceptable()) {
                            dataProcessor.handleAccept(key);
                        } else if (key.isValid() && key.isReadable()) {
                            dataProcessor.handleRead(key);
                        } else if (key.isValid() && key.isWritable()) {
                            dataProcessor.handleWrite(key);
                        }
                    } catch (IOException e) {
                        logger.error("", e);
                        key.cancel();
                        dataProcessor.handleException(key);
                    } catch (Exception e) {
                        logger.error("", e);
                        key.cancel();
                        dataProcessor.handleException(key);
                    } finally {
                        it.remove();
                    }
                }
            }
        } catch (BindException e) {
            logger.error("", e);
            return -1;
        } catch (IOException e) {
            logger.error("", e);
        } catch (Exception e) {
            logger.error("", e);
        } finally {
            try {
                // After the loop's own stopAll, step is normally back to STEP_NONE, so this call
                // returns at once.
                stopAll();
            } catch (IOException e) {
                logger.error("", e);
            }
        }
        return 0;
    }

    private void stopAll() throws IOException {
        // Example: after a bind failure step is 4, so besides stopping the policy listener and
        // kicking out clients, only the pack processor is stopped, and status still reaches
        // STATUS_STOP.
        if (step == STEP_NONE) {
            return;
        }

        crossServer.stop();
        dataProcessor.kickoutAll();

        // If closing fails, the socket bit stays set, which keeps status from reaching
        // STATUS_STOP.
        if ((step & STEP_SOCKET) == STEP_SOCKET && serverChannel.isOpen()) {
            try {
                serverChannel.socket().close();
                serverChannel.close();

                step = step - STEP_SOCKET;
            } catch (IOException e) {
                logger.error("", e);
            }
        }

        if ((step & STEP_TIMER) == STEP_TIMER) {
            recvTimer.cancel();
            step = step - STEP_TIMER;
        }

        if ((step & STEP_PACK) == STEP_PACK) {
            packProcessor.stop();
            step = step - STEP_PACK;
        }

        if (step == STEP_NONE) {
            status = ServerStatus.STATUS_STOP;
            ConsolLog.log("Server is closed!");
        }
    }
}
