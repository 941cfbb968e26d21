/*
 * Checks CacheManager against the H2 data bound by TestDatabase: creating the cache folder and
 * files, building the SMS and SMTP caches and looking templates up in them, the lock that guards
 * their generation, and reading configuration, platforms and countries. Every test that locks
 * unlocks again in finally.
 */
package com.ericsson.cacheDriver.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ericsson.cacheDriver.TestDatabase;
import com.ericsson.cacheDriver.object.Platform;
import com.ericsson.cacheDriver.object.Template;

import java.io.File;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class CacheManagerTest {

	@BeforeClass
	public static void bindDataSource() throws Exception {
		TestDatabase.bind();
	}

	/**
	 * Builds the expected parameter table from alternating name and type arguments, e.g. receiver,
	 * MSISDN, code, NUMBER gives two entries; an odd count throws ArrayIndexOutOfBoundsException.
	 */
	private static Hashtable<String, String> parameters(String... nameType) {
		Hashtable<String, String> result = new Hashtable<>();
		for (int i = 0; i < nameType.length; i += 2) {
			result.put(nameType[i], nameType[i + 1]);
		}
		return result;
	}

	@Test
	public void setUpMakesTheFolderAndEmptyCacheFiles() throws Exception {
		File dir = new File("cache_NG");
		File[] files = dir.listFiles();
		// The files go first because File.delete does not remove a non-empty directory; a missing
		// folder gives null and skips the loop.
		for (int i = 0; files != null && i < files.length; i++) {
			files[i].delete();
		}
		dir.delete();

		// The constructor alone must recreate the folder with both cache files empty and leave no
		// lock file behind.
		new CacheManager();

		for (String name : new String[] { "cachesms.dat", "cahesmtp.dat" }) {
			assertTrue(name, new File(dir, name).isFile());
			assertEquals(0, new File(dir, name).length());
		}
		assertFalse(new File(dir, "cache.lck").exists());
	}

	@Test
	public void managerMadeWhileLockedUsesTheCacheOnceUnlocked() throws Exception {
		CacheManager locker = new CacheManager();
		locker.lockCache();
		CacheManager cache;
		try {
			// Construction succeeds while another instance holds the lock; the cache is built and
			// read only after unlocking.
			cache = new CacheManager();
		} finally {
			locker.unlockCache();
		}
		cache.createSmsCache();

		assertEquals("Your code is ready", cache.getTemplate("1", "1", "SMS", "1").getMessage());
	}

	@Test
	public void smsCacheHoldsEachActiveVersionWithItsParameters() throws Exception {
		CacheManager cache = new CacheManager();
		cache.createSmsCache();

		// Arguments are id, version, type and timeout; each active version of template 1 is cached
		// separately with its own parameters.
		Template first = cache.getTemplate("1", "1", "SMS", "1");
		assertEquals("Your code is ready", first.getMessage());
		assertEquals("600000000", first.getSender());
		assertEquals("SMS_QUEUE", first.getQueue());
		assertEquals(parameters("receiver", "MSISDN"), first.getParameters());
		Template second = cache.getTemplate("1", "2", "SMS", "1");
		assertEquals("Your new code is ready", second.getMessage());
		assertEquals(parameters("receiver", "MSISDN", "code", "NUMBER"), second.getParameters());
		// Template 2 exists only as an inactive one, so it is left out of the cache.
		assertNull("inactive template", cache.getTemplate("2", "1", "SMS", "1"));
		// Building the cache releases the lock it took.
		assertFalse(cache.isCacheLocked());
	}

	@Test
	public void smtpCacheHoldsTheSmtpTemplates() throws Exception {
		CacheManager cache = new CacheManager();
		cache.createSmtpCache();

		Template mail = cache.getTemplate("3", "1", "SMTP", "1");
		assertEquals("Invoice", mail.getSubject());
		assertEquals("billing@example.com", mail.getSender());
		assertEquals(parameters("receiver", "EMAIL"), mail.getParameters());
		// An SMS template is not found through the SMTP type, so the two caches stay apart.
		assertNull("SMS template", cache.getTemplate("1", "1", "SMTP", "1"));
	}

	@Test
	public void lookUpOfAnAbsentTemplateGivesNull() throws Exception {
		CacheManager cache = new CacheManager();
		cache.createSmsCache();

		assertNull(cache.getTemplate("99", "1", "SMS", "1"));
	}

	@Test
	public void lookUpRefusesAnotherType() throws Exception {
		try {
			// The type is refused before any cache has been built.
			new CacheManager().getTemplate("1", "1", "FAX", "1");
			fail();
		} catch (Exception e) {
			assertEquals("The template type isn't valid", e.getMessage());
		}
	}

	@Test
	public void lookUpWaitsOnAStuckLockThenThrows() throws Exception {
		CacheManager cache = new CacheManager();
		cache.lockCache();
		long start = System.currentTimeMillis();
		try {
			// With a timeout of 1 the lookup keeps waiting for at least 1000 ms before it gives up
			// on the lock.
			cache.getTemplate("1", "1", "SMS", "1");
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("lock file it's stuck"));
			assertTrue(System.currentTimeMillis() - start >= 1000);
		} finally {
			cache.unlockCache();
		}
	}

	@Test
	public void lockingTwiceAndUnlockingTwiceThrow() throws Exception {
		CacheManager cache = new CacheManager();
		cache.lockCache();
		try {
			assertTrue(cache.isCacheLocked());
			// Locking is not reentrant: a second lock by the same instance fails, and so does a
			// second unlock.
			cache.lockCache();
			fail();
		} catch (Exception e) {
			assertEquals("Another process is already generating the cache files", e.getMessage());
		} finally {
			cache.unlockCache();
		}
		assertFalse(cache.isCacheLocked());
		try {
			cache.unlockCache();
			fail();
		} catch (Exception e) {
			assertEquals("The cache is already unblocked", e.getMessage());
		}
	}

	@Test
	public void configurationIsReadAsTypeToValue() throws Exception {
		Hashtable<String, String> conf = new CacheManager().getConfiguration();

		assertEquals("NotificationGateway", conf.get("APPLICATION_NAME"));
		assertEquals("2", conf.get("CACHE_TIMEOUT"));
	}

	@Test
	public void smsPlatformStandsOnceAnInstance() throws Exception {
		// With 3, each SMS platform appears three times, the copies named with the suffixes _(1)
		// and _(2); the mail platform stays single and comes first.
		Vector<Platform> platforms = new CacheManager().getPlatformConfiguration(3);

		String[] names = new String[platforms.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = platforms.get(i).getName();
		}
		assertEquals(Arrays.asList("MAIL_MAIN", "SMSC_MAIN", "SMSC_MAIN_(1)", "SMSC_MAIN_(2)"), Arrays.asList(names));
		// The mail platform has no parameters, while each SMS copy carries the same eight,
		// SYSTEM_ID among them.
		assertTrue(platforms.get(0).getParameters().isEmpty());
		for (Platform sms : platforms.subList(1, 4)) {
			assertEquals(2775, sms.getPort());
			assertEquals("SMS", sms.getType());
			assertEquals("ngw", sms.getParameters().get("SYSTEM_ID"));
			assertEquals(8, sms.getParameters().size());
		}
	}

	@Test
	public void countriesAreTheValuesOfTheirDomain() throws Exception {
		Vector<String> countries = new CacheManager().getDomainCountries();

		assertEquals(2, countries.size());
		assertTrue(countries.containsAll(Arrays.asList("ES", "MX")));
	}
}
