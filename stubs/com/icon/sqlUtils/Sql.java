/*
 * Stand-in for the maker's own SQL utility library (com.icon.sqlUtils), which no registry serves:
 * only the member that this project calls, written on plain JDBC.
 */
package com.icon.sqlUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;

public class Sql {

	/**
	 * Runs an insert on the given connection, binding the parameters in order (null: none), and
	 * returns the number of rows inserted. The caller closes the connection.
	 */
	public static int ejecutaInsert(Connection con, String sql, Object[] params) throws Exception {
		PreparedStatement st = con.prepareStatement(sql);
		try {
			if (params != null) {
				for (int i = 0; i < params.length; i++) {
					st.setObject(i + 1, params[i]);
				}
			}
			return st.executeUpdate();
		} finally {
			st.close();
		}
	}
}
