/*
 * Status codes Server sets: standby when built, initing then running in start, stop after full
 * shutdown.
 */
package e1.builder.server.core.server;

/**
 * 服务状态：等待||启动中||运行状态||停止
 */
public interface ServerStatus {
	public final static int STATUS_STANDBY = 1; // 初始状态
	public final static int STATUS_INITING = 2; // 启动中
	public final static int STATUS_RUNNING = 3; // 运行状态
	public final static int STATUS_STOP = 4; // 停止
}
