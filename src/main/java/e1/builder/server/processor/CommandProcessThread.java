/*
 * Runs the consumer loop for the command queue that PackProcessor fills. Every 10 ms it takes a
 * batch off the queue's head under IPackProcessor.SYN_OBJ, releases the lock, then passes each
 * command to every processor in the order their class names were listed. Processors are created by
 * reflection through a no-argument constructor, and each receives the same broadcaster.
 */
package e1.builder.server.processor;

import e1.builder.server.core.server.IPackProcessor;
import e1.builder.server.inter.ConsolLog;
import e1.builder.server.inter.SystemLog;
import e1.builder.server.inter.processor.CmdInfo;
import e1.builder.server.inter.processor.IBroadcastProcessor;
import e1.builder.server.inter.processor.ICommandProcessor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public class CommandProcessThread implements Runnable {

	private static Logger logger = SystemLog.getLogger(CommandProcessThread.class);

	private List<CmdInfo> cmds = null;

	private List<CmdInfo> execCmds = null;

	private List<ICommandProcessor> processors = null;

	private volatile boolean isServerRunning = true;

	/**
	 * If one class fails to load or instantiate, the error is logged and the remaining names are
	 * not tried, leaving only the processors built before it.
	 */
	public CommandProcessThread(List<CmdInfo> commands, List<String> procs, IBroadcastProcessor broadProcessor) {
		this.cmds = commands;
		processors = new LinkedList<ICommandProcessor>();
		try {
			for (int i = 0; i < procs.size(); i++) {
				Class<?> clz = Class.forName(procs.get(i));
				ICommandProcessor processor = (ICommandProcessor) clz.newInstance();
				processor.setBroadcast(broadProcessor);
				processors.add(processor);
			}
		} catch (ClassNotFoundException e) {
			logger.error(e);
		} catch (InstantiationException e) {
			logger.error(e);
		} catch (IllegalAccessException e) {
			logger.error(e);
		}
	}

	public void init() {
	}

	public void stop() {
		// The loop sees the flag at its next check, after finishing the current batch and sleep.
		isServerRunning = false;
	}

	public void run() {
		while (isServerRunning) {
			int size = 0;
			// Batch size example: with 250 queued, one pass takes 200 and the next takes 50; with
			// 12000 queued, a pass takes 1000.
			int processCount = 200;
			synchronized (IPackProcessor.SYN_OBJ) {
				size = cmds.size();

				if (size > 10000) {
					processCount = 1000;
				}

				if (size != 0) {
					execCmds = new ArrayList<CmdInfo>();
					CmdInfo tempCmdInfo = null;
					if (size >= processCount) {
						for (int i = 0; i < processCount; i++) {
							// remove(0) is cheap on the LinkedList that PackProcessor supplies.
							tempCmdInfo = cmds.remove(0);
							execCmds.add(tempCmdInfo);
						}
					} else {
						for (int i = 0; i < size; i++) {
							tempCmdInfo = cmds.remove(0);
							execCmds.add(tempCmdInfo);
						}
					}
				} else {
					execCmds = null;
				}
			}

			if (size > 10000) {
				// The size is read after the lock is released, so the logged count may already
				// include new arrivals.
				ConsolLog.logTrace(new StringBuilder("CmdInfo size:").append(cmds.size()).toString());
			}

			if (execCmds != null) {
				int execSize = execCmds.size();
				for (int i = 0; i < execSize; i++) {
					processCmdInfo(execCmds.get(i));
				}
			}

			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				logger.error(e);
			}
		}
	}

	/**
	 * Return codes are ignored so a command reaches all processors; an exception from one
	 * processor skips the rest for this command only.
	 */
	private void processCmdInfo(CmdInfo cmdInfo) {

		if (cmdInfo == null)
			return;
		try {
			Iterator<ICommandProcessor> it = processors.iterator();
			while (it.hasNext()) {
				it.next().processCmd(cmdInfo);
			}
		} catch (IOException e) {
			logger.error(e);
		} catch (Exception e) {
			logger.error(e);
		}
	}

}
