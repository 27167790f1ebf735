/*
 * Single-method sink for trace messages, which ConsolLog prints like info messages.
 */
package e1.builder.server.inter;

public interface ILogTrace {

	void trace(String msg);

}
