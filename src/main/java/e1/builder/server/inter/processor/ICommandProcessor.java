/*
 * Handler contract: each queued command goes to processCmd, after setBroadcast has supplied the
 * broadcaster.
 */
package e1.builder.server.inter.processor;

import java.io.IOException;

public interface ICommandProcessor {

	int processCmd(CmdInfo cmdinfo) throws IOException;
	
	void setBroadcast(IBroadcastProcessor processor);

}
