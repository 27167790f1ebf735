/*
 * Answers list queries from logged-in clients with every build task from the database, encoded as
 * one packet: length, command code, a count, then per project its id followed by its name and
 * version as fixed-width byte fields.
 */
package e1.builder.server.module;

import e1.builder.server.inter.SystemLog;
import e1.builder.server.inter.processor.BaseCommandProcessor;
import e1.builder.server.inter.processor.CmdInfo;
import e1.builder.server.processor.Command;
import e1.builder.server.utils.DBUtils;
import e1.builder.utils.BufferUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import org.apache.log4j.Logger;

public class QueryProcessor extends BaseCommandProcessor {

	private static Logger logger = SystemLog.getLogger(QueryProcessor.class);

	public QueryProcessor() {
		super();
	}

	@Override
	public int processCmd(CmdInfo cmdInfo) throws IOException {
		if (cmdInfo.getCmd() != Command.CMD_QUERY_LIST)
			return -1;

		// Requests from connections that are not logged in get no reply at all.
		if (!cmdInfo.getClientConn().isLogin())
			return -1;

		// 查询项目
		List<ProjectInfo> projects = DBUtils.queryAllBuildTask();

		// ProjectInfo.getLength() has to cover the 4-byte id plus the two NAME_LENGTH-byte fields
		// written per project, or the puts below overflow; the extra 2 + 6 are the count, length
		// and command fields.
		ByteBuffer buffer = ByteBuffer.allocate(ProjectInfo.getLength() * projects.size() + 2 + 6);
		buffer.order(ByteOrder.BIG_ENDIAN);
		buffer.clear();
		// Length and count are written as shorts, so values above 32767 wrap when cast.
		buffer.putShort((short) buffer.capacity());
		buffer.putInt(Command.CMD_QUERY_LIST);
		int length = projects.size();
		buffer.putShort((short) length);
		ProjectInfo info = null;
		for (int i = 0; i < length; i++) {
			info = projects.get(i);
			// 设置项目ID
			buffer.putInt(info.getId());

			try {
				// 设置项目名称
				buffer.put(BufferUtils.getBytes(info.getName(), Command.NAME_LENGTH).array());

				// 设置项目版本
				buffer.put(BufferUtils.getBytes(info.getVname(), Command.NAME_LENGTH).array());
			} catch (UnsupportedEncodingException e) {
				// On an encoding failure the error is logged and the loop continues with the next
				// project.
				logger.error(e);
			}
		}
		buffer.flip();
		cmdInfo.getClientConn().sendBuffer(buffer);
		return 0;
	}

}
