/*
 * Runs the builder server's main window as a frame with two tabs that mostly lives in the system
 * tray. Without tray support the constructor shows the frame; with it, tray() builds the icon.
 * hideWindows and showWindows then swap between the tray icon and the window. The static tray
 * field also acts as the flag that tray support is in use.
 */
package e1.builder.server.ui;

import com.mims.core.MainFrame;
import com.mims.swing.ctrl.util.ResourceUtils;

import java.awt.AWTException;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;

@SuppressWarnings({"unchecked", "serial"})
public class ASBuilderFrame extends MainFrame {
	private static final long serialVersionUID = 1L;
	private Icon icon = null;
	private TrayIcon trayIcon = null;
	// Stays null when the platform has no tray; hideWindows then returns early, which is what
	// gives the plain-frame behaviour.
	private static SystemTray tray = null;

	// With a tray, tray() ends by calling hideWindows, so the frame starts as a tray icon rather
	// than a window.
	public ASBuilderFrame() {
		if (SystemTray.isSupported()) {
			tray();
		} else {
			setVisible(true);
		}

		// Closing or minimising the window does not end the process: it is disposed and the tray
		// icon added. The tray menu's close item calls System.exit. Without a tray the window
		// closes (hides) and minimises as a plain frame does.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				hideWindows();
			}

			@Override
			public void windowIconified(WindowEvent e) {
				hideWindows();
			}
		});
	}

	public void init() {
		super.init();
		JFrame.setDefaultLookAndFeelDecorated(false);
		JDialog.setDefaultLookAndFeelDecorated(false);
		this.setExtendedState(JFrame.NORMAL);
		this.setSize(800, 600);
		
		Toolkit tk = Toolkit.getDefaultToolkit();
		int width = tk.getScreenSize().width;
		int height = tk.getScreenSize().height;
		this.setTitle("E1 ASBuilder Server");
		// Centres the 800x600 frame: on a 1920x1080 screen the corner lands at (1920/2-400,
		// 1080/2-300) = (560, 240).
		this.setLocation(width / 2 - 400, height / 2 - 300);
	}

	protected List getTabs() {
		List tabs = new ArrayList();
		// The log tab is built first, so ConsolLog.loggerTrace is already set when the status
		// tab's constructor starts the server.
		tabs.add(new SystemErrorUI(new HashMap(), "运行日志"));
		tabs.add(new ServerStatusUI(new HashMap(), "服务器状态"));
		return tabs;
	}

	protected boolean isMain() {
		return true;
	}

	private void tray() {
		tray = SystemTray.getSystemTray();
		icon = ResourceUtils.getIcon("e1.builder.server.ui","eab.png");
		// The cast requires ResourceUtils.getIcon to return an ImageIcon; both the window icon and
		// the tray icon use its image.
		setIconImage(((ImageIcon) icon).getImage());
		final PopupMenu menuPop = new PopupMenu();
		
		MenuItem itemShow = new MenuItem("open");
		MenuItem itemClose = new MenuItem("close");

		menuPop.add(itemShow);
		menuPop.add(itemClose);

		trayIcon = new TrayIcon(((ImageIcon) icon).getImage(),
				"E1 ASBuilder 1.0", menuPop);
		trayIcon.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2)
					showWindows();
			}
		});

		itemShow.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showWindows();
			}
		});

		itemClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.exit(0);
			}
		});

		hideWindows();
	}

	private void hideWindows() {
		if (tray == null)
			return;
		try {
			// showWindows removes the icon again, so each hide followed by a show adds it once; an
			// AWTException is only printed and the window is still disposed.
			tray.add(trayIcon);
		} catch (AWTException e) {
			e.printStackTrace();
		}
		dispose();
	}

	private void showWindows() {
		// Only the tray listeners call this, so tray is non-null here; setVisible brings back the
		// window that dispose released.
		tray.remove(trayIcon);
		setExtendedState(JFrame.NORMAL);
		setVisible(true);
		toFront();
	}

	public static void main(String[] args) {
		new ASBuilderFrame();
	}
}
