package uk.co.jalraren.msdb.services.user.remote;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

import org.hibernate.Session;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import uk.co.jalraren.msdb.domain.contentpack.ContentPack;
import uk.co.jalraren.msdb.domain.user.FriendReferral;
import uk.co.jalraren.msdb.domain.user.HardwareReport;
import uk.co.jalraren.msdb.domain.user.Licence;
import uk.co.jalraren.msdb.domain.user.LicenceGrantRevokeRecord;
import uk.co.jalraren.msdb.domain.user.LoyaltyPointAwardRecord;
import uk.co.jalraren.msdb.domain.user.MailMessage;
import uk.co.jalraren.msdb.domain.user.PublisherLicence;
import uk.co.jalraren.msdb.domain.user.User;
import uk.co.jalraren.msdb.domain.user.UserLoginRecord;
import uk.co.jalraren.msdb.exceptions.DatabaseException;
import uk.co.jalraren.msdb.services.user.NameAlreadyRegisteredException;
import uk.co.jalraren.msdb.services.user.UserSearchCriteria;
import uk.co.jalraren.msdb.services.user.UserService;
import uk.co.jalraren.msdb.services.user.UserServiceFactory;
import uk.co.jalraren.msdb.stubs.StandInServer;
import uk.co.jalraren.msdb.utility.HibernateSessionFactoryManager;

class UserServiceRemoteTest {
	/**
	 * Name of the system property the remote service reads to find its servlet address.
	 */
	private static final String URL = "user.service.remote.servletUrl";
	/**
	 * An IN clause picking the ids of "f_" users; the backslash makes the underscore literal in
	 * LIKE.
	 */
	private static final String F_USERS = " in (select id from users where name like 'f\\_%')";
	/**
	 * Shared by every test and stopped once after all of them; its port and public key are read by
	 * the tests.
	 */
	private static StandInServer server;
	private final UserService remote = new UserServiceRemote();

	@BeforeAll
	static void startServer() throws Exception {
		// Port 0 lets the server take any free port, which is then written into the servlet
		// address.
		server = new StandInServer(0);
		System.setProperty(URL, "http://localhost:" + server.getPort() + "/MSDB/UserServiceRemoteServlet");
	}

	@AfterAll
	static void stopServer() {
		// The property is cleared before the server stops, so no later class reaches this address.
		System.clearProperty(URL);
		server.stop();
	}

	/** Runs the work in a transaction of a session of its own. */
	private static <T> T inSession(Function<Session, T> work) {
		// Each call opens and closes its own session and commits, so rows it writes can be seen by
		// the server.
		try (Session session = HibernateSessionFactoryManager.getSessionFactory("hibernate.cfg.xml.LOCAL").openSession()) {
			session.beginTransaction();
			T result = work.apply(session);
			session.getTransaction().commit();
			return result;
		}
	}

	private static int count(String table, User user) {
		// Counts a user's rows in a table that the remote service cannot read back.
		return inSession(s -> ((Number) s.createNativeQuery("select count(*) from " + table + " where user_id = ?")
				.setParameter(1, user.getId()).uniqueResult()).intValue());
	}

	@BeforeEach
	void clearPartFRows() {
		inSession(s -> {
			for (String table : new String[] {"licences", "publisher_licences", "user_login_records", "licence_grant_revoke_records",
					"hardware_reports", "mail_messages"}) {
				s.createNativeQuery("delete from " + table + " where user_id" + F_USERS).executeUpdate();
			}
			// Movies directed by "f_" users are removed too, before the users themselves.
			s.createNativeQuery("delete from movies where director_id" + F_USERS).executeUpdate();
			s.createNativeQuery("delete from loyalty_point_award_records where userId" + F_USERS).executeUpdate();
			s.createNativeQuery("delete from friend_referrals where code like 'f\\_%' or referee_id" + F_USERS).executeUpdate();
			// Users go last, after every row that names them; the row count is returned only
			// because inSession needs a result.
			return s.createNativeQuery("delete from users where name like 'f\\_%'").executeUpdate();
		});
	}

