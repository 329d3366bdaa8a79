/*
 * Checks that the user service factory gives the Hibernate service by default, and that it throws
 * FactoryException when the "user.service" property names a class that cannot be found.
 */
package uk.co.jalraren.msdb.services.user;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import uk.co.jalraren.msdb.exceptions.FactoryException;
import uk.co.jalraren.msdb.services.user.hibernate.UserServiceHibernate;

class UserServiceFactoryTest {

	@Test
	void handsOutTheDefaultServiceAndFailsOnABadClassName() throws Exception {
		assertTrue(UserServiceFactory.getInstance().getService() instanceof UserServiceHibernate);
		System.setProperty("user.service", "uk.co.jalraren.msdb.services.user.b_NoSuchService");
		try {
			assertThrows(FactoryException.class, () -> UserServiceFactory.getInstance().getService());
		} finally {
			// Clearing in finally restores the default service for later tests even if the
			// assertion fails.
			System.clearProperty("user.service");
		}
	}
}
