/*
 * Contract for sending one buffer to multiple clients; TYPE_ALL is the only type code defined.
 */
package e1.builder.server.inter.processor;

import java.nio.ByteBuffer;

public interface IBroadcastProcessor {

	public static int TYPE_ALL = 1001;
	
	void broadcast(ByteBuffer buff, int type, int fromUserID, int toUserID);

}
