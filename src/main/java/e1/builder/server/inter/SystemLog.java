/*
 * Hands out log4j loggers named after the given class, configuring log4j from the log4j.properties
 * resource on the first call, guarded by double-checked locking on a private lock object.
 */
package e1.builder.server.inter;

import java.net.URL;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class SystemLog {
	private static URL URL = null;
	private static Object SYN_OBJECT = new Object();

	public static Logger getLogger(Class<?> classIns) {
		if (URL == null) {
			synchronized (SYN_OBJECT) {
				if (URL == null) {
					URL = SystemLog.class.getClassLoader().getResource("log4j.properties");
					PropertyConfigurator.configure(URL);
				}
			}
		}
		Logger logger = Logger.getLogger(classIns.getName());
		return logger;
	}

}
