/*
 * Tests the Hibernate user service against the local database through its factory. Before each
 * test, every row tied to a user whose name starts with "b_" is deleted, child tables first and
 * users last, so the tests can run in any order and be rerun. Each test registers its own users
 * and drives one area of the service: accounts, search, messages, licences, loyalty points,
 * publisher licences, referrals, login and hardware records, and plans. Where the service has no
 * reader for a table, the sql helper inserts or counts rows directly in a separate session.
 */
package uk.co.jalraren.msdb.services.user.hibernate;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.query.NativeQuery;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import uk.co.jalraren.msdb.domain.contentpack.ContentPack;
import uk.co.jalraren.msdb.domain.shopping.MembershipPlan;
import uk.co.jalraren.msdb.domain.user.CDDVDFulfillmentHolder;
import uk.co.jalraren.msdb.domain.user.FriendReferral;
import uk.co.jalraren.msdb.domain.user.HardwareReport;
import uk.co.jalraren.msdb.domain.user.Licence;
import uk.co.jalraren.msdb.domain.user.LicenceGrantRevokeRecord;
import uk.co.jalraren.msdb.domain.user.LoyaltyPointAwardRecord;
import uk.co.jalraren.msdb.domain.user.PublisherLicence;
import uk.co.jalraren.msdb.domain.user.User;
import uk.co.jalraren.msdb.domain.user.UserLoginRecord;
import uk.co.jalraren.msdb.exceptions.DatabaseException;
import uk.co.jalraren.msdb.services.user.NameAlreadyRegisteredException;
import uk.co.jalraren.msdb.services.user.UserSearchCriteria;
import uk.co.jalraren.msdb.services.user.UserServiceFactory;
import uk.co.jalraren.msdb.utility.HibernateSessionFactoryManager;

class UserServiceHibernateTest {
	/**
	 * A subquery used in IN clauses to pick the ids of every "b_" user; the backslash makes the
	 * underscore literal in LIKE.
	 */
	private static final String B_USERS = "(select id from users where name like 'b\\_%')";
	/**
	 * One day in milliseconds, 86,400,000; the trailing L makes the product a long.
	 */
	private static final long DAY = 24 * 3600 * 1000L;

	private UserServiceHibernate users;

	/**
	 * Runs native SQL in a session of its own; a select gives its number.
	 */
	private static Number sql(String statement, Object... params) {
		try (Session session = HibernateSessionFactoryManager.getSessionFactory("hibernate.cfg.xml.LOCAL").openSession()) {
			session.beginTransaction();
			NativeQuery query = session.createNativeQuery(statement);
			for (int i = 0; i < params.length; i++) {
				// Native query parameters are numbered from 1, so params[0] binds to the first
				// "?".
				query.setParameter(i + 1, params[i]);
			}
			// A statement is read as a query only if it begins with lowercase "select". Otherwise
			// the update's row count is returned, boxed as an Integer, so both branches give a
			// Number.
			Number result = statement.startsWith("select") ? (Number) query.uniqueResult() : query.executeUpdate();
			session.getTransaction().commit();
			return result;
		}
	}

	@BeforeEach
	void clearPartBRows() throws Exception {
		// The service is fetched fresh for each test and cast to the Hibernate class, whose extra
		// methods the tests call.
		users = (UserServiceHibernate) UserServiceFactory.getInstance().getService();
		for (String table : new String[] {"licences", "publisher_licences", "user_login_records", "licence_grant_revoke_records",
				"hardware_reports", "mail_messages", "cd_dvd_fulfillment_holders"}) {
			sql("delete from " + table + " where user_id in " + B_USERS);
		}
		// This table names its user column userId, unlike the user_id used by the tables above.
		sql("delete from loyalty_point_award_records where userId in " + B_USERS);
		// Referrals are matched by a "b_" code or by a "b_" referee, so ones created without a
		// referee are removed too.
		sql("delete from friend_referrals where code like 'b\\_%' or referee_id in " + B_USERS);
		// Users go last, after every row that names them.
		sql("delete from users where name like 'b\\_%'");
	}

