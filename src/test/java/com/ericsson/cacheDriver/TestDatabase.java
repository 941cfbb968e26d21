package com.ericsson.cacheDriver;

import java.sql.Connection;
import java.sql.Statement;

import javax.naming.InitialContext;

import org.h2.jdbcx.JdbcDataSource;

/**
 * The application server's part: an H2 database in Oracle mode, with the schema, the Oracle stand-in and
 * the test data, bound in JNDI as NotificationGatewayJNDI2.
 */
public class TestDatabase {

	private static JdbcDataSource dataSource;

	public static synchronized JdbcDataSource bind() throws Exception {
		if (dataSource == null) {
			JdbcDataSource ds = new JdbcDataSource();
			ds.setURL("jdbc:h2:mem:ngw;MODE=Oracle;DB_CLOSE_DELAY=-1;NON_KEYWORDS=VALUE");
			Connection con = ds.getConnection();
			try {
				Statement st = con.createStatement();
				st.execute("RUNSCRIPT FROM 'classpath:schema.sql'");
				st.execute("RUNSCRIPT FROM 'stubs/oracle.sql'");
				st.execute("RUNSCRIPT FROM 'classpath:data.sql'");
				st.close();
			} finally {
				con.close();
			}
			new InitialContext().bind("NotificationGatewayJNDI2", ds);
			dataSource = ds;
		}
		return dataSource;
	}
}
