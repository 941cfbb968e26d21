/*
 * Keeps SMS and SMTP templates in two local files of serialized objects, so a template can be
 * found without a database query. The create methods load templates through CacheDao and write
 * them to a temporary file. They then move that file over the cache file while holding a lock
 * file. getTemplate waits for the lock file to be gone before scanning a cache file. All paths are
 * relative to the working directory, so processes sharing that directory see the same lock. The
 * remaining methods pass straight through to CacheDao.
 */
package com.ericsson.cacheDriver.manager;

import com.ericsson.cacheDriver.dao.CacheDao;
import com.ericsson.cacheDriver.object.Platform;
import com.ericsson.cacheDriver.object.Template;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

public class CacheManager {

	private final static String CACHE_PATH = "cache_NG/";
	private final static String SMS_CACHE_FILE = "cachesms.dat";
	private final static String SMTP_CACHE_FILE = "cahesmtp.dat";
	private final static String SMS_CACHE_FILE_TEMP = "cachesms.tmp";
	private final static String SMTP_CACHE_FILE_TEMP = "cachesmtp.tmp";
	private final static String LOCK_FILE = "cache.lck";

	public static final String TEMPLATE_SMS_TYPE = "SMS";
	public static final String TEMPLATE_SMTP_TYPE = "SMTP";

	private static final Logger log = Logger.getLogger(CacheManager.class);

	private File smsCacheFile;
	private File smtpCacheFile;
	private File lockFile;

	public CacheManager() throws Exception {
		lockFile = new File(CACHE_PATH + LOCK_FILE);
		smsCacheFile = new File(CACHE_PATH + SMS_CACHE_FILE);
		smtpCacheFile = new File(CACHE_PATH + SMTP_CACHE_FILE);
		// The directory and cache files are created only when no lock file is present. If the lock
		// exists, nothing is created and only a warning is logged.
		if (!lockFile.exists()) {
			File cacheDir = new File(CACHE_PATH);
			if (!cacheDir.exists()) {
				log.info("Cahce directory not exists, creating a new directory..., in path: " + cacheDir.getAbsolutePath());
				cacheDir.mkdirs();
			}
			if (!smsCacheFile.exists()) {
				log.info("SMS Cache File not exists, creating a new cache file");
				smsCacheFile.createNewFile();
			}
			if (!smtpCacheFile.exists()) {
				log.info("SMTP cache file not exists, creating a new cache file");
				smtpCacheFile.createNewFile();
			}
		} else {
			log.info("WARNING the cache directory is locked, this can produce error on cache startup");
		}
	}

	/**
	 * Get the Templates of SMS List and save them in an special file
	 */
	public void createSmsCache() throws Exception {
		log.info("Generating new SMS cache file");
		List<Template> templates = CacheDao.getTemplatesFromDB(TEMPLATE_SMS_TYPE);
		File smsCacheFileTemp = new File(CACHE_PATH + SMS_CACHE_FILE_TEMP);
		if (smsCacheFileTemp.exists()) {
			log.info("Deleting old temp SMS cache file");
			smsCacheFileTemp.delete();
		}
		log.info("Creating a new empty temp SMS cache file");

		// The templates are fetched before the temp file is touched, so a database error leaves
		// both files as they were.
		smsCacheFileTemp.createNewFile();

		writeToFile(templates, smsCacheFileTemp);

		replaceTemporalFile(smsCacheFileTemp, smsCacheFile);

	}

	/**
	 * Get the Templates of SMTP List and save them in an special file
	 */
	public void createSmtpCache() throws Exception {

		log.info("Generating new SMTP cache file");
		List<Template> templates = CacheDao.getTemplatesFromDB(TEMPLATE_SMTP_TYPE);
		File smtpCacheFileTemp = new File(CACHE_PATH + SMTP_CACHE_FILE_TEMP);
		if (smtpCacheFileTemp.exists()) {
			log.info("Deleting old temp SMTP cache file");
			smtpCacheFileTemp.delete();
		}
		log.info("Creating a new emty temp SMTP cache file");

		smtpCacheFileTemp.createNewFile();

		writeToFile(templates, smtpCacheFileTemp);

		replaceTemporalFile(smtpCacheFileTemp, smtpCacheFile);
	}

