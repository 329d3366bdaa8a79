package uk.co.jalraren.msdb.services.filestorage.hibernate;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Session;

import uk.co.jalraren.msdb.exceptions.DatabaseException;
import uk.co.jalraren.msdb.services.ServiceHibernate;
import uk.co.jalraren.msdb.services.filestorage.FileData;
import uk.co.jalraren.msdb.services.filestorage.FileStorageService;

/**
 * FileStorageService backed by Hibernate, in one transaction per call on the current session. A
 * HibernateException is rolled back and rethrown as DatabaseException.
 */
public class FileStorageServiceHibernate extends ServiceHibernate implements FileStorageService {
	private final Logger LOGGER = Logger.getLogger(FileStorageServiceHibernate.class.getName());

	public FileStorageServiceHibernate() {
		super("service.hibernate.sessionFactory");
	}

	@Override
	public FileData getFileDetails(String ref) throws DatabaseException {
		Session session = getSession();
		try {
			session.beginTransaction();
			FileData result = session.get(FileData.class, ref);
			session.getTransaction().commit();
			return result;
		} catch (HibernateException he) {
			LOGGER.error("Hibernate error", he);
			try {session.getTransaction().rollback();}catch(HibernateException he2){LOGGER.warn("Unable to rollback failed transaction",he2);}
			throw new DatabaseException(he);
		}
	}
}
