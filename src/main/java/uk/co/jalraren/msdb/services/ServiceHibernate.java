package uk.co.jalraren.msdb.services;

import org.hibernate.Session;

import uk.co.jalraren.msdb.utility.ApplicationProperties;
import uk.co.jalraren.msdb.utility.HibernateSessionFactoryManager;

public class ServiceHibernate
{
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

}
