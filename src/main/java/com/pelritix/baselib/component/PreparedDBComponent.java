/*
 * Wraps one JDBC connection and at most one open prepared statement at a time. The expected order
 * is prepare, then setString or setLong, then executeQuery or executeUpdate, repeated as needed,
 * and finally close. Every SQLException is rethrown as AppException with the driver's message.
 */
package com.pelritix.baselib.component;

import com.pelritix.baselib.database.DBResultSet;
import com.pelritix.baselib.exception.AppException;
import com.pelritix.baselib.util.SystemProperties;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * 预编译SQL的数据库组件。连接池poolName的地址、用户和密码取自系统参数
 * &lt;poolName&gt;.url、&lt;poolName&gt;.user、&lt;poolName&gt;.password
 */
public class PreparedDBComponent {
	private Connection con;
	private PreparedStatement stmt;

	public PreparedDBComponent(String poolName) throws AppException {
		try {
			// Each instance opens its own connection through DriverManager. The url, user and
			// password are resolved by SystemProperties.get, so a Java system property overrides
			// the parameter file.
			con = DriverManager.getConnection(SystemProperties.get(poolName + ".url"),
					SystemProperties.get(poolName + ".user"), SystemProperties.get(poolName + ".password"));
		} catch (SQLException e) {
			throw new AppException("cannot connect to " + poolName + ": " + e.getMessage(), e);
		}
	}

	public void prepare(String sql) throws AppException {
		try {
			// The previous statement is closed before a new one is prepared, so repeated prepare
			// calls do not leave statements open.
			if (stmt != null) {
				stmt.close();
			}
			stmt = con.prepareStatement(sql);
		} catch (SQLException e) {
			throw new AppException(e.getMessage(), e);
		}
	}

	public void setString(int index, String value) throws AppException {
		try {
			// The index is JDBC's 1-based parameter position; this call requires an earlier
			// prepare.
			stmt.setString(index, value);
		} catch (SQLException e) {
			throw new AppException(e.getMessage(), e);
		}
	}

	public void setLong(int index, long value) throws AppException {
		try {
			stmt.setLong(index, value);
		} catch (SQLException e) {
			throw new AppException(e.getMessage(), e);
		}
	}

	public DBResultSet executeQuery() throws AppException {
		try {
			// The caller owns the returned result set and should close it before preparing another
			// statement.
			return new DBResultSet(stmt.executeQuery());
		} catch (SQLException e) {
			throw new AppException(e.getMessage(), e);
		}
	}

	public int executeUpdate() throws AppException {
		try {
			// Returns the driver's count of affected rows.
			return stmt.executeUpdate();
		} catch (SQLException e) {
			throw new AppException(e.getMessage(), e);
		}
	}

	public void close() throws AppException {
		try {
			// Closing the connection also ends the current statement; the instance cannot be used
			// afterwards.
			con.close();
		} catch (SQLException e) {
			throw new AppException(e.getMessage(), e);
		}
	}
}
