/*
 * Reads and updates rows of the t_vb_project table through DB connections. Each method opens its
 * own connection from the HOME and DB_NAME properties and releases it in a finally block.
 * SQLExceptions are logged rather than thrown, so callers cannot tell a failure from an empty
 * result.
 */
package e1.builder.server.utils;

import e1.builder.server.core.db.DB;
import e1.builder.server.inter.SystemLog;
import e1.builder.server.inter.SystemProperty;
import e1.builder.server.module.ProjectInfo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class DBUtils {
	private static Logger logger = SystemLog.getLogger(DBUtils.class);

	public static void loadDB() {

	}

	public static List<ProjectInfo> queryAllBuildTask() {
		List<ProjectInfo> result = new ArrayList<ProjectInfo>();
		// The path is HOME and DB_NAME joined with no separator, so HOME must end with one:
		// "/opt/e1/" + "build.db" gives "/opt/e1/build.db".
		Connection conn = DB.getConnection(SystemProperty.getProperty("HOME")
				+ SystemProperty.getProperty("DB_NAME"));
		Statement sm = null;
		ResultSet rs = null;
		try {
			sm = conn.createStatement();
			// isBuilding is not read here. On an SQLException, rows read before the failure stay
			// in the returned list.
			rs = sm.executeQuery("select * from t_vb_project order by id");

			ProjectInfo info = null;
			while (rs.next()) {
				info = new ProjectInfo();
				info.setId(rs.getInt("id"));
				info.setName(rs.getString("pname"));
				info.setName_en(rs.getString("pname_en"));
				info.setVname(rs.getString("pvname"));
				info.setVname_en(rs.getString("pvname_en"));
				result.add(info);
			}
		} catch (SQLException e) {
			logger.error(e);
		} finally {
			// Runs on both success and failure, so each call leaves no statement or result set
			// open.
			DB.clear(conn, sm, rs);
		}
		return result;
	}

	public static void updateProject(ProjectInfo info) {
		Connection conn = DB.getConnection(SystemProperty.getProperty("HOME")
				+ SystemProperty.getProperty("DB_NAME"));
		PreparedStatement sm = null;
		try {
			sm = conn
					.prepareStatement("update t_vb_project set isBuilding=? where id=?");
			// Only isBuilding is written, keyed by id; if no row has that id, nothing changes and
			// no error is logged.
			sm.setBoolean(1, info.isBuilding());
			sm.setInt(2, info.getId());
			sm.execute();
		} catch (SQLException e) {
			logger.error(e);
		} finally {
			DB.clear(conn, sm, null);
		}
	}

	/**
	 * Returns null when no row has this id or when the query fails. Unlike queryAllBuildTask it
	 * also fills isBuilding.
	 */
	public static ProjectInfo queryProject(int id) {
		Connection conn = DB.getConnection(SystemProperty.getProperty("HOME")
				+ SystemProperty.getProperty("DB_NAME"));
		Statement sm = null;
		ResultSet rs = null;
		ProjectInfo info = null;
		try {
			sm = conn.createStatement();
			rs = sm.executeQuery("select * from t_vb_project where id = " + id
					+ " order by id");

			// Only the first matching row is read.
			if (rs.next()) {
				info = new ProjectInfo();
				info.setId(rs.getInt("id"));
				info.setName(rs.getString("pname"));
				info.setName_en(rs.getString("pname_en"));
				info.setVname(rs.getString("pvname"));
				info.setVname_en(rs.getString("pvname_en"));
				info.setBuilding(rs.getBoolean("isBuilding"));
			}
		} catch (SQLException e) {
			logger.error(e);
		} finally {
			DB.clear(conn, sm, rs);
		}
		return info;
	}

}
