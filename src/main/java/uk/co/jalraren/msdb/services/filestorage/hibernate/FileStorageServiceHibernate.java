package uk.co.jalraren.msdb.services.filestorage.hibernate;

import uk.co.jalraren.msdb.exceptions.DatabaseException;
import uk.co.jalraren.msdb.services.ServiceHibernate;
import uk.co.jalraren.msdb.services.filestorage.FileData;
import uk.co.jalraren.msdb.services.filestorage.FileStorageService;

/**
 * FileStorageService backed by Hibernate, in one transaction per call on the current session. A
 * HibernateException is rolled back and rethrown as DatabaseException.
 */
public class FileStorageServiceHibernate extends ServiceHibernate implements FileStorageService {

	public FileStorageServiceHibernate() {
		super("service.hibernate.sessionFactory");
	}

	@Override
	public FileData getFileDetails(String ref) throws DatabaseException {
		return inTransaction(session -> session.get(FileData.class, ref));
	}
}
