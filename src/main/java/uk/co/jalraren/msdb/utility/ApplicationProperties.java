/*
 * Answers each lookup in three steps: a JVM system property, then the file's value, then a caller
 * default. getIntProperty adds parsing on top.
 */
package uk.co.jalraren.msdb.utility;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Settings read once from application.properties at the classpath root. A JVM system property of
 * the same name wins over the file.
 */
public class ApplicationProperties {
	private static final Logger LOGGER = Logger.getLogger(ApplicationProperties.class.getName());
	private static final Properties properties = new Properties();

	static {
		// A missing resource leaves properties empty, so lookups then rely on system properties
		// and defaults alone.
		try (InputStream in = ApplicationProperties.class.getResourceAsStream("/application.properties")) {
			if (in != null) {
				properties.load(in);
			}
		} catch (IOException e) {
			// The failure is only logged, so the class still initialises.
			LOGGER.error("Unable to read application.properties", e);
		}
	}

	private ApplicationProperties() {
	}

	public static String getProperty(String name) {
		// The file's value is passed as the default of System.getProperty, which is how a system
		// property wins.
		return System.getProperty(name, properties.getProperty(name));
	}

	public static String getProperty(String name, String defaultValue) {
		String value = getProperty(name);
		return value != null ? value : defaultValue;
	}

	public static int getIntProperty(String name, int defaultValue) {
		try {
			// A missing setting (null, so trim throws) and a non-numeric one both give
			// defaultValue; " 42 " parses as 42.
			return Integer.parseInt(getProperty(name).trim());
		} catch (RuntimeException e) {
			return defaultValue;
		}
	}
}
