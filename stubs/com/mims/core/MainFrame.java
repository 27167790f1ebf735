// Stand-in for the com.mims Swing library, which no registry serves: only the members this project calls.
package com.mims.core;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public abstract class MainFrame extends JFrame {
	private static final long serialVersionUID = 1L;

	public MainFrame() {
		init();
	}

	// Each panel of getTabs() becomes a tab under its title, with its tool bar above it.
	public void init() {
		JTabbedPane tabs = new JTabbedPane();
		for (CoreUI ui : getTabs()) {
			JPanel page = new JPanel(new BorderLayout());
			page.add(ui.tools, BorderLayout.NORTH);
			page.add(ui, BorderLayout.CENTER);
			tabs.addTab(ui.getTitle(), page);
		}
		getContentPane().add(tabs);
	}

	protected abstract List<CoreUI> getTabs();
}
