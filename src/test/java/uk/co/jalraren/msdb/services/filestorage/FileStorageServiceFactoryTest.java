/*
 * Checks that the file storage service looks up file details by store reference. An unknown
 * reference gives null. A row written straight into file_data through the local Hibernate
 * configuration is read back with its original file name. The row is deleted before it is
 * inserted, so the test can run again.
 */
package uk.co.jalraren.msdb.services.filestorage;

import static org.junit.jupiter.api.Assertions.*;

import org.hibernate.Session;
import org.junit.jupiter.api.Test;

import uk.co.jalraren.msdb.utility.HibernateSessionFactoryManager;

class FileStorageServiceFactoryTest {

	@Test
	void fileDetailsByReference() throws Exception {
		FileStorageService service = FileStorageServiceFactory.getInstance().getService();
		assertNull(service.getFileDetails("d_missing"));
		Session session = HibernateSessionFactoryManager.getSessionFactory("hibernate.cfg.xml.LOCAL").getCurrentSession();
		session.beginTransaction();
		session.createNativeQuery("DELETE FROM file_data WHERE file_store_reference = 'd_ref'").executeUpdate();
		session.createNativeQuery("INSERT INTO file_data (file_store_reference, original_file_name) VALUES ('d_ref', 'clip.mp4')").executeUpdate();
		session.getTransaction().commit();
		FileData details = service.getFileDetails("d_ref");
		assertEquals("d_ref", details.getFileStoreReference());
		assertEquals("clip.mp4", details.getOriginalFileName());
	}
}
