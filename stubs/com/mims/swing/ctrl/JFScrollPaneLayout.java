// Stand-in for the com.mims Swing library, which no registry serves: only the members this project calls.
package com.mims.swing.ctrl;

import javax.swing.ScrollPaneLayout;

public class JFScrollPaneLayout extends ScrollPaneLayout {
	private static final long serialVersionUID = 1L;
}
