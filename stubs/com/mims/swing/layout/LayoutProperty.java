// Stand-in for the com.mims Swing library, which no registry serves: only the members this project calls.
package com.mims.swing.layout;

/**
 * Bounds against the parent's design size, and the edges a child keeps its distance to.
 */
public class LayoutProperty {
	public static final String LAYOUT_PARENT_PROPERTY = "FlexLayout.parent";
	public static final String LAYOUT_CHILD_PROPERTY = "FlexLayout.child";

	public static final int LEFT = 1;
	public static final int RIGHT = 2;
	public static final int TOP = 4;
	public static final int BOTTOM = 8;

	int x;
	int y;
	int width;
	int height;
	int anchor;

	public LayoutProperty(int x, int y, int width, int height) {
		this(x, y, width, height, LEFT | TOP);
	}

	public LayoutProperty(int x, int y, int width, int height, int anchor) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.anchor = anchor;
	}
}