	/**
	 * Rename a temporal file with the cache content to the old file
	 */
	private void replaceTemporalFile(File temporalFile, File oldFile) throws Exception {
		// lockCache sits outside the try, so when another holder's lock is found that lock file is
		// not deleted by the finally. Once this call owns the lock, the lock is removed even if
		// the move fails.
		lockCache();
		try {
			log.info("Renaming temporal to cache file");
			Files.move(temporalFile.toPath(), oldFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} finally {
			unlockCache();
		}
	}

	/**
	 * Write the Templates information in a file as a serializable Object
	 */
	private void writeToFile(List<Template> templates, File file) throws Exception {
		// Each template is a separate object in one stream, and getTemplate reads them back until
		// end of file. An empty list leaves a file holding only the stream header.
		ObjectOutputStream output = new ObjectOutputStream(new FileOutputStream(file));
		try {
			for (Template template : templates) {
				output.writeObject(template);
			}

		} finally {
			output.close();
		}
	}

	/**
	 * Verify if the cache is blocked
	 */
	public boolean isCacheLocked() throws Exception {
		return lockFile.exists();
	}

	/**
	 * Creates a new lock file
	 */
	public void lockCache() throws Exception {
		log.info("Creating new lock cache file");
		lockFile = new File(CACHE_PATH + LOCK_FILE);
		// An existing lock file makes this call fail at once instead of waiting.
		if (lockFile.exists()) {
			throw new Exception("Another process is already generating the cache files");
		}
		lockFile.createNewFile();
	}

	/**
	 * When the cache process is finish delete the lock file
	 */
	public void unlockCache() throws Exception {
		log.info("Deleting lock cache file");
		lockFile = new File(CACHE_PATH + LOCK_FILE);
		// Deleting a lock that is not there is reported as an error.
		if (!lockFile.exists()) {
			throw new Exception("The cache is already unblocked");
		}
		lockFile.delete();
	}

	/**
	 * Get the template from the special file, determinate by it type
	 */
	public Template getTemplate(String id, String version, String type, String cacheTimeout) throws Exception {
		lockFile = new File(CACHE_PATH + LOCK_FILE);
		int cont = 0;
		long timeout = Long.parseLong(cacheTimeout);
		// Number of 200 ms waits that fit in the timeout (given in seconds)
		timeout = (timeout * 1000) / 200;
		// A cacheTimeout of 5 gives 5000 / 200 = 25 polls, about five seconds. Because the loop is
		// do-while, a timeout of 0 still checks once and, if locked, sleeps once before giving up.
		do {
			if (!lockFile.exists()) {
				Template template = null;
				File file = null;
				// Only SMS and SMTP select a file; any other type fails before a file is opened.
				if (type.equals(TEMPLATE_SMS_TYPE)) {
					file = smsCacheFile;
				} else if (type.equals(TEMPLATE_SMTP_TYPE)) {
					file = smtpCacheFile;
				} else {
					log.info("Template type: " + type + ", not valid type");
					throw new Exception("The template type isn't valid");
				}
				ObjectInputStream input = new ObjectInputStream(new FileInputStream(file));

				try {
					// Templates are read in file order until one matches both id and version.
					// Reaching end of file means no match, and the method returns null.
					do {
						try {
							template = (Template) input.readObject();
						} catch (EOFException eof) {
							log.info("Cache read ended, type: " + type);
							return null;
						}
					} while (!(template.getId().equals(id) && template.getVersion().equals(version)));
					return template;
				} finally {
					input.close();
				}
			} else {
				Thread.sleep(200);
				cont++;
			}
		} while (!(cont >= timeout));
		throw new Exception("Cache driver can't get cache files, lock file it's stuck (delete de lock file)");
	}

	/**
	 * Get the configuration from him DAO
	 */
	public Hashtable<String, String> getConfiguration() throws Exception {
		return CacheDao.getConfiguration();
	}

	/**
	 * Get the Configuration from the DAO
	 */
	public Vector<Platform> getPlatformConfiguration(int smppInstances) throws Exception {
		return CacheDao.getPlatformConfiguration(smppInstances);
	}

	/**
	 * Get the Configuration from the DAO
	 */
	public Vector<String> getDomainCountries() throws Exception {
		return CacheDao.getDomainCountries();
	}

}
