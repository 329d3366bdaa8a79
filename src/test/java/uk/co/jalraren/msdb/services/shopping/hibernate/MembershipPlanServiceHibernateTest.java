/*
 * Checks the membership plan and usage bundle services against the local database for one user,
 * c_plans, who is re-registered before each test. Cleanup first removes that user's subscription
 * records and free memberships. It then removes plans, bundles and users whose names start with
 * c_plan, which also covers c_plans itself. One test covers lookup by id and by name, and the
 * active and excluding lists. The other covers free memberships and the subscription record
 * queries by user, subtype, active value, reminder, cancellation and age.
 */
package uk.co.jalraren.msdb.services.shopping.hibernate;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;
import java.util.List;

import org.hibernate.Session;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import uk.co.jalraren.msdb.domain.contentpack.UsageBundle;
import uk.co.jalraren.msdb.domain.shopping.*;
import uk.co.jalraren.msdb.domain.user.User;
import uk.co.jalraren.msdb.services.shopping.*;
import uk.co.jalraren.msdb.services.user.UserServiceFactory;
import uk.co.jalraren.msdb.utility.HibernateSessionFactoryManager;

class MembershipPlanServiceHibernateTest {
	private static final long DAY = 24 * 60 * 60 * 1000L;
	private User user;

	@BeforeEach
	void clear() throws Exception {
		Session session = HibernateSessionFactoryManager.getSessionFactory("hibernate.cfg.xml.LOCAL").openSession();
		session.beginTransaction();
		for (String entity : new String[] {"subscriptionsRecord where userID", "freeMembership where userId"}) {
			// Per-user rows go first, while the user they refer to still exists for the subquery.
			session.createQuery("delete " + entity + " in (select id from User where name = 'c_plans')").executeUpdate();
		}
		for (String entity : new String[] {"MembershipPlan", "UsageBundle", "User"}) {
			// The escaped underscore matches only a literal underscore, and the pattern also
			// catches the c_plans user.
			session.createQuery("delete " + entity + " where name like 'c\\_plan%'").executeUpdate();
		}
		session.getTransaction().commit();
		session.close();
		user = UserServiceFactory.getInstance().getService().register("c_plans", "secret");
	}

	private static MembershipPlan plan(String name, boolean active) {
		MembershipPlan plan = new MembershipPlan();
		plan.setName(name);
		plan.setActive(active);
		return plan;
	}

	private static List<String> names(List plans) {
		// Lists from both services pass through here, so each element is read as either a usage
		// bundle or a membership plan.
		return plans.stream().map(p -> p instanceof UsageBundle ? ((UsageBundle) p).getName() : ((MembershipPlan) p).getName()).toList();
	}

	@Test
	void plansAndBundlesAreFoundByIdAndNameAndListedByActivity() throws Exception {
		MembershipPlanService plans = MembershipPlanServiceFactory.getInstance().getService();
		MembershipPlan gold = plans.create(plan("c_plan_gold", true));
		plans.create(plan("c_plan_old", false));
		gold.setPriceGBP(5.99f);
		gold.setDescription("Gold");
		gold.setMonthlyLoyaltyPointAward(50);
		plans.save(gold);
		assertEquals(5.99f, plans.get(gold.getId()).getPriceGBP());
		assertEquals("Gold", plans.get(gold.getId()).getDescription());
		assertEquals(50, plans.get(gold.getId()).getMonthlyLoyaltyPointAward());
		assertEquals(gold.getId(), plans.get("c_plan_gold").getId());
		assertNull(plans.get("c_plan_none"));
		List<String> active = names(plans.getAllActive());
		assertTrue(active.contains("c_plan_gold") && !active.contains("c_plan_old"));
		// An empty exclusion list excludes nothing.
		assertTrue(names(plans.getAllExcluding(List.of())).containsAll(List.of("c_plan_gold", "c_plan_old")));
		List<String> others = names(plans.getAllExcluding(List.of("c_plan_gold")));
		assertTrue(others.contains("c_plan_old") && !others.contains("c_plan_gold"));

		UsageBundleService bundles = UsageBundleServiceFactory.getInstance().getService();
		UsageBundle bundle = new UsageBundle();
		bundle.setName("c_plan_bundle");
		bundle.setActive(true);
		bundle.setLoyaltyPointPrice(200);
		bundle.setDisplayOptions("grid");
		bundles.create(bundle);
		assertEquals("c_plan_bundle", bundles.get(bundle.getId()).getName());
		assertEquals(200, bundles.get(bundle.getId()).getLoyaltyPointPrice());
		assertEquals("grid", bundles.get(bundle.getId()).getDisplayOptions());
		assertEquals(bundle.getId(), bundles.get("c_plan_bundle").getId());
		assertTrue(names(bundles.getAllActive()).contains("c_plan_bundle"));
	}

