/*
 * Periodic receive step: snapshots the client list under the client lock, asks each logged-in
 * connection for one received packet, and forwards valid packets to the pack processor. A packet
 * needs at least 6 bytes, a 2-byte length that is skipped and a 4-byte command code; the rest
 * stays in the buffer as the payload.
 */
package e1.builder.server.processor;

import e1.builder.server.core.server.ClientConn;
import e1.builder.server.core.server.IDataProcessor;
import e1.builder.server.core.server.IPackProcessor;
import e1.builder.server.core.server.TimerBaseTask;
import e1.builder.server.inter.ConsolLog;
import e1.builder.server.inter.SystemLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class RecvPackProcessTimerTask extends TimerBaseTask {

	private static Logger logger = SystemLog.getLogger(RecvPackProcessTimerTask.class);

	private IPackProcessor packProcessor = null;

	public RecvPackProcessTimerTask(IPackProcessor packProcessor) {
		this.packProcessor = packProcessor;
	}

	public IPackProcessor getTask() {
		return this.packProcessor;
	}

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
				ByteBuffer buffer = null;
				try {
					clientConn = clients.get(i);
					// Connections that are not logged in are skipped; a null entry passes this
					// test, its read throws, and the catch logs it with buffer still null, so it
					// is skipped below.
					if (clientConn != null && !clientConn.isLogin())
						continue;
					buffer = clientConn.readRecvPackage();
				} catch (Exception e) {
					logger.error("", e);
				}

				if (buffer == null)
					continue;

				// Packets shorter than the 6-byte header are logged with the user id and dropped.
				if (buffer.remaining() < 6) {
					logger.error(new StringBuilder("EONE ERROR, read package! UserID is: ").append(clientConn.getUserid()).toString());
					ConsolLog.logTrace(new StringBuilder("EONE ERROR, read package! UserID is: ").append(clientConn.getUserid()).toString());
					continue;
				}
				// 跳过包长度
				buffer.getShort();
				int cmd = buffer.getInt();
				packProcessor.processPackage(cmd, clientConn, buffer);
			}

		} catch (Exception e) {
			// An exception escaping the loop ends this pass; remaining clients are read on the
			// next run.
			logger.error(e);
		}
	}

}
