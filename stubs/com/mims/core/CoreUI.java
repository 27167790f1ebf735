// Stand-in for the com.mims Swing library, which no registry serves: only the members this project calls.
package com.mims.core;

import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JToolBar;

public class CoreUI extends JPanel {
	private static final long serialVersionUID = 1L;
	protected JToolBar tools;
	private String title;

	public CoreUI(Map params, String title) {
		this.title = title;
		initToolsAndMenus();
	}

	protected void initToolsAndMenus() {
		tools = new JToolBar();
		tools.setFloatable(false);
	}

	public String getTitle() {
		return title;
	}
}
