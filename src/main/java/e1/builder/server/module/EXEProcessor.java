/*
 * Handles build requests: reads a project id and patch flag from the payload, looks the project up
 * in the database, and reports progress to the requesting client in fixed-layout replies. If the
 * project exists and is not already marked building, it marks it building, runs an external build
 * executable, logs the program's combined output line by line, and clears the flag afterwards. The
 * build runs synchronously on the command-processing thread, so other queued commands wait until
 * the program's output ends.
 */
package e1.builder.server.module;

import e1.builder.server.inter.ConsolLog;
import e1.builder.server.inter.SystemLog;
import e1.builder.server.inter.SystemProperty;
import e1.builder.server.inter.processor.BaseCommandProcessor;
import e1.builder.server.inter.processor.CmdInfo;
import e1.builder.server.processor.Command;
import e1.builder.server.utils.DBUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;

import org.apache.log4j.Logger;

public class EXEProcessor extends BaseCommandProcessor {
	
	private static Logger logger = SystemLog.getLogger(EXEProcessor.class);

	public EXEProcessor() {
		super();
	}

	@Override
	public int processCmd(CmdInfo cmdInfo) throws IOException {
		// Every processor receives every command, so anything other than CMD_BUILD is ignored with
		// -1.
		if (cmdInfo.getCmd() != Command.CMD_BUILD)
			return -1;
		// 运行外部程序
		runExtProgram(cmdInfo);
		return 0;
	}

	private void runExtProgram(CmdInfo cmdInfo) throws IOException {
		ByteBuffer buffer = cmdInfo.getPack();
		// Payload layout: a 4-byte project id followed by one flag byte, where 1 selects the patch
		// build and any other value the full build.
		int projectID = buffer.getInt();
		boolean isPatch = (buffer.get() == 1);

		// 查询项目
		ProjectInfo projectInfo = DBUtils.queryProject(projectID);

		// 长度 2 + 命令 4 + 状态 4 + 结果 2
		ByteBuffer bufferSend = ByteBuffer.allocate(2 + 4 + 4 + 2);
		// The length field counts the whole reply including itself: 2 + 4 + 4 + 2 = 12 bytes.
		bufferSend.putShort((short) bufferSend.capacity());
		bufferSend.putInt(Command.CMD_BUILD);
		// 创建构建任务
		bufferSend.putInt(1);

		if (projectInfo == null) {
			// 未找到
			bufferSend.putShort((short) 0);
			bufferSend.flip();
			cmdInfo.getClientConn().sendBuffer(bufferSend);
		} else {
			// Result 1 means the project was found; this reply goes out before the building check,
			// so the client may receive status 1 followed by status 3.
			bufferSend.putShort((short) 1);
			bufferSend.flip();
			cmdInfo.getClientConn().sendBuffer(bufferSend);

			if (projectInfo.isBuilding()) {
				// 已经在构建
				bufferSend = ByteBuffer.allocate(2 + 4 + 4);
				bufferSend.putShort((short) bufferSend.capacity());
				bufferSend.putInt(Command.CMD_BUILD);
				// Status 3 replies are 10 bytes, with no result field.
				bufferSend.putInt(3);
				bufferSend.flip();
				cmdInfo.getClientConn().sendBuffer(bufferSend);
				return;
			}

			// 运行构建
			runInner(projectInfo, isPatch);
			// 构建完成
			bufferSend = ByteBuffer.allocate(2 + 4 + 4);
			bufferSend.putShort((short) bufferSend.capacity());
			bufferSend.putInt(Command.CMD_BUILD);
			// Status 2 is sent once runInner returns, including when the program could not be
			// started, because runInner catches the IOException itself.
			bufferSend.putInt(2);
			bufferSend.flip();
			cmdInfo.getClientConn().sendBuffer(bufferSend);
		}
	}

	/**
	 * Persists the building flag before launching so it is visible through the database while the
	 * build runs, then resets and persists it after the output ends or an IOException is caught.
	 */
	private void runInner(ProjectInfo projectInfo, boolean isPatch) {
		projectInfo.setBuilding(true);
		DBUtils.updateProject(projectInfo);
		
		final String projectName = projectInfo.getName_en();
		final String buildName = projectInfo.getVname_en();
		try {
			// HOME is used as a plain prefix, so it needs a trailing separator: with HOME /opt/,
			// project p, version v and executable build.sh the path is /opt/build/p/v/build.sh.
			String home = String.valueOf(SystemProperty.getProperty("HOME"));
			String exe = null;
			if (isPatch) {
				exe = SystemProperty.getProperty("SP_BUILD_EXE");
			} else {
				exe = SystemProperty.getProperty("BUILD_EXE");
			}
			String cmd = new StringBuilder(home).append("build/").append(projectName)
					.append("/").append(buildName).append("/").append(exe).toString();
			String[] cmds = null;
			// On Windows the path is started directly as the program; elsewhere it goes through
			// /bin/sh -c, so project and version names are single-quoted to keep spaces and shell
			// characters literal, while the executable name is appended as configured.
			if (System.getProperty("os.name").startsWith("Windows")) {
				cmds = new String[] { cmd };
			} else {
				String shellCmd = new StringBuilder(home).append("build/").append(shellQuote(projectName))
						.append("/").append(shellQuote(buildName)).append("/").append(exe).toString();
				cmds = new String[] { "/bin/sh", "-c", shellCmd };
			}

			// Merging stderr into stdout lets one reader drain all output; reading until end of
			// stream waits for the process to close its output.
			Process process = new ProcessBuilder(cmds).redirectErrorStream(true).start();

			logger.info("EONE ASBuiler......");
			logger.info(new StringBuilder("EONE ASBuiler begin with::").append(cmd).toString());
			ConsolLog.log(new StringBuilder("EONE ASBuiler begin with ").append(cmd).toString());

			InputStream fis = process.getInputStream();
			InputStreamReader isr = new InputStreamReader(fis);
			BufferedReader br = new BufferedReader(isr);
			String line = null;
			while ((line = br.readLine()) != null) {
				logger.info(line);
			}

			logger.info("EONE ASBuiler build complete!");
			ConsolLog.log("EONE ASBuiler build complete!");

		} catch (IOException e) {
			logger.error(e);
		}
		projectInfo.setBuilding(false);
		DBUtils.updateProject(projectInfo);
	}

	/**
	 * Wraps the value in single quotes and rewrites each embedded quote as close-quote, escaped
	 * quote, reopen; for example it's becomes 'it'\''s', and a null value becomes 'null'.
	 */
	private static String shellQuote(String value) {
		return new StringBuilder("'").append(String.valueOf(value).replace("'", "'\\''")).append("'").toString();
	}
	
}
