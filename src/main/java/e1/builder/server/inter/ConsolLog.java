/*
 * Writes messages to standard output, each prefixed with a two-digit-year timestamp; trace output
 * is identical to info output.
 */
package e1.builder.server.inter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ConsolLog implements ILogInfo, ILogTrace {

	public static ILogInfo loggerInfo;

	public static ILogTrace loggerTrace;

	private DateFormat format = new SimpleDateFormat("yy/MM/dd HH:mm:ss");

	public void info(String msg) {
		String now = format.format(new Date());
		System.out.println(new StringBuilder(now).append(" ").append(msg).toString());
	}

	public void trace(String msg) {
		info(msg);
	}

	/**
	 * Forwards to loggerInfo, which must be assigned beforehand or this throws
	 * NullPointerException.
	 */
	public static void log(String msg) {
		loggerInfo.info(msg);
	}

	public static void logTrace(String msg) {
		loggerTrace.trace(msg);
	}
	
}
