/*
 * Provides the tab that starts and stops a ServerRunner and shows its info messages. The
 * constructor registers the tab as ConsolLog's info sink, creates the runner, lays out the buttons
 * and log area, wires the actions and starts the server at once. Start runs the server on a new
 * thread, while stop calls the runner directly on the event thread. info stamps each message with
 * the time and appends it to the text area.
 */
package e1.builder.server.ui;

import com.mims.core.CoreUI;
import com.mims.swing.ctrl.JFButton;
import com.mims.swing.ctrl.JFScrollBar;
import com.mims.swing.ctrl.JFScrollPane;
import com.mims.swing.ctrl.JFScrollPaneLayout;
import com.mims.swing.ctrl.JFToolButton;
import com.mims.swing.layout.FlexLayout;
import com.mims.swing.layout.LayoutProperty;

import e1.builder.server.ServerRunner;
import e1.builder.server.core.server.ServerStatus;
import e1.builder.server.inter.ConsolLog;
import e1.builder.server.inter.ILogInfo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import javax.swing.JTextArea;

@SuppressWarnings("unchecked")
public class ServerStatusUI extends CoreUI implements ILogInfo {
	private static final long serialVersionUID = 1L;
	private JFButton btnStartServer;
	private JFButton btnStopServer;
	private JFToolButton btnToolStart;
	private JFToolButton btnToolStop;
	private JTextArea txtAreaLog;
	private ServerRunner server = null;
	/**
	 * Two-digit year, month, day and 24-hour time; each instance has its own formatter.
	 */
	private DateFormat format = new SimpleDateFormat("yy/MM/dd HH:mm:ss");
	
	private static String label_start = "启动";
	private static String label_stop = "中止";

	public ServerStatusUI(Map params, String title) {
		super(params, title);
		// Registered before initUI creates txtAreaLog, which is why info checks for null. Because
		// the field is static, the last status tab constructed receives the messages.
		ConsolLog.loggerInfo = this;
		server = new ServerRunner();
		initUI();
		// initActions must follow initUI, since it attaches listeners to the buttons initUI
		// creates. The tool buttons come from initToolsAndMenus instead.
		initActions();
		startServer();
	}

	protected void initToolsAndMenus() {
		super.initToolsAndMenus();

		btnToolStart = new JFToolButton(label_start);
		btnToolStop = new JFToolButton(label_stop);

		tools.add(btnToolStart);
		tools.add(btnToolStop);
	}

	private void initUI() {
		this.setLayout(new FlexLayout());
		this.putClientProperty(LayoutProperty.LAYOUT_PARENT_PROPERTY,
				new LayoutProperty(0, 0, 900, 600));

		btnStartServer = new JFButton(label_start);
		// In the 900x600 design size, start spans x 810–880 and stop 710–780, leaving a 10-pixel
		// right margin and a 30-pixel gap between them.
		btnStartServer.putClientProperty(LayoutProperty.LAYOUT_CHILD_PROPERTY,
				new LayoutProperty(810, 10, 70, 27, LayoutProperty.TOP
						| LayoutProperty.RIGHT));
		this.add(btnStartServer);

		btnStopServer = new JFButton(label_stop);
		btnStopServer.putClientProperty(LayoutProperty.LAYOUT_CHILD_PROPERTY,
				new LayoutProperty(710, 10, 70, 27, LayoutProperty.TOP
						| LayoutProperty.RIGHT));
		this.add(btnStopServer);

		txtAreaLog = new JTextArea();
		txtAreaLog.setEditable(false);

		JFScrollPane scrollPane = new JFScrollPane(txtAreaLog);
		scrollPane.setLayout(new JFScrollPaneLayout());
		scrollPane.setVerticalScrollBar(new JFScrollBar());
		scrollPane.setHorizontalScrollBar(new JFScrollBar(
				JFScrollBar.HORIZONTAL));
		scrollPane.putClientProperty(LayoutProperty.LAYOUT_CHILD_PROPERTY,
				new LayoutProperty(10, 50, 880, 540, LayoutProperty.TOP
						| LayoutProperty.RIGHT | LayoutProperty.LEFT
						| LayoutProperty.BOTTOM));
		this.add(scrollPane);
	}

	private void initActions() {
		ActionListener actionStart = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				startServer();
			}
		};
		btnStartServer.addActionListener(actionStart);
		btnToolStart.addActionListener(actionStart);
		
		ActionListener actionStop = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Unlike start, stop is called without checking the runner's status, and on the
				// event-dispatch thread.
				server.stop();
			}
		};
		btnStopServer.addActionListener(actionStop);
		btnToolStop.addActionListener(actionStop);
	}

	/**
	 * server.run executes on a new thread so the constructor and button clicks are not held up. If
	 * the server is already running, nothing starts.
	 */
	private void startServer() {
		if (server.getStatus() == ServerStatus.STATUS_RUNNING)
			return;
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				server.run();
			}
		}).start();
	}

	@Override
	public void info(String msg) {
		// Messages that arrive between registration and initUI are dropped, not queued.
		if (txtAreaLog == null)
			return;
		String now = format.format(new Date());
		txtAreaLog.append(now + " " + msg + "\n");
	}
}
