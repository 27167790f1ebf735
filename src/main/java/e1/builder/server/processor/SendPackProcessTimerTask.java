/*
 * Periodic send step: copies the client list under the shared client lock, then, outside the lock,
 * calls sendAll on each logged-in connection. An exception is logged and ends the pass, so later
 * clients wait for the next run.
 */
package e1.builder.server.processor;

import e1.builder.server.core.server.ClientConn;
import e1.builder.server.core.server.IDataProcessor;
import e1.builder.server.core.server.TimerBaseTask;
import e1.builder.server.inter.SystemLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class SendPackProcessTimerTask extends TimerBaseTask {

	private static Logger logger = SystemLog.getLogger(SendPackProcessTimerTask.class);

	public void run() {
		try {
			int length = 0;
			List<ClientConn> clients = null;
			synchronized (IDataProcessor.CLIENT_LOCK_OBJ) {
				clients = new ArrayList<ClientConn>();
				List<ClientConn> srcClients = processor.getClients();
				length = srcClients.size();
				for (int i = 0; i < length; i++) {
					clients.add(srcClients.get(i));
				}
			}
			ClientConn clientConn = null;
			for (int i = 0; i < length; i++) {
				clientConn = clients.get(i);
				if (clientConn != null && clientConn.isLogin()) {
					clientConn.sendAll();
				}
			}
		} catch (Exception e) {
			logger.error("", e);
		}
	}

}
