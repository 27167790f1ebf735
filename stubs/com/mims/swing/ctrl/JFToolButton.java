// Stand-in for the com.mims Swing library, which no registry serves: only the members this project calls.
package com.mims.swing.ctrl;

import javax.swing.JButton;

public class JFToolButton extends JButton {
	private static final long serialVersionUID = 1L;

	public JFToolButton(String text) {
		super(text);
	}
}
