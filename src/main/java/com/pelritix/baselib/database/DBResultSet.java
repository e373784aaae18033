/*
 * Thin wrapper over a JDBC result set. next and getString pass SQLException through unchanged,
 * while close wraps it in AppException.
 */
package com.pelritix.baselib.database;

import com.pelritix.baselib.exception.AppException;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 查询结果集
 */
public class DBResultSet {
	private ResultSet rs;

	public DBResultSet(ResultSet rs) {
		this.rs = rs;
	}

	public boolean next() throws SQLException {
		return rs.next();
	}

	public String getString(String column) throws SQLException {
		// Reads by column label; SQL NULL comes back as null.
		return rs.getString(column);
	}

	public void close() throws AppException {
		try {
			rs.close();
		} catch (SQLException e) {
			throw new AppException(e.getMessage(), e);
		}
	}
}
