/*
 * Opens SQLite connections from a file path through JDBC and closes a result set, statement and
 * connection in that order. Errors are logged rather than thrown, so getConnection gives null when
 * it fails.
 */
package e1.builder.server.core.db;

import e1.builder.server.inter.SystemLog;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

/**
 * SQLite数据库连接
 */
public class DB {
	private static Logger logger = SystemLog.getLogger(DB.class);

	public static Connection getConnection(String path) {
		try {
			return DriverManager.getConnection("jdbc:sqlite:" + path);
		} catch (SQLException e) {
			logger.error(e);
		}
		return null;
	}

	/**
	 * Any argument may be null and is then skipped, as startServer does by passing no result set.
	 */
	public static void clear(Connection conn, Statement sm, ResultSet rs) {
		try {
			if (rs != null)
				rs.close();
			if (sm != null)
				sm.close();
			if (conn != null)
				conn.close();
		} catch (SQLException e) {
			logger.error(e);
		}
	}

}
