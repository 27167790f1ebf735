// Stand-in for the com.mims Swing library, which no registry serves: only the members this project calls.
package com.mims.swing.ctrl;

import java.awt.Component;

import javax.swing.JScrollPane;

public class JFScrollPane extends JScrollPane {
	private static final long serialVersionUID = 1L;

	public JFScrollPane(Component view) {
		super(view);
	}
}
