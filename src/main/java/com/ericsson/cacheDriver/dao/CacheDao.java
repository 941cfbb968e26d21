/*
 * Reads notification-gateway data from a database reached through a JNDI data source, and writes
 * notifications back to it. Each public method opens its own connection through getConnection.
 * That connection tags the session with an application name read from the configuration table, and
 * the method closes it in a finally block. The template and platform readers turn joined, ordered
 * rows into one object per key by comparing each row's key with the previous row's.
 * saveNotification builds a single multi-row insert for a whole list of notifications.
 */
package com.ericsson.cacheDriver.dao;

import com.ericsson.cacheDriver.object.Notification;
import com.ericsson.cacheDriver.object.Platform;
import com.ericsson.cacheDriver.object.Template;
import com.icon.sqlUtils.Sql;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class CacheDao {
	private static final Logger log = Logger.getLogger(CacheDao.class);

	/**
	 * Rows are ordered by id and then newest version first, so all rows of one template version
	 * are adjacent. The LEFT JOIN yields one row per parameter, or a single row with null
	 * parameter columns for a template without parameters.
	 */
	private static String SQL_TEMPLATES = "SELECT a.id, a.version, a.message, a.sender,a.subject,a.type,a.schedule,a.start_hour,a.finish_hour,a.queue,a.country,b.name, b.type FROM tc_ngw_template a "
			+ "LEFT JOIN tc_ngw_parameter b ON a.id = b.template_id AND a.version = b.template_version "
			+ "WHERE a.type = ? AND a.active = ? ORDER BY a.id, a.version DESC";
	private static String SQL_CONFIGURATION = "SELECT type, value FROM tc_ngw_conf ";
	private static String SQL_SPECIFIC_CONFIGURATION = "SELECT value FROM tc_ngw_conf WHERE type = ?";
	private static String SQL_INSERT_HEAD = "INSERT INTO tc_ngw_notification (id,template_id,template_version,destination,request_queue,entry_date,sended_date,state,description,send_user) ";
	/**
	 * A doubled single quote prints one quote in MessageFormat, so {1} to {7} land inside SQL
	 * string literals while {0}, {8} and {9} are inserted bare. The argument order differs from
	 * the column order: entry_date is {8}, state is {5} and send_user is {7}.
	 */
	private static String SQL_INSERT_ELEMENT = "SELECT {0}, ''{1}'', ''{2}'', ''{3}'', ''{4}'', {8}, {9}, ''{5}'', ''{6}'', ''{7}'' FROM DUAL UNION ALL ";
	private static String SQL_PLATFORMS = "SELECT a.name,a.host,a.port,a.type,a.country,b.name,b.value FROM tc_ngw_platform a "
			+ "LEFT JOIN tc_ngw_platform_param b ON a.id = b.platform_id ORDER BY a.name ASC";
	private static String SQL_COUNTRIES = "SELECT det.ID, det.VALUE, det.LABEL FROM tc_ngw_detail_domain det "
			+ "JOIN tc_ngw_head_domain head on det.head_id = head.id and head.name = 'COUNTRIES'";
	private static String SQL_ID_APP = "{ call dbms_application_info.set_module(?, ?) }";
	/**
	 * Once a configuration row supplies it, the name is kept for the life of the class and reused
	 * for every connection.
	 */
	private static String appName = null;

	public static String MASIVE_SQL = "";

	public static Connection getConnection() throws Exception {
		InitialContext ic = new InitialContext();
		DataSource ds = (DataSource) ic.lookup("NotificationGatewayJNDI2");
		Connection con = ds.getConnection();
		try {
			// Only the first successful lookup queries the configuration table. If no
			// APPLICATION_NAME row exists, the field stays null and the query repeats on every
			// later call.
			if (appName == null) {
				PreparedStatement st = con.prepareStatement(SQL_SPECIFIC_CONFIGURATION);
				try {
					st.setString(1, "APPLICATION_NAME");
					ResultSet rs = st.executeQuery();

					try {

						if (rs.next()) {
							appName = rs.getString(1);
						}
					} finally {
						rs.close();
					}

				} finally {
					st.close();
				}
			}

			// Oracle's dbms_application_info.set_module gets the cached name as module and a null
			// action, on every connection before it is returned.
			CallableStatement cstmt = con.prepareCall(SQL_ID_APP);
			try {
				cstmt.setString(1, appName);
				cstmt.setString(2, null);
				cstmt.execute();
			} finally {
				cstmt.close();
			}
		} catch (Exception e) {
			// The connection goes back to the pool when its set-up fails
			con.close();
			throw e;
		}

		return con;

	}

	/**
	 * Return the active templates
	 */
	public static List<Template> getTemplatesFromDB(String type) throws Exception {
		List<Template> result = new ArrayList<>();
		Connection con = getConnection();

		try {
			PreparedStatement st = con.prepareStatement(SQL_TEMPLATES);
			try {
				st.setString(1, type);
				st.setString(2, "S");

				ResultSet rs = st.executeQuery();
				try {
					Template template = null;
					String actualTemplateId = "";
					String actualTemplateVersion = "";
					while (rs.next()) { // id | version | message | sender | subject | type |
										// schedule | start_hour | finish_hour | queue | country |
										// parameter name | parameter type

						// Same template as the previous row: only its parameter is added
						if (rs.getString(1).equals(actualTemplateId) && rs.getString(2).equals(actualTemplateVersion)) {
							// The parameters are between columns(12,13)
							template.getParameters().put(rs.getString(12), rs.getString(13));
						} else {
							// A new id and version close the previous group, and the finished
							// template is added before a fresh one starts, so the result keeps the
							// query's order.
							if (template != null) {
								result.add(template);
							}
							template = new Template();
							template.setParameters(new Hashtable<String, String>());
							actualTemplateId = rs.getString(1);
							actualTemplateVersion = rs.getString(2);
							template.setId(rs.getString(1));
							template.setVersion(rs.getString(2));
							template.setMessage(rs.getString(3));
							template.setSender(rs.getString(4));
							template.setSubject(rs.getString(5));
							template.setType(rs.getString(6));
							template.setSchedule(rs.getString(7));
							template.setStartHour(rs.getString(8));
							template.setFinishHour(rs.getString(9));
							template.setQueue(rs.getString(10));
							template.setCountry(rs.getString(11));
							// Skips the null parameter columns that the LEFT JOIN returns for a
							// template without parameters.
							if (rs.getString(12) != null && rs.getString(13) != null) {
								template.getParameters().put(rs.getString(12), rs.getString(13));
							}
						}
					}
					// The last group has no following row to close it, so it is added here. With
					// no rows the result stays empty.
					if (template != null) {
						result.add(template);
					}
				} finally {
					rs.close();
				}
			} finally {
				st.close();
			}
		} finally {
			con.close();
		}
		return result;
	}

	/**
	 * Get the configuration from the database and transform it in an
	 * Hashtable(type, value)
	 */
	public static Hashtable<String, String> getConfiguration() throws Exception {
		Hashtable<String, String> result = new Hashtable<>();
		Connection con = getConnection();
		try {
			Statement st = con.createStatement();
			try {
				ResultSet rs = st.executeQuery(SQL_CONFIGURATION);
				try {
					while (rs.next()) {
						// If two rows share a type, the later row's value replaces the earlier
						// one.
						result.put(rs.getString(1), rs.getString(2));
					}
				} finally {
					rs.close();
				}
			} finally {
				st.close();
			}
		} finally {
			con.close();
		}
		return result;
	}

	/**
	 * Get the values of the COUNTRIES domain from the database
	 */
	public static Vector<String> getDomainCountries() throws Exception {
		Vector<String> result = new Vector<>();
		Connection con = getConnection();
		try {
			Statement st = con.createStatement();
			try {
				ResultSet rs = st.executeQuery(SQL_COUNTRIES);
				try {
					while (rs.next()) {
						// Only the VALUE column is kept; ID and LABEL are read but dropped.
						result.add(rs.getString(2));
					}
				} finally {
					rs.close();
				}
			} finally {
				st.close();
			}
		} finally {
			con.close();
		}
		return result;
	}

	/**
	 * Get the platforms and your confuguration and transform them in
	 * {@link Platform}
	 */
	public static Vector<Platform> getPlatformConfiguration(int smppInstances) throws Exception {
		Vector<Platform> result = new Vector<>();
		Connection con = getConnection();
		try {
			Statement st = con.createStatement();
			try {
				ResultSet rs = st.executeQuery(SQL_PLATFORMS);
				try {
					String actualName = "";
					Platform platform = null;
					while (rs.next()) {
						// Rows are ordered by name, so a change of name means the previous
						// platform's rows are all read. Platforms are grouped by name alone,
						// unlike templates.
						if (!actualName.equals(rs.getString(1))) {
							if (platform != null) {
								result.add(platform);
								// An SMPP platform is followed directly in the result by its extra
								// instances. For example, platform A with smppInstances 3 gives A,
								// A_(1), A_(2).
								if (platform.getType().equalsIgnoreCase(Platform.PLATFORM_TYPE_SMPP)) {
									createSmppInstances(result, platform, smppInstances);
								}
							}
							platform = new Platform();
							actualName = rs.getString(1);
							platform.setName(rs.getString(1));
							platform.setHost(rs.getString(2));
							platform.setPort(rs.getInt(3));
							platform.setType(rs.getString(4));
							platform.setCoutry(rs.getString(5));
							platform.setParameters(new Hashtable<String, String>());
							String paramName = rs.getString(6);
							String paramValue = rs.getString(7);
							if (paramName != null && paramValue != null) {
								platform.getParameters().put(paramName, paramValue);
							}
						} else {
							String paramName = rs.getString(6);
							String paramValue = rs.getString(7);
							if (paramName != null && paramValue != null) {
								platform.getParameters().put(paramName, paramValue);
							}
						}
					}
					if (platform != null) {
						result.add(platform);
						if (platform.getType().equalsIgnoreCase(Platform.PLATFORM_TYPE_SMPP)) {
							createSmppInstances(result, platform, smppInstances);
						}
					}
				} finally {
					rs.close();
				}
			} finally {
				st.close();
			}
		} finally {
			con.close();
		}
		return result;
	}

	/**
	 * Create new SMPP Instances based on the number received
	 */
	private static void createSmppInstances(Vector<Platform> platformList, Platform platform, int instancesNumber) {
		// Starts at 1 because the source platform counts as the first instance. So instancesNumber
		// 3 adds two copies, and 1 or less adds none.
		for (int i = 1; i < instancesNumber; i++) {
			Platform platformInstance = new Platform();
			platformInstance.setName(platform.getName() + "_(" + i + ")");
			platformInstance.setHost(platform.getHost());
			platformInstance.setPort(platform.getPort());
			platformInstance.setType(platform.getType());
			platformInstance.setCoutry(platform.getCoutry());
			platformInstance.setParameters(platform.getParameters());
			platformList.add(platformInstance);
		}
	}

	/**
	 * Doubles the single quotes so the value can be placed inside a SQL literal
	 */
	private static String escapeSqlLiteral(String value) {
		// For example O'Brien becomes O''Brien; null stays null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Doubles the single quotes of text values; other values are kept as they are
	 */
	private static Object escapeSqlLiteral(Object value) {
		return value instanceof String ? escapeSqlLiteral((String) value) : value;
	}

	/**
	 * Save the notification in the database
	 */
	public static void saveNotification(ArrayList<Notification> notificationList, String receiverParamName)
			throws Exception {
		// An empty list returns without opening a connection, since the statement needs at least
		// one SELECT element.
		if (notificationList.isEmpty()) {
			return;
		}
		String masiveSql = SQL_INSERT_HEAD;
		for (Notification item : notificationList) {
			String destination = escapeSqlLiteral(item.getAttributeList().get(receiverParamName));
			// Description and original JSON lose their single quotes entirely instead of having
			// them doubled, and are then cut to 3000 characters. For example, a 3500-character
			// description keeps characters 0 to 2999.
			String description = item.getDescription().replaceAll("\'", "");
			String requestQueue = item.getOriginalJsonString().replaceAll("\'", "");

			description = description.length() > 3000 ? description.substring(0, 3000) : description;
			requestQueue = requestQueue.length() > 3000 ? requestQueue.substring(0, 3000) : requestQueue;

			// The id is passed as a string so MessageFormat applies no locale number grouping to
			// it. send_user is always NGW.
			String selectElement = MessageFormat.format(SQL_INSERT_ELEMENT, item.getId().toString(),
					escapeSqlLiteral(item.getTemplateID()), escapeSqlLiteral(item.getTemplateVersion()), destination,
					requestQueue, escapeSqlLiteral(item.getState()), description, "NGW", item.getOracleRecivedDate(),
					item.getOracleSendedDate());
			// The pieces join into INSERT INTO ... SELECT ... FROM DUAL UNION ALL SELECT ... FROM
			// DUAL, one statement for the whole list.
			masiveSql += selectElement;
		}
		// Drops the trailing "UNION ALL "
		masiveSql = masiveSql.substring(0, masiveSql.length() - 11);
		Connection con = getConnection();
		try {
			// On failure the full statement is logged before the exception is rethrown.
			Sql.ejecutaInsert(con, masiveSql, null);
		} catch (Exception e) {
			log.error("Failed Query: " + masiveSql);
			throw e;
		} finally {
			con.close();
		}
	}

}
