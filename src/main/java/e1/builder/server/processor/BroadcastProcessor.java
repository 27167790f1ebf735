/*
 * Sends one packet to every logged-in client except the sender. It snapshots the client list under
 * the shared client lock so sending happens without holding it, and gives each recipient its own
 * copy of the buffer; type and toUserID are not consulted.
 */
package e1.builder.server.processor;

import e1.builder.server.core.server.ClientConn;
import e1.builder.server.core.server.IDataProcessor;
import e1.builder.server.inter.processor.IBroadcastProcessor;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class BroadcastProcessor implements IBroadcastProcessor {

	private IDataProcessor dataProcessor;

	public BroadcastProcessor(IDataProcessor processor) {
		this.dataProcessor = processor;
	}

	public void broadcast(ByteBuffer buff, int type, int fromUserID, int toUserID) {
		int length = 0;
		List<ClientConn> clients = null;

		synchronized (IDataProcessor.CLIENT_LOCK_OBJ) {
			clients = new ArrayList<ClientConn>();
			List<ClientConn> srcClients = dataProcessor.getClients();
			length = srcClients.size();
			for (int i = 0; i < length; i++) {
				clients.add(srcClients.get(i));
			}
		}

		ClientConn clientConn = null;
		for (int i = 0; i < length; i++) {
			// Each copy is sized by remaining() but filled from the whole backing array, so buff
			// must be a freshly flipped buffer whose array holds exactly the packet, as
			// MessageProcessor builds it.
			ByteBuffer sendBuffer = ByteBuffer.allocate(buff.remaining());
			sendBuffer.put(buff.array());
			sendBuffer.flip();
			clientConn = clients.get(i);
			if (clientConn == null || !clientConn.isLogin())
				continue;
			if (clientConn.getUserid() == fromUserID)
				continue;
			clientConn.sendBuffer(sendBuffer);
		}
	}
}
