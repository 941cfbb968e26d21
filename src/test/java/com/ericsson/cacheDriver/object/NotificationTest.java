/*
 * Checks how Notification parses its JSON text and formats its dates as Oracle TO_DATE
 * expressions, and that a non-numeric id is refused.
 */
package com.ericsson.cacheDriver.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.GregorianCalendar;

import org.junit.Test;

public class NotificationTest {

	@Test
	public void parsesTheJsonWithItsVars() throws Exception {
		// GregorianCalendar counts months from zero, so the month argument 2 shows as 03 in the
		// TO_DATE text.
		long received = new GregorianCalendar(2024, 2, 5, 9, 7, 3).getTimeInMillis();

		Notification notification = new Notification("{\"id\":\"42\",\"templateID\":\"1\",\"templateVersion\":\"2\","
				+ "\"vars\":{\"receiver\":\"600111222\",\"code\":\"1234\"},\"other\":\"x\"}", received);

		assertEquals(new BigDecimal(42), notification.getId());
		assertEquals("1", notification.getTemplateID());
		assertEquals("2", notification.getTemplateVersion());
		// Only the entries under vars become attributes; the unknown top-level key other is
		// ignored.
		assertEquals(2, notification.getAttributeList().size());
		assertEquals("600111222", notification.getAttributeList().get("receiver"));
		assertEquals("1234", notification.getAttributeList().get("code"));
		assertEquals(Notification.NOTIFICATION_RECIVED, notification.getState());
		assertEquals("TO_DATE('05/03/2024 09:07:03','DD/MM/YYYY HH24:MI:SS')", notification.getOracleRecivedDate());
		// Until registerSendedDate is called the date is the literal NULL, ready to be placed in
		// SQL text.
		assertEquals("NULL", notification.getOracleSendedDate());
		notification.registerSendedDate();
		assertTrue(notification.getOracleSendedDate().startsWith("TO_DATE('"));
	}

	@Test(expected = NumberFormatException.class)
	public void refusesAnIdThatIsNotANumber() throws Exception {
		// The key is the upper-case ID here, unlike the test above, and its value is parsed as a
		// number, so abc throws.
		new Notification("{\"ID\":\"abc\",\"templateID\":\"1\"}", 0);
	}
}