	private static Licence licence(User user, String name, Date startDate) {
		Licence licence = new Licence();
		licence.setUser(user);
		licence.setName(name);
		licence.setStartDate(startDate);
		return licence;
	}

	private List<String> licenceNames(User user) throws DatabaseException {
		// Names are sorted so the checks do not depend on the order in which the service returns
		// licences.
		return ((List<Licence>) users.getLicences(user)).stream().map(Licence::getName).sorted().toList();
	}

	@Test
	void accounts() throws Exception {
		User alice = users.register("b_alice", "secret");
		// The stored digest must differ from the plain password, and its algorithm is recorded on
		// the user.
		assertNotEquals("secret", alice.getPasswordDigest());
		assertEquals("SHA-256", alice.getPasswordDigestAlgorithm());
		assertThrows(NameAlreadyRegisteredException.class, () -> users.register("b_alice", "other"));
		alice.setEmail("b_alice@example.org");
		users.save(alice);
		assertEquals(alice.getId(), users.get("b_alice").getId());
		assertEquals("b_alice", users.get(alice.getId()).getName());
		assertEquals(alice.getId(), users.getByEmail("b_alice@example.org").getId());
		assertNotNull(users.checkLoginCredentials("b_alice", "secret"));
		// A wrong password and an unknown name both give null rather than an exception.
		assertNull(users.checkLoginCredentials("b_alice", "wrong"));
		assertNull(users.checkLoginCredentials("b_nobody", "secret"));
		users.changePassword(alice, "newer");
		// After the change, the old password no longer logs in and the new one finds the same
		// user.
		assertNull(users.checkLoginCredentials("b_alice", "secret"));
		assertEquals(alice.getId(), users.checkLoginCredentials("b_alice", "newer").getId());
		users.delete(alice);
		assertNull(users.get("b_alice"));
	}

	@Test
	void findingUsers() throws Exception {
		// Registered out of order, so the paging checks below show the results are ordered by
		// name.
		for (String name : new String[] {"b_find3", "b_find1", "b_find2"}) {
			users.register(name, "pw");
		}
		User found = users.get("b_find2");
		found.setEmail("b_found@example.org");
		users.save(found);
		// simpleSearchCount matches the text against names and emails: "b_find" hits three names,
		// and "found@example" hits only the email set above.
		assertEquals(3, users.simpleSearchCount("b_find"));
		assertEquals(1, users.simpleSearchCount("found@example"));
		// Offset 1 with page size 1 over b_find1, b_find2, b_find3 gives b_find2.
		List page = users.simpleSearch("b_find", 1, 1);
		assertEquals(1, page.size());
		assertEquals("b_find2", ((User) page.get(0)).getName());
		UserSearchCriteria criteria = new UserSearchCriteria();
		criteria.setName("b_find");
		criteria.setEmail("found");
		assertEquals(1, users.searchCount(criteria));
		criteria.setEmail(null);
		// searchCount ignores the paging fields and still gives 3, while search starts at offset 2
		// and so returns b_find3 first.
		criteria.setFirstResult(2);
		criteria.setMaxResults(5);
		assertEquals(3, users.searchCount(criteria));
		assertEquals("b_find3", ((User) users.search(criteria).get(0)).getName());
	}

	@Test
	void messages() throws Exception {
		User reader = users.register("b_reader", "pw");
		for (String read : new String[] {"0", "1", "0"}) {
			// hasBeenRead is stored as the text "0" or "1"; two of the three rows are unread.
			sql("insert into mail_messages (user_id, mailSubject, hasBeenRead) values (?, 'b_hello', ?)", reader.getId(), read);
		}
		// getMessages gives the message count as a string.
		assertEquals("3", users.getMessages(reader));
		assertEquals(2, users.getUnreadMessageCount(reader));
	}

