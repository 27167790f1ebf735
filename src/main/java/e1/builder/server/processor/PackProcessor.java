/*
 * Producer side of the command queue: processPackage wraps each received packet in a CmdInfo and
 * appends it under IPackProcessor.SYN_OBJ, the same lock CommandProcessThread takes to drain it.
 * init must run before stop, since init creates the consumer and starts it on a thread named
 * PackProcess.
 */
package e1.builder.server.processor;

import e1.builder.server.core.server.ClientConn;
import e1.builder.server.core.server.IPackProcessor;
import e1.builder.server.inter.processor.CmdInfo;
import e1.builder.server.inter.processor.IBroadcastProcessor;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;

public class PackProcessor implements IPackProcessor {

	private List<CmdInfo> cmds = new LinkedList<CmdInfo>();

	private CommandProcessThread commandProcessThread = null;
	
	private List<String> processors = null;

	public PackProcessor(List<String> processors) {
		this.processors = processors;
	}
	
	public void init(IBroadcastProcessor broadProcessor) {
		// The queue list is passed by reference, so producer and consumer share one list.
		commandProcessThread = new CommandProcessThread(cmds, processors, broadProcessor);
		commandProcessThread.init();

		Thread thread = new Thread(commandProcessThread);
		thread.setName("PackProcess");
		thread.start();
	}

	public void stop() {
		commandProcessThread.stop();
	}

	public void processPackage(int cmd, ClientConn clientConn, ByteBuffer pack) {
		CmdInfo cmdInfo = new CmdInfo();
		cmdInfo.setCmd(cmd);
		cmdInfo.setClientConn(clientConn);
		cmdInfo.setPack(pack);
		synchronized (IPackProcessor.SYN_OBJ) {
			cmds.add(cmdInfo);
		}
	}
}
