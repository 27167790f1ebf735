/*
 * Relays chat messages: for CMD_MSG_TALK it copies the rest of the payload into a new packet
 * carrying a length field and the same command code, then broadcasts it to every other logged-in
 * client.
 */
package e1.builder.server.module;

import e1.builder.server.inter.processor.BaseCommandProcessor;
import e1.builder.server.inter.processor.CmdInfo;
import e1.builder.server.inter.processor.IBroadcastProcessor;
import e1.builder.server.processor.Command;

import java.io.IOException;
import java.nio.ByteBuffer;

public class MessageProcessor extends BaseCommandProcessor {

	public MessageProcessor() {
		super();
	}

	@Override
	public int processCmd(CmdInfo cmdInfo) throws IOException {
		if (cmdInfo.getCmd() != Command.CMD_MSG_TALK)
			return -1;

		final byte[] msg = new byte[cmdInfo.getPack().remaining()];
		cmdInfo.getPack().get(msg);
		
		// The 6 extra bytes are the 2-byte length and 4-byte command; a 10-byte message gives a
		// 16-byte packet.
		final ByteBuffer buffer = ByteBuffer.allocate(msg.length + 6);
		buffer.putShort((short) buffer.capacity());
		buffer.putInt(Command.CMD_MSG_TALK);
		buffer.put(msg);
		buffer.flip();
		
		// 发送通知消息
		processor.broadcast(buffer, IBroadcastProcessor.TYPE_ALL, cmdInfo.getClientConn().getUserid(), 0);
		
		return 0;
	}

}
