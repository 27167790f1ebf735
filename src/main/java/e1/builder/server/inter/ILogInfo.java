/*
 * Single-method sink for informational log messages, implemented by ConsolLog.
 */
package e1.builder.server.inter;

public interface ILogInfo {
	
	void info(String msg);

}
