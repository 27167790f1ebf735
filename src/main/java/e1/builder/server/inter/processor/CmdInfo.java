/*
 * Plain holder for one queued command: its code, the connection it arrived on, and its payload
 * buffer, which the receive task hands over already read past the length and code fields.
 */
package e1.builder.server.inter.processor;

import e1.builder.server.core.server.ClientConn;

import java.nio.ByteBuffer;

public class CmdInfo {

	private int cmd;

	private ClientConn clientConn;
	
	private ByteBuffer pack;
	
	public int getCmd() {
		return cmd;
	}

	public void setCmd(int cmd) {
		this.cmd = cmd;
	}

	public ClientConn getClientConn() {
		return clientConn;
	}

	public void setClientConn(ClientConn clientConn) {
		this.clientConn = clientConn;
	}

	public ByteBuffer getPack() {
		return pack;
	}

	public void setPack(ByteBuffer pack) {
		this.pack = pack;
	}

	
}
