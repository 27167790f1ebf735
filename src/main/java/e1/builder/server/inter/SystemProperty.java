/*
 * Holds the settings from system.properties on the class path in one static Properties that every
 * caller shares. getProperty finds nothing until loadProperties has run, and it returns null for
 * an absent key.
 */
package e1.builder.server.inter;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * 系统配置 读取class path中的system.properties
 */
public class SystemProperty {
	private static Logger logger = SystemLog.getLogger(SystemProperty.class);
	private static Properties properties = new Properties();

	public static void loadProperties() {
		InputStream in = SystemProperty.class.getClassLoader().getResourceAsStream("system.properties");
		try {
			properties.load(in);
			in.close();
		} catch (IOException e) {
			logger.error(e);
		}
	}

	public static String getProperty(String key) {
		return properties.getProperty(key);
	}

}
