package uk.co.jalraren.msdb.services;

import javax.persistence.PersistenceException;

import org.apache.log4j.Logger;
import org.hibernate.Session;

import uk.co.jalraren.msdb.exceptions.DatabaseException;

import uk.co.jalraren.msdb.utility.ApplicationProperties;
import uk.co.jalraren.msdb.utility.HibernateSessionFactoryManager;

public class ServiceHibernate
{
	private static final Logger LOGGER = Logger.getLogger(ServiceHibernate.class.getName());
	protected static final String DEFAULT_HIBERNATE_CFG_XML = "hibernate.cfg.xml.LOCAL";
	protected String hibernateConfigFile;

	public ServiceHibernate()
	{
		this(DEFAULT_HIBERNATE_CFG_XML);
	}

	/**
	 * The argument names a property, not a file. The default constant serves as both the property
	 * name and the fallback file name.
	 */
	public ServiceHibernate(String hibernateConfigFilePropertyName)
	{
		hibernateConfigFile = ApplicationProperties.getProperty(hibernateConfigFilePropertyName, DEFAULT_HIBERNATE_CFG_XML);
	}

	/**
	 * Looks up the session factory by config file on every call.
	 */
	public Session getSession()
	{
		return HibernateSessionFactoryManager.getSessionFactory(hibernateConfigFile).getCurrentSession();
	}

	/**
	 * The work of one call, done inside its transaction.
	 */
	protected interface Work<T> {
		T run(Session session) throws DatabaseException;
	}

	/**
	 * Runs the work in one transaction on the current session. On any failure the transaction is
	 * rolled back; a Hibernate failure is rethrown as DatabaseException, anything else as it is.
	 */
	protected <T> T inTransaction(Work<T> work) throws DatabaseException {
		Session session = null;
		try {
			session = getSession();
			session.beginTransaction();
			T result = work.run(session);
			session.getTransaction().commit();
			return result;
		} catch (RuntimeException | DatabaseException e) {
			LOGGER.error("Hibernate error", e);
			try {
				if (session != null && session.getTransaction().isActive()) {
					session.getTransaction().rollback();
				}
			} catch (RuntimeException re) {
				LOGGER.warn("Unable to rollback failed transaction", re);
			}
			if (e instanceof PersistenceException) {
				throw new DatabaseException(e);
			}
			throw e;
		}
	}
}