	@Test
	void accounts() throws Exception {
		User alice = remote.register("f_alice", "pw");
		assertThrows(NameAlreadyRegisteredException.class, () -> remote.register("f_alice", "other"));
		assertEquals(alice.getId(), remote.get("f_alice").getId());
		// email is a transient field: it is stored on the server's side, and alice crosses without it
		UserService local = UserServiceFactory.getInstance().getService();
		User stored = local.get(alice.getId());
		stored.setEmail("f_alice@example.test");
		local.save(stored);
		// The tag is added on the client's copy, so this checks that remote save carries system
		// tags to the server.
		alice.addSystemTag("f_tag");
		remote.save(alice);
		assertTrue(remote.get(alice.getId()).isSystemTagged("f_tag"));
		// The email saved locally is found by the server, which shows both sides share one
		// database.
		assertEquals("f_alice", remote.getByEmail("f_alice@example.test").getName());
		remote.delete(alice);
		assertNull(remote.get("f_alice"));
	}

	@Test
	void signedLoginAndPasswordChange() throws Exception {
		User bob = remote.register("f_bob", "old");
		User login = remote.checkLoginCredentials("f_bob", "old");
		assertEquals(bob.getId(), login.getId());
		// The login result carries an XML form of the user together with a signature over it.
		assertTrue(login.getSignedObjectXML().contains("<name>f_bob</name>"));
		Signature signature = Signature.getInstance("SHA256withRSA");
		signature.initVerify(server.getPublicKey());
		signature.update(login.getSignedObjectXML().getBytes(StandardCharsets.UTF_8));
		assertTrue(signature.verify(login.getSignedObjectSig()));
		assertNull(remote.checkLoginCredentials("f_bob", "wrong"));

		// The user returned by login is passed back to change the password, and the new one then
		// logs in.
		remote.changePassword(login, "new");
		assertNotNull(remote.checkLoginCredentials("f_bob", "new"));
	}

	@Test
	void messages() throws Exception {
		User reader = remote.register("f_reader", "pw");
		for (String read : new String[] {"0", "1"}) {
			MailMessage message = new MailMessage();
			message.setUser(reader);
			message.setHasBeenRead(read);
			// Messages are saved through Hibernate directly; each save runs in its own committed
			// session.
			inSession(s -> s.save(message));
		}
		// getMessages gives the count as a string; one of the two messages is unread.
		assertEquals("2", remote.getMessages(reader));
		assertEquals(1, remote.getUnreadMessageCount(reader));
	}

	@Test
	void search() throws Exception {
		remote.register("f_find", "pw");
		assertEquals(1, remote.simpleSearchCount("f_find"));
		// simpleSearch takes an offset and a page size, here the first result only.
		assertEquals("f_find", ((User) remote.simpleSearch("f_find", 0, 1).get(0)).getName());
		UserSearchCriteria criteria = new UserSearchCriteria();
		criteria.setName("f_find");
		assertEquals(1, remote.searchCount(criteria));
		assertEquals(List.of("f_find"), ((List<User>) remote.search(criteria)).stream().map(User::getName).toList());
	}

	private static Licence licence(User user, String name) {
		Licence licence = new Licence();
		licence.setUser(user);
		licence.setName(name);
		return licence;
	}

	@Test
	void licences() throws Exception {
		Date before = new Date(System.currentTimeMillis() - 1000);
		User owner = remote.register("f_owner", "pw");
		remote.addLicence(licence(owner, "f_packA"));
		remote.addLicences(List.of(licence(owner, "f_packB")));
		remote.awardLoyaltyPoints(owner.getId(), 5, "f_start", null);
		// The 5 awarded points exactly cover the cost of 5, so the purchase goes through.
		remote.buyLicence(owner, "f_packC", 5);
		List<Licence> licences = remote.getLicences(owner);
		assertEquals(List.of("f_packA", "f_packB", "f_packC"), licences.stream().map(Licence::getName).sorted().toList());
		// Licences from other users may fall in the range, so only the owner's are counted.
		assertEquals(3, ((List<Licence>) remote.getLicences(before, new Date(System.currentTimeMillis() + 1000))).stream()
				.filter(l -> l.getUser().equals(owner)).count());

		Licence first = licences.get(0);
		Date start = new Date(System.currentTimeMillis() + 86400000L);
		first.setStartDate(start);
		remote.saveLicence(first);
		// The third argument is a delta, so the stored start may differ from the one sent by up to
		// 1000 ms.
		assertEquals(start.getTime(), ((Licence) remote.getLicences(owner).stream()
				.filter(l -> ((Licence) l).getId().equals(first.getId())).findFirst().get()).getStartDate().getTime(), 1000);
		remote.deleteLicence(first);
		// Three licences less the deleted one leaves two.
		assertEquals(2, remote.getLicences(owner).size());

		remote.addLicenceGrantRevokeRecord(new LicenceGrantRevokeRecord(owner, "f_packB", false, new Date()));
		assertEquals(1, count("licence_grant_revoke_records", owner));
	}

