/*
 * Builds and drives the network server: the constructor sets up console logging and properties,
 * then wires a pack processor holding three module processor class names into a Server. run starts
 * it and stop asks it to finish. Server.start loops on the calling thread until stopped, so run
 * and main block for the server's whole lifetime.
 */
package e1.builder.server;

import e1.builder.server.core.server.IPackProcessor;
import e1.builder.server.core.server.Server;
import e1.builder.server.core.server.ServerStatus;
import e1.builder.server.inter.ConsolLog;
import e1.builder.server.inter.SystemLog;
import e1.builder.server.inter.SystemProperty;
import e1.builder.server.module.EXEProcessor;
import e1.builder.server.module.MessageProcessor;
import e1.builder.server.module.QueryProcessor;
import e1.builder.server.processor.PackProcessor;

import java.util.LinkedList;
import java.util.List;

/**
 * 服务启动类 启动服务 停止服务 获取服务状态
 */
public class ServerRunner {

    private Server server;

    public ServerRunner() {
        ConsolLog consolLog = new ConsolLog();
        // The console logger is only installed where none was set, so loggers configured earlier
        // are kept.
        if (ConsolLog.loggerInfo == null) {
            ConsolLog.loggerInfo = consolLog;
        }
        if (ConsolLog.loggerTrace == null) {
            ConsolLog.loggerTrace = consolLog;
        }
        ConsolLog.log("start here");

        SystemLog.getLogger(ServerRunner.class);
        SystemProperty.loadProperties();

        List<String> classes = new LinkedList<String>();
        classes.add(EXEProcessor.class.getName());
        classes.add(QueryProcessor.class.getName());
        classes.add(MessageProcessor.class.getName());

        IPackProcessor packProcessor = new PackProcessor(classes);
        server = new Server(packProcessor);
    }

    /**
     * Returns 3 when already running and -1 when start reports a bind failure. Otherwise it
     * returns 0, but only after the server loop has ended.
     */
    public int run() {
        if (server.getStatus() == ServerStatus.STATUS_RUNNING) {
            return 3;
        }

        int result = server.start();
        if (result == -1) {
            ConsolLog.log("Server Strat error....");
            return -1;
        }
        return 0;
    }

    public int getStatus() {
        return server.getStatus();
    }

    /**
     * 设置服务进行停止
     */
    public int stop() {
        // Returns 2 after signalling a running server and 1 otherwise. The signal is only a flag,
        // so shutdown finishes later on the server thread.
        if (server.getStatus() == ServerStatus.STATUS_RUNNING) {
            server.stop();
            return 2;
        }

        return 1;
    }

    public static void main(String[] args) {
        new ServerRunner().run();
    }

}
