/*
 * Provides the tab that collects trace messages. The constructor registers it as ConsolLog's trace
 * sink and builds a read-only text area inside a scroll pane. trace stamps each message with the
 * time and appends it.
 */
package e1.builder.server.ui;

import com.mims.core.CoreUI;
import com.mims.swing.ctrl.JFScrollBar;
import com.mims.swing.ctrl.JFScrollPane;
import com.mims.swing.ctrl.JFScrollPaneLayout;
import com.mims.swing.layout.FlexLayout;
import com.mims.swing.layout.LayoutProperty;

import e1.builder.server.inter.ConsolLog;
import e1.builder.server.inter.ILogTrace;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import javax.swing.JTextArea;

@SuppressWarnings({"unchecked", "serial"})
public class SystemErrorUI extends CoreUI implements ILogTrace {
	private static final long serialVersionUID = 1L;
	private JTextArea txtAreaLog;
	private DateFormat format = new SimpleDateFormat("yy/MM/dd HH:mm:ss");
	
	public SystemErrorUI(Map params, String title) {
		super(params, title);
		// Registered before initUI runs, and trace has no null check, so trace expects initUI to
		// have finished.
		ConsolLog.loggerTrace = this;
		initUI();
	}
	
	
	private void initUI() {
		this.setLayout(new FlexLayout());
		this.putClientProperty(LayoutProperty.LAYOUT_PARENT_PROPERTY,
				new LayoutProperty(0, 0, 900, 600));
		
		txtAreaLog = new JTextArea();
		txtAreaLog.setEditable(false);
		
		JFScrollPane scrollPane = new JFScrollPane(txtAreaLog);
		scrollPane.setLayout(new JFScrollPaneLayout());
		scrollPane.setVerticalScrollBar(new JFScrollBar());
		scrollPane.setHorizontalScrollBar(new JFScrollBar(JFScrollBar.HORIZONTAL));
		// Same geometry as the status tab's log area: 10–890 by 50–590 in the 900x600 design size.
		scrollPane.putClientProperty(LayoutProperty.LAYOUT_CHILD_PROPERTY,
				new LayoutProperty(10, 50, 880, 540, LayoutProperty.TOP
						| LayoutProperty.RIGHT | LayoutProperty.LEFT
						| LayoutProperty.BOTTOM));
		this.add(scrollPane);
	}


	@Override
	public void trace(String msg) {
		String now = format.format(new Date());
		txtAreaLog.append(now + " " + msg + "\n");
	}
}