	@Test
	void licences() throws Exception {
		// One second in the past, so a licence added now falls inside a range that starts here.
		Date before = new Date(System.currentTimeMillis() - 1000);
		User owner = users.register("b_owner", "pw");
		Licence first = licence(owner, "b_packA", null);
		users.addLicence(first);
		// Adding the same licence name twice for one user through addLicence throws.
		assertThrows(DatabaseException.class, () -> users.addLicence(licence(owner, "b_packA", null)));
		// addLicences instead skips names the user already holds, including duplicates within the
		// list, so only b_packA and b_packB remain.
		users.addLicences(List.of(licence(owner, "b_packA", null), licence(owner, "b_packB", null), licence(owner, "b_packB", null)));
		assertEquals(List.of("b_packA", "b_packB"), licenceNames(owner));

		users.awardLoyaltyPoints(owner.getId(), 10, "b_start", null);
		users.buyLicence(owner, "b_packC", 7);
		// 10 points awarded minus a cost of 7 leaves 3, and the in-memory owner is updated too.
		assertEquals(3, owner.getLoyaltyPoints());
		// A cost of 5 with only 3 points throws; the balance stays at 3 and no b_packD licence is
		// added.
		assertThrows(DatabaseException.class, () -> users.buyLicence(owner, "b_packD", 5));
		assertEquals(3, users.getPoints(owner.getId()));
		assertEquals(List.of("b_packA", "b_packB", "b_packC"), licenceNames(owner));
		// A null user gives null rather than an empty list.
		assertNull(users.getLicences((User) null));

		List<Licence> inRange = users.getLicences(before, new Date(System.currentTimeMillis() + 1000));
		assertTrue(inRange.stream().anyMatch(licence -> licence.getId().equals(first.getId())));
		// A range that ends at before, a day long, must not include the licence added after it.
		assertTrue(((List<Licence>) users.getLicences(new Date(before.getTime() - DAY), before)).stream()
				.noneMatch(licence -> licence.getId().equals(first.getId())));

		// A start date one day ahead makes the saved licence pending.
		first.setStartDate(new Date(System.currentTimeMillis() + DAY));
		users.saveLicence(first);
		assertTrue(users.hasPendingLicences(owner));
		users.deleteLicence(first);
		assertEquals(List.of("b_packB", "b_packC"), licenceNames(owner));

		users.addLicenceGrantRevokeRecord(new LicenceGrantRevokeRecord(owner, "b_packA", false, new Date()));
		// The record has no reader in the service, so it is counted directly in the table.
		assertEquals(1, sql("select count(*) from licence_grant_revoke_records where user_id = ?", owner.getId()).intValue());
	}

	@Test
	void loyaltyPoints() throws Exception {
		Long giver = users.register("b_giver", "pw").getId();
		Long taker = users.register("b_taker", "pw").getId();
		LoyaltyPointAwardRecord award = users.awardLoyaltyPoints(giver, 10, "b_welcome", null);
		assertNotNull(award.getId());
		assertEquals(10, users.getPoints(giver));
		// A successful move returns null. Moving 7 when the giver has only 6 left returns a
		// non-null result, and both balances are left unchanged.
		assertNull(users.moveLoyaltyPoints(taker, 4, "b_gift", giver));
		assertNotNull(users.moveLoyaltyPoints(taker, 7, "b_gift", giver));
		assertEquals(6, users.getPoints(giver));
		assertEquals(4, users.getPoints(taker));
		// The history holds the award and the outgoing move as -4; the refused move adds no
		// record.
		assertEquals(List.of(10, -4), ((List<LoyaltyPointAwardRecord>) users.getLoyaltyPointAwardHistory(giver)).stream()
				.map(LoyaltyPointAwardRecord::getPoints).toList());
		// An id with no user throws rather than giving zero.
		assertThrows(DatabaseException.class, () -> users.getPoints(-1L));
	}

	@Test
	void publisherLicences() throws Exception {
		User publisher = users.register("b_publisher", "pw");
		assertNull(users.getPublisherLicence(publisher));
		users.createPublisherLicence(publisher, "b_studio", "films", new byte[] {1, 2});
		// The logo bytes passed to createPublisherLicence are stored and read back unchanged.
		assertArrayEquals(new byte[] {1, 2}, users.getPublisherLicence(publisher).getLogo());
		users.deletePublisherLicence(publisher);
		assertNull(users.getPublisherLicence(publisher));
		users.addPublisherLicence(new PublisherLicence(publisher, "b_label", null, null));
		assertEquals("b_label", users.getPublisherLicence(publisher).getName());
	}

