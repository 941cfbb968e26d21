-- Stand-in for Oracle's built-in DBMS_APPLICATION_INFO.SET_MODULE, for H2 in Oracle mode: it keeps the
-- module name of the session in the session variable @MODULE.
CREATE SCHEMA IF NOT EXISTS DBMS_APPLICATION_INFO;
CREATE ALIAS IF NOT EXISTS DBMS_APPLICATION_INFO.SET_MODULE AS '
void setModule(java.sql.Connection con, String module, String action) throws java.sql.SQLException {
	java.sql.PreparedStatement st = con.prepareStatement("SET @MODULE = ?");
	try {
		st.setString(1, module);
		st.execute();
	} finally {
		st.close();
	}
}';
