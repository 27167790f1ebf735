/*
 * Base for command processors that stores the broadcaster injected through setBroadcast, so
 * subclasses can use it from processCmd.
 */
package e1.builder.server.inter.processor;

import java.io.IOException;

public abstract class BaseCommandProcessor implements ICommandProcessor {

	protected IBroadcastProcessor processor;

	public abstract int processCmd(CmdInfo cmdinfo) throws IOException;

	public void setBroadcast(IBroadcastProcessor processor) {
		this.processor = processor;
	}

}
