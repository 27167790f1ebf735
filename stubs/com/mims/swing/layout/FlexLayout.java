// Stand-in for the com.mims Swing library, which no registry serves: only the members this project calls.
package com.mims.swing.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

import javax.swing.JComponent;

/**
 * Places each child from its LayoutProperty against the parent's design size: anchored LEFT and
 * RIGHT it stretches with the width, RIGHT alone keeps its distance from the right edge; the same
 * for TOP and BOTTOM.
 */
public class FlexLayout implements LayoutManager {

	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
	}

	public Dimension preferredLayoutSize(Container parent) {
		return minimumLayoutSize(parent);
	}

	public Dimension minimumLayoutSize(Container parent) {
		LayoutProperty design = getProperty(parent, LayoutProperty.LAYOUT_PARENT_PROPERTY);
		return new Dimension(design.width, design.height);
	}

	public void layoutContainer(Container parent) {
		LayoutProperty design = getProperty(parent, LayoutProperty.LAYOUT_PARENT_PROPERTY);
		int dw = parent.getWidth() - design.width;
		int dh = parent.getHeight() - design.height;
		for (Component child : parent.getComponents()) {
			LayoutProperty p = getProperty(child, LayoutProperty.LAYOUT_CHILD_PROPERTY);
			if (p == null)
				continue;
			int x = p.x, y = p.y, w = p.width, h = p.height;
			if ((p.anchor & LayoutProperty.RIGHT) != 0) {
				if ((p.anchor & LayoutProperty.LEFT) != 0)
					w += dw;
				else
					x += dw;
			}
			if ((p.anchor & LayoutProperty.BOTTOM) != 0) {
				if ((p.anchor & LayoutProperty.TOP) != 0)
					h += dh;
				else
					y += dh;
			}
			child.setBounds(x, y, w, h);
		}
	}

	private static LayoutProperty getProperty(Component c, String key) {
		if (!(c instanceof JComponent))
			return null;
		return (LayoutProperty) ((JComponent) c).getClientProperty(key);
	}
}
