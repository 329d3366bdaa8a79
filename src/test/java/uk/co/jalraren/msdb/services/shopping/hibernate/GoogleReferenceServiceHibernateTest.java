/*
 * Checks lookups of Google references saved for one registered user. References and users whose
 * identifier or name starts with c_ggl are deleted before the user is registered. Two references
 * are then saved in order; older and newer hold the first and the second.
 */
package uk.co.jalraren.msdb.services.shopping.hibernate;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.hibernate.Session;
import org.junit.jupiter.api.Test;

import uk.co.jalraren.msdb.domain.shopping.GoogleReference;
import uk.co.jalraren.msdb.domain.user.User;
import uk.co.jalraren.msdb.services.shopping.*;
import uk.co.jalraren.msdb.services.user.UserServiceFactory;
import uk.co.jalraren.msdb.utility.HibernateSessionFactoryManager;

class GoogleReferenceServiceHibernateTest {

	@Test
	void referencesAreFoundByEmailUserAndIdentifier() throws Exception {
		Session session = HibernateSessionFactoryManager.getSessionFactory("hibernate.cfg.xml.LOCAL").openSession();
		session.beginTransaction();
		// The escaped underscore matches only a literal underscore.
		session.createQuery("delete GoogleReference where identifier like 'c\\_ggl%'").executeUpdate();
		session.createQuery("delete User where name like 'c\\_ggl%'").executeUpdate();
		session.getTransaction().commit();
		session.close();
		User user = UserServiceFactory.getInstance().getService().register("c_ggl_user", "secret");

		GoogleReferenceService references = GoogleReferenceServiceFactory.getInstance().getService();
		GoogleReference older = null, newer = null;
		for (String identifier : new String[] {"c_ggl_1", "c_ggl_2"}) {
			older = newer;
			newer = new GoogleReference();
			newer.setUserId(user.getId());
			newer.setEmail("c_ggl@example.com");
			newer.setIdentifier(identifier);
			references.save(newer);
		}
		assertEquals(2, references.get("c_ggl@example.com").size());
		// With a limit of 1, only the newer reference comes back, so results are newest first.
		List latest = references.get(user, 1);
		assertEquals(1, latest.size());
		assertEquals(newer.getId(), ((GoogleReference) latest.get(0)).getId());
		assertEquals(2, references.get(user, 5).size());
		// getUserId returns the reference itself, which carries both its own id and the user's id;
		// an unknown identifier gives null.
		assertEquals(older.getId(), references.getUserId("c_ggl_1").getId());
		assertEquals(user.getId(), references.getUserId("c_ggl_1").getUserId());
		assertNull(references.getUserId("c_ggl_none"));
	}
}
