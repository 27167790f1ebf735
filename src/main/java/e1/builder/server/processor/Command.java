/*
 * Protocol constants: command codes as offsets from 1000 (login 1001, talk 1101, list query 1102,
 * build 1103) and the fixed width of name fields.
 */
package e1.builder.server.processor;

public class Command {
	
	public static int NAME_LENGTH = 64;
	public static int NUMBER_LENGTH = 64;
	
	public static int CMD_BASE = 1000;
	
	public static int CMD_MSG_LOGIN = CMD_BASE + 1;
	public static int CMD_MSG_TALK = CMD_BASE + 101;
	public static int CMD_QUERY_LIST = CMD_BASE + 102;
	public static int CMD_BUILD = CMD_BASE + 103;

}