	@Test
	void loyaltyPoints() throws Exception {
		Long giver = remote.register("f_giver", "pw").getId();
		Long taker = remote.register("f_taker", "pw").getId();
		assertNotNull(remote.awardLoyaltyPoints(giver, 10, "f_welcome", null).getId());
		// A successful move returns null, as with the local service.
		assertNull(remote.moveLoyaltyPoints(taker, 4, "f_gift", giver));
		assertEquals(4, remote.getPoints(taker));
		assertEquals(List.of(10, -4), ((List<LoyaltyPointAwardRecord>) remote.getLoyaltyPointAwardHistory(giver)).stream()
				.map(LoyaltyPointAwardRecord::getPoints).toList());
	}

	@Test
	void publisherLicences() throws Exception {
		User publisher = remote.register("f_publisher", "pw");
		remote.createPublisherLicence(publisher, "f_studio", "films", new byte[] {1, 2});
		assertArrayEquals(new byte[] {1, 2}, remote.getPublisherLicence(publisher).getLogo());
		remote.deletePublisherLicence(publisher);
		assertNull(remote.getPublisherLicence(publisher));
		remote.addPublisherLicence(new PublisherLicence(publisher, "f_label", null, null));
		assertEquals("f_label", remote.getPublisherLicence(publisher).getName());
	}

	@Test
	void friendReferrals() throws Exception {
		User friend = remote.register("f_friend", "pw");
		FriendReferral referral = new FriendReferral();
		referral.setCode("f_code");
		remote.addFriendReferral(referral);
		FriendReferral found = remote.getFriendReferral("f_code");
		found.setReferee(friend);
		remote.saveFriendReferral(found);
		assertEquals("f_code", remote.getFriendReferral(friend).getCode());
	}

	@Test
	void loginRecordsAndHardwareReports() throws Exception {
		Date before = new Date(System.currentTimeMillis() - 1000);
		User gamer = remote.register("f_gamer", "pw");
		remote.addUserLoginRecord(new UserLoginRecord(gamer, "localhost", new Date()));
		assertEquals(1, count("user_login_records", gamer));
		remote.submitHardwareReport(gamer, "f_cpu", "f_gpu", "f_os", "f_8GB");
		HardwareReport report = ((List<HardwareReport>) remote.getHardwareReports(before, new Date(System.currentTimeMillis() + 1000)))
				.stream().filter(r -> r.getUser().equals(gamer)).findFirst().get();
		assertEquals("f_cpu f_gpu f_os f_8GB",
				String.join(" ", report.getProcessor(), report.getGraphicsCard(), report.getOperatingSystem(), report.getMemory()));
	}

	@Test
	void plansAndFreePacks() throws Exception {
		User member = remote.register("f_member", "pw");
		// The expiry is set through the local service to the epoch, so the remote check must see
		// the plan as expired.
		UserServiceFactory.getInstance().getService().setPlanExpires(member.getId(), new Date(0));
		assertTrue(remote.hasExpired(member.getId()));

		ContentPack pack = new ContentPack();
		pack.setProductId("f_free");
		remote.addLicence(licence(member, "f_free"));
		assertTrue(remote.hadFreeContentPack(member, pack));
	}

	@Test
	void unreachableServerGivesDatabaseException() throws Exception {
		int closedPort;
		// Binding to port 0 finds a free port; closing the socket leaves that port with nothing
		// listening.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		System.setProperty(URL, "http://localhost:" + closedPort + "/MSDB/UserServiceRemoteServlet");
		try {
			// A failed connection is expected to surface as DatabaseException.
			assertThrows(DatabaseException.class, () -> remote.get("f_nobody"));
		} finally {
			System.setProperty(URL, "http://localhost:" + server.getPort() + "/MSDB/UserServiceRemoteServlet");
		}
	}
}
