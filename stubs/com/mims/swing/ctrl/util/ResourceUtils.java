// Stand-in for the com.mims Swing library, which no registry serves: only the members this project calls.
package com.mims.swing.ctrl.util;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class ResourceUtils {

	public static Icon getIcon(String pkg, String file) {
		return new ImageIcon(ResourceUtils.class.getClassLoader().getResource(pkg.replace('.', '/') + "/" + file));
	}
}
