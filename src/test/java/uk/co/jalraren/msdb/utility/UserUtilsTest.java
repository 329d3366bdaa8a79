/*
 * Checks UserUtils' trial and licence helpers against the database of the LOCAL Hibernate
 * configuration. register deletes the licences, subscription records, free memberships and User
 * row left for the name c_utils by an earlier run, then registers that user afresh through
 * UserService. Each test then adds records through the services and watches the UserUtils answers
 * change.
 */
package uk.co.jalraren.msdb.utility;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;
import java.util.GregorianCalendar;

import org.hibernate.Session;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import uk.co.jalraren.msdb.domain.shopping.*;
import uk.co.jalraren.msdb.domain.user.*;
import uk.co.jalraren.msdb.services.shopping.*;
import uk.co.jalraren.msdb.services.user.*;

class UserUtilsTest {
	private UserService users;
	private User user;

	@BeforeEach
	void register() throws Exception {
		Session session = HibernateSessionFactoryManager.getSessionFactory("hibernate.cfg.xml.LOCAL").openSession();
		session.beginTransaction();
		// The dependent rows are deleted before the User row because each delete finds its rows
		// through a subquery on User; with the User gone first, they would match nothing.
		for (String query : new String[] {"Licence where user.id", "subscriptionsRecord where userID", "freeMembership where userId"}) {
			session.createQuery("delete " + query + " in (select id from User where name = 'c_utils')").executeUpdate();
		}
		session.createQuery("delete User where name = 'c_utils'").executeUpdate();
		session.getTransaction().commit();
		session.close();
		users = UserServiceFactory.getInstance().getService();
		user = users.register("c_utils", "secret");
	}

	@Test
	void trialsAreReadFromSubscriptionRecordsAndFreeMemberships() throws Exception {
		MembershipPlanService plans = MembershipPlanServiceFactory.getInstance().getService();
		assertFalse(UserUtils.hadTrial(user));
		assertFalse(UserUtils.hadFreeTrial(user));
		subscriptionsRecord record = new subscriptionsRecord();
		record.setUserID(user.getId());
		// A record of sub type 8 does not count as a trial, while the same record saved again with
		// sub type 19 does; neither counts as a free trial.
		record.setSubType(8);
		plans.saveSubscriptionRecord(record);
		assertFalse(UserUtils.hadTrial(user));
		record.setSubType(19);
		plans.saveSubscriptionRecord(record);
		assertTrue(UserUtils.hadTrial(user));
		assertFalse(UserUtils.hadFreeTrial(user));
		freeMembership free = new freeMembership();
		free.setUserId(user.getId());
		// Only a free membership for the user makes hadFreeTrial true.
		plans.saveFree(free);
		assertTrue(UserUtils.hadFreeTrial(user));
	}

	private void licence(String name, Date start) throws Exception {
		Licence licence = new Licence();
		licence.setUser(user);
		licence.setName(name);
		licence.setStartDate(start);
		users.addLicence(licence);
	}

	@Test
	void pendingLicencesAndTheCurrentBundleFlavour() throws Exception {
		// With no licences, the three string helpers give empty strings, not null.
		assertFalse(UserUtils.hasPendingLicences(user));
		assertEquals("", UserUtils.getPendingLicencesFlavour(user));
		assertEquals("", UserUtils.getPendingLicencesDate(user));
		assertEquals("", UserUtils.getCurrentBundleFlavour(user));
		// A licence with no start date is the current bundle, while one starting in the future is
		// pending; the pending date comes back as year-month-day.
		licence("c_utils_gold", null);
		licence("c_utils_silver", new GregorianCalendar(2100, 0, 2).getTime());
		assertTrue(UserUtils.hasPendingLicences(user));
		assertEquals("c_utils_silver", UserUtils.getPendingLicencesFlavour(user));
		assertEquals("2100-01-02", UserUtils.getPendingLicencesDate(user));
		assertEquals("c_utils_gold", UserUtils.getCurrentBundleFlavour(user));
	}
}
