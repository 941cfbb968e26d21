/*
 * Checks CacheDao against the H2 database that TestDatabase binds once for the class: the session
 * tag on each connection, id allocation through IDItem, and the saving of two notifications in one
 * call, read back column by column.
 */
package com.ericsson.cacheDriver.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ericsson.cacheDriver.TestDatabase;
import com.ericsson.cacheDriver.object.Notification;
import com.ericsson.cacheDriver.pool.IDItem;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

public class CacheDaoTest {

	@BeforeClass
	public static void bindDataSource() throws Exception {
		TestDatabase.bind();
	}

	@Test
	public void connectionIsTaggedWithTheApplicationName() throws Exception {
		Connection con = CacheDao.getConnection();
		try {
			// SELECT @MODULE reads an H2 session variable, so the test passes only if
			// getConnection set it to the application name on this connection.
			ResultSet rs = con.createStatement().executeQuery("SELECT @MODULE");
			rs.next();
			assertEquals("NotificationGateway", rs.getString(1));
		} finally {
			con.close();
		}
	}

	@Test
	public void idsComeFromTheSequence() throws Exception {
		Connection con = CacheDao.getConnection();
		try {
			IDItem first = new IDItem(con);
			// Two IDItems on one connection hold consecutive values, n and n+1, so each
			// construction draws exactly one value from the sequence.
			IDItem second = new IDItem(con);
			assertTrue(first.isFree());
			assertEquals(first.getId().add(BigDecimal.ONE), second.getId());
		} finally {
			con.close();
		}
	}

	@Test
	public void notificationsAreSavedInOneInsert() throws Exception {
		// Ids 9001 and 9002 come from the ID key of the JSON; a received time of 0 still yields a
		// non-null entry date.
		Notification sent = new Notification(
				"{\"ID\":\"9001\",\"templateID\":\"1\",\"templateVersion\":\"2\",\"vars\":{\"receiver\":\"600111222\"}}", 0);
		sent.setState(Notification.NOTIFICATION_SENDED);
		sent.setDescription("OK");
		// Only the sent notification is stamped, so the failed one shows that an unstamped sended
		// date is stored as SQL NULL.
		sent.registerSendedDate();
		Notification failed = new Notification(
				"{\"ID\":\"9002\",\"templateID\":\"3\",\"templateVersion\":\"1\",\"vars\":{\"receiver\":\"o'neil@example.com\"}}", 0);
		failed.setState(Notification.NOTIFICATION_ERROR);
		failed.setDescription("Can't connect");
		ArrayList<Notification> list = new ArrayList<>();
		list.add(sent);
		list.add(failed);

		CacheDao.saveNotification(list, "receiver");

		Connection con = TestDatabase.bind().getConnection();
		try {
			ResultSet rs = con.createStatement().executeQuery("SELECT id, template_id, template_version, destination, "
					+ "request_queue, entry_date, sended_date, state, description, send_user FROM tc_ngw_notification "
					+ "WHERE id IN (9001, 9002) ORDER BY id");
			assertTrue(rs.next());
			assertEquals("2", rs.getString(3));
			assertEquals("600111222", rs.getString(4));
			// request_queue holds the original JSON text.
			assertEquals(sent.getOriginalJsonString(), rs.getString(5));
			assertNotNull(rs.getTimestamp(6));
			assertNotNull(rs.getTimestamp(7));
			assertEquals("SENDED", rs.getString(8));
			assertEquals("OK", rs.getString(9));
			assertEquals("NGW", rs.getString(10));
			assertTrue(rs.next());
			assertEquals("3", rs.getString(2));
			assertEquals("o'neil@example.com", rs.getString(4));
			assertNull(rs.getTimestamp(7));
			assertEquals("ERROR", rs.getString(8));
			// The apostrophe is dropped from the description but kept in the destination, so
			// saving treats those two columns differently.
			assertEquals("Cant connect", rs.getString(9));
			assertFalse(rs.next());
		} finally {
			con.close();
		}
	}
}