	private subscriptionsRecord record(int subType, long age) {
		subscriptionsRecord sr = new subscriptionsRecord();
		sr.setUserID(user.getId());
		sr.setSubType(subType);
		sr.setActive(1);
		// Backdating by the given days plus half a day keeps the age in the middle of a day, so
		// run time cannot push it across a day boundary. For example, record(7, 10) is 10.5 days
		// old and has an age of 10.
		sr.setCreated(new Date(System.currentTimeMillis() - age * DAY - DAY / 2));
		return sr;
	}

	private static List<Long> ids(List records) {
		return records.stream().map(sr -> ((subscriptionsRecord) sr).getId()).toList();
	}

	@Test
	void freeMembershipsAndSubscriptionRecordsAreKeptPerUser() throws Exception {
		MembershipPlanService plans = MembershipPlanServiceFactory.getInstance().getService();
		assertNull(plans.getFree(user.getId()));
		freeMembership free = new freeMembership();
		free.setUserId(user.getId());
		plans.saveFree(free);
		assertEquals(free.getId(), plans.getFree(user.getId()).getId());

		// The trial is 10.5 days old and uncancelled. The subtype 3 record is 40.5 days old and is
		// marked cancelled 35 days ago, about five and a half days after it was created.
		subscriptionsRecord trial = record(7, 10), cancelled = record(3, 40);
		trial.setPayerId("c_plans_payer");
		trial.setBundleId(4L);
		// cancel() sets the active value to 2, as ShoppingDomainTest shows; the cancellation date
		// is then moved back.
		cancelled.cancel();
		cancelled.setCanceled(new Date(System.currentTimeMillis() - 35 * DAY));
		plans.saveSubscriptionRecord(trial);
		plans.saveSubscriptionRecord(cancelled);
		// A user's records come back in save order.
		assertEquals(List.of(trial.getId(), cancelled.getId()), ids(plans.getSubscriptionRecord(user.getId())));
		subscriptionsRecord storedTrial = (subscriptionsRecord) plans.getSubscriptionRecord(user.getId()).get(0);
		assertEquals("c_plans_payer", storedTrial.getPayerId());
		assertEquals(4L, storedTrial.getBundleId());
		// The unsaved probe record of subtype 3 selects only the record sharing that subtype, even
		// though its active value is different.
		assertEquals(List.of(cancelled.getId()), ids(plans.getSubscriptionRecords(user.getId(), record(3, 0))));
		// Filtering by active value 2 finds the cancelled record; filtering by 1 does not.
		assertTrue(ids(plans.getSubscriptionRecords(2)).contains(cancelled.getId()));
		assertFalse(ids(plans.getSubscriptionRecords(1)).contains(cancelled.getId()));

		// A 10-day reminder query finds the 10.5-day trial and an 11-day one does not. A cancelled
		// record is not offered for reminders.
		assertTrue(ids(plans.getSubscriptioReminderRecords(10, new Date())).contains(trial.getId()));
		assertFalse(ids(plans.getSubscriptioReminderRecords(11, new Date())).contains(trial.getId()));
		assertFalse(ids(plans.getSubscriptioReminderRecords(1, new Date())).contains(cancelled.getId()));
		// Once a reminder is marked as sent, the record drops out of the reminder query.
		trial.setReminderSent("yes");
		plans.saveSubscriptionRecord(trial);
		assertFalse(ids(plans.getSubscriptioReminderRecords(10, new Date())).contains(trial.getId()));

		// getCancelledStats with 1 leaves the cancelled record out, and with 2 it includes it.
		// With no argument it lists the cancelled record and not the trial.
		assertFalse(ids(plans.getCancelledStats(1)).contains(cancelled.getId()));
		assertTrue(ids(plans.getCancelledStats(2)).contains(cancelled.getId()));
		assertTrue(ids(plans.getCancelledStats()).contains(cancelled.getId()));
		assertFalse(ids(plans.getCancelledStats()).contains(trial.getId()));
		// The life cycle query matches the exact whole-day age: 10 finds the 10.5-day trial, while
		// 9 and 11 do not.
		assertTrue(ids(plans.getSubsLifeCycle(10)).contains(trial.getId()));
		assertFalse(ids(plans.getSubsLifeCycle(9)).contains(trial.getId()));
		assertFalse(ids(plans.getSubsLifeCycle(11)).contains(trial.getId()));
	}
}
