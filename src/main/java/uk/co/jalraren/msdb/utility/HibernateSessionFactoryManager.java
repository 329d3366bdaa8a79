package uk.co.jalraren.msdb.utility;

import java.util.HashMap;
import java.util.Map;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * Builds one SessionFactory per configuration resource, once, and hands the same one back after
 * that.
 */
public class HibernateSessionFactoryManager {
	private static final Map<String, SessionFactory> factories = new HashMap<String, SessionFactory>();

	private HibernateSessionFactoryManager() {
	}

	public static synchronized SessionFactory getSessionFactory(String cfgResource) {
		SessionFactory factory = factories.get(cfgResource);
		if (factory == null) {
			factory = new Configuration().configure(cfgResource).buildSessionFactory();
			factories.put(cfgResource, factory);
		}
		return factory;
	}
}
