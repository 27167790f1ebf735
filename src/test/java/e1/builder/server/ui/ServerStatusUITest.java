/*
 * Checks that building ServerStatusUI starts the server, and that its stop and start buttons close
 * and reopen both ports. Progress is followed through the last line of the panel's log text area.
 * The final stop leaves the ports free for other tests.
 */
package e1.builder.server.ui;

import static org.junit.Assert.assertTrue;

import e1.builder.server.ServerRunnerTest;
import com.mims.swing.ctrl.JFButton;

import java.awt.Component;
import java.awt.Container;
import java.util.HashMap;

import javax.swing.JTextArea;

import org.junit.Test;

public class ServerStatusUITest {

	@Test
	public void buttonsStopAndStartTheServer() throws Exception {
		ServerStatusUI ui = new ServerStatusUI(new HashMap<String, Object>(), "服务器状态");
		JTextArea log = (JTextArea) find(ui, JTextArea.class);
		waitForLine(log, "Server is running....");
		ServerRunnerTest.waitPorts(true);

		button(ui, "中止").doClick();
		waitForLine(log, "Server is closed!");
		ServerRunnerTest.waitPorts(false);

		button(ui, "启动").doClick();
		waitForLine(log, "Server is running....");
		ServerRunnerTest.waitPorts(true);

		button(ui, "中止").doClick();
		ServerRunnerTest.waitPorts(false);
	}

	private static void waitForLine(JTextArea log, String line) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 15000;
		// Only the newest line counts, and the leading space allows a prefix before the message.
		while (!log.getText().endsWith(" " + line + "\n")) {
			assertTrue("log ends with " + line, System.currentTimeMillis() < deadline);
			Thread.sleep(100);
		}
	}

	private static JFButton button(Container ui, String label) {
		for (Component c : ui.getComponents()) {
			// Only the panel's direct children are searched.
			if (c instanceof JFButton && label.equals(((JFButton) c).getText()))
				return (JFButton) c;
		}
		throw new AssertionError("no button " + label);
	}

	private static Component find(Container parent, Class<?> type) {
		for (Component c : parent.getComponents()) {
			if (type.isInstance(c))
				return c;
			// Depth-first: the first match in any nested container is returned.
			if (c instanceof Container && find((Container) c, type) != null)
				return find((Container) c, type);
		}
		return null;
	}
}