	@Test
	void friendReferrals() throws Exception {
		User friend = users.register("b_friend", "pw");
		FriendReferral referral = new FriendReferral();
		referral.setCode("b_code1");
		users.addFriendReferral(referral);
		// No referral is found for the user until one names them as referee.
		assertNull(users.getFriendReferral(friend));
		FriendReferral found = users.getFriendReferral("b_code1");
		found.setReferee(friend);
		users.saveFriendReferral(found);
		assertEquals("b_code1", users.getFriendReferral(friend).getCode());
	}

	@Test
	void loginRecordsAndHardwareReports() throws Exception {
		Date before = new Date(System.currentTimeMillis() - 1000);
		User gamer = users.register("b_gamer", "pw");
		users.addUserLoginRecord(new UserLoginRecord(gamer, "localhost", new Date()));
		assertEquals(1, sql("select count(*) from user_login_records where user_id = ?", gamer.getId()).intValue());
		users.submitHardwareReport(gamer, "b_cpu", "b_gpu", "b_os", "b_8GB");
		List<HardwareReport> reports = users.getHardwareReports(before, new Date(System.currentTimeMillis() + 1000));
		// Reports from other users may fall in the same time range, so the one for this user is
		// picked by comparing users.
		HardwareReport report = reports.stream().filter(r -> r.getUser().equals(gamer)).findFirst().get();
		assertEquals("b_cpu b_gpu b_os b_8GB",
				String.join(" ", report.getProcessor(), report.getGraphicsCard(), report.getOperatingSystem(), report.getMemory()));
		assertTrue(((List<HardwareReport>) users.getHardwareReports(new Date(before.getTime() - DAY), before)).stream()
				.noneMatch(r -> r.getUser().equals(gamer)));
	}

	@Test
	void plans() throws Exception {
		User member = users.register("b_member", "pw");
		MembershipPlan plan = new MembershipPlan();
		// The plan's id field is set through reflection to 3, the value then expected as the
		// user's active plan.
		Field id = MembershipPlan.class.getDeclaredField("id");
		id.setAccessible(true);
		id.set(plan, 3L);
		// setActivePlan returns the number of users it updated: 1 for the member and 0 for the
		// unknown id -1.
		assertEquals(1, users.setActivePlan(member.getId(), plan));
		assertEquals(0, users.setActivePlan(-1L, plan));
		assertEquals(3, users.get(member.getId()).getActivePlan());
		// A freshly registered member is not expired; an expiry one minute in the past makes it
		// expired, and one a minute ahead clears it.
		assertFalse(users.hasExpired(member.getId()));
		users.setPlanExpires(member.getId(), new Date(System.currentTimeMillis() - 60000));
		assertTrue(users.hasExpired(member.getId()));
		users.setPlanExpires(member.getId(), new Date(System.currentTimeMillis() + 60000));
		assertFalse(users.hasExpired(member.getId()));

		ContentPack pack = new ContentPack();
		pack.setProductId("b_free");
		// hadFreeContentPack is true only once the member holds a licence named after the pack's
		// product id, and it is false for b_paid, which was bought with points.
		assertFalse(users.hadFreeContentPack(member, pack));
		users.addLicence(licence(member, "b_free", null));
		assertTrue(users.hadFreeContentPack(member, pack));
		users.awardLoyaltyPoints(member.getId(), 5, "b_start", null);
		users.buyLicence(member, "b_paid", 5);
		pack.setProductId("b_paid");
		assertFalse(users.hadFreeContentPack(member, pack));

		// With no fulfilment row for the member, getCDBox throws; after the insert it returns that
		// row.
		assertThrows(DatabaseException.class, () -> users.getCDBox(member));
		sql("insert into cd_dvd_fulfillment_holders (user_id, country, typeMailMethod) values (?, 'US', 'express')", member.getId());
		CDDVDFulfillmentHolder box = users.getCDBox(member);
		assertEquals("US express", box.getCountry() + " " + box.getTypeMailMethod());
	}
}
