// Stand-in for the com.mims Swing library, which no registry serves: only the members this project calls.
package com.mims.swing.ctrl;

import javax.swing.JScrollBar;

public class JFScrollBar extends JScrollBar {
	private static final long serialVersionUID = 1L;

	public JFScrollBar() {
		super();
	}

	public JFScrollBar(int orientation) {
		super(orientation);
	}
}
