/*
 * Exercises CliphouseUtils against the databases named in ApplicationProperties, with the sql
 * helper doing direct JDBC setup and checks beside the class under test. Every row a test creates
 * belongs to a username or country name starting with d_, and clear removes those rows before each
 * test, so the tests can rerun on a shared database. member calls five create methods in order to
 * build a full member, and the member, friend, mail and pool tests start from it. The mail test
 * also runs an in-process GreenMail SMTP server and reads back what was sent to it.
 */
package uk.co.jalraren.msdb.utility;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Constructor;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import uk.co.jalraren.msdb.domain.Country;
import uk.co.jalraren.msdb.domain.user.Friend;
import uk.co.jalraren.msdb.domain.user.User;
import uk.co.jalraren.msdb.exceptions.DatabaseException;

class CliphouseUtilsTest {
	private final CliphouseUtils utils = CliphouseUtils.getInstance();

	/** Runs one statement on the cliphouse database; a query gives its first value. */
	private static Object sql(String sql, Object... args) throws SQLException {
		// A fresh connection is opened per call, outside CliphouseUtils and its pool, so the
		// checks do not go through the code under test.
		try (Connection connection = DriverManager.getConnection(ApplicationProperties.getProperty("cliphouse.database.url"),
				ApplicationProperties.getProperty("cliphouse.database.user"), ApplicationProperties.getProperty("cliphouse.database.password"));
				PreparedStatement statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) {
				statement.setObject(i + 1, args[i]);
			}
			// execute gives false for an update or delete, and then its affected-row count is
			// returned instead, as an Integer.
			if (!statement.execute()) {
				return statement.getUpdateCount();
			}
			ResultSet resultSet = statement.getResultSet();
			// Only the first column of the first row is read; a query with no rows gives null.
			return resultSet.next() ? resultSet.getObject(1) : null;
		}
	}

	@BeforeEach
	void clear() throws SQLException {
		// Dependent tables come first and members last, because each delete finds its rows through
		// the join to members; deleting members first would leave the other rows unmatched.
		for (String table : new String[] { "profiles", "network", "channels", "members_settings", "mailbox", "members" }) {
			// In SQL the pattern d\_% escapes the underscore, so only names starting with the
			// literal d_ match, not a d followed by any one character.
			sql("DELETE t FROM " + table + " t JOIN members m ON m.mem_id = t.mem_id WHERE m.username LIKE 'd\\_%'");
		}
		sql("DELETE FROM geo_countries WHERE name LIKE 'd\\_%'");
		sql("DELETE FROM ipboard.members WHERE name LIKE 'd\\_%'");
	}

	/**
	 * Creates the member, then the rows keyed by its id that members() counts in four tables, and
	 * returns that id.
	 */
	private int member(String username) throws DatabaseException {
		int id = utils.createMember(username, "pw", username + "@example.test", "F" + username, "L" + username);
		utils.createChannels(id, username + "'s channel", "blue");
		utils.createMembersSettings(id);
		utils.createMembersProfiles(id);
		utils.createMembersNetwork(id);
		return id;
	}

	@Test
	void members() throws Exception {
		int id = member("d_ann");
		// Each of the four tables must hold exactly one row for the new member, so a create method
		// that inserted twice or not at all fails here.
		for (String table : new String[] { "channels", "members_settings", "profiles", "network" }) {
			assertEquals(1, ((Number) sql("SELECT COUNT(*) FROM " + table + " WHERE mem_id = ?", id)).intValue(), table);
		}
		assertEquals(id, utils.getMemberId("d_ann"));
		// An unknown username gives -1 for the id, two empty strings for the name and null for the
		// email, rather than an exception.
		assertEquals(-1, utils.getMemberId("d_nobody"));
		assertArrayEquals(new String[] { "Fd_ann", "Ld_ann" }, utils.getMemberName("d_ann"));
		assertArrayEquals(new String[] { "", "" }, utils.getMemberName("d_nobody"));
		assertEquals("d_ann@example.test", utils.getMemberEmail("d_ann"));
		assertNull(utils.getMemberEmail("d_nobody"));

		sql("INSERT INTO geo_countries (name, code, vat_rate, currency) VALUES ('d_Land', 'DQ', 0.2, 'GBP')");
		// A member with no country set gives null; setMemberCountry links by country code, while
		// the lookup returns the whole country.
		assertNull(utils.getMemberCountry("d_ann"));
		utils.setMemberCountry("d_ann", "DQ");
		assertEquals("d_Land", utils.getMemberCountry("d_ann").getName());

		sql("UPDATE profiles SET joined = ? WHERE mem_id = ?", 1766034000, id); // 2025-12-18 05:00 UTC
		assertEquals("2025-12-18", utils.getRegisteredDate(user("d_ann")).toString());
		assertNull(utils.getBirthDate(user("d_ann")));
		// 365 * 86400 is one year of seconds after the epoch, so a correct conversion lands on the
		// first day of the following year.
		sql("UPDATE profiles SET birthdate = 365 * 86400 WHERE mem_id = ?", id);
		assertEquals("1971-01-01", utils.getBirthDate(user("d_ann")).toString());

		// After deleteMember the id lookup falls back to -1; the forum account lives in the
		// separate ipboard schema and needs deleteForumMember.
		utils.deleteMember("d_ann");
		assertEquals(-1, utils.getMemberId("d_ann"));
		sql("INSERT INTO ipboard.members (name) VALUES ('d_ann')");
		utils.deleteForumMember("d_ann");
		assertEquals(0, ((Number) sql("SELECT COUNT(*) FROM ipboard.members WHERE name = 'd_ann'")).intValue());
	}

	private static User user(String name) {
		User user = new User();
		user.setName(name);
		return user;
	}

	@Test
	void countries() throws Exception {
		sql("INSERT INTO geo_countries (name, code, vat_rate, currency) VALUES ('d_Land', 'DQ', 0.2, 'GBP')");
		// con_id is generated on insert, so it is read back to test lookup by id.
		int id = ((Number) sql("SELECT con_id FROM geo_countries WHERE name = 'd_Land'")).intValue();
		assertTrue(utils.getCountries().stream().anyMatch(c -> "d_Land".equals(((Country) c).getName())));
		assertEquals("d_Land", utils.getCountryByID(id).getName());
		assertEquals("d_Land", utils.getCountryByCode("DQ").getName());
		assertEquals(id, utils.getCountryByName("d_Land").getId().intValue());
		assertNull(utils.getCountryByName("d_Nowhere"));
	}

	@Test
	void friendsWithIdRanges() throws Exception {
		member("d_ann");
		int first = member("d_f1");
		member("d_f2");
		int last = member("d_f3");
		assertTrue(utils.getFriends("d_ann").isEmpty());
		// Builds a list such as ,11|12-13, for ids 11 to 13: one id, then a range that getFriends
		// must expand to both members; this relies on the three friend ids being allotted
		// consecutively.
		sql("UPDATE network SET friends = ? WHERE mem_id = ?", "," + first + "|" + (first + 1) + "-" + last + ",", utils.getMemberId("d_ann"));
		List<String> names = new ArrayList<String>();
		for (Object friend : utils.getFriends("d_ann")) {
			names.add(((Friend) friend).getName());
		}
		// The order of getFriends is not checked, so the names are sorted before comparing.
		names.sort(null);
		assertEquals(List.of("d_f1", "d_f2", "d_f3"), names);
	}

	@Test
	void mailStoredAndSent() throws Exception {
		GreenMail greenMail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		greenMail.start();
		try {
			// The mail code is pointed at GreenMail's chosen port through this system property,
			// which finally clears along with stopping the server.
			System.setProperty("email.smtp.port", String.valueOf(greenMail.getSmtp().getPort()));
			int id = member("d_ann");
			member("d_bob");
			assertEquals(0, utils.getUnreadMailMessageCount("d_ann"));
			utils.insertDonationMessage("d_ann", "d_bob", "<thanks> & more");
			utils.sendSubsReminder("d_ann", "trial");
			utils.sendWelcomeMessage("d_ann", "d_secret");
			// Each of the three calls stores one unread mailbox message, counted alike by username
			// and by id; an unknown name counts 0.
			assertEquals(3, utils.getUnreadMailMessageCount("d_ann"));
			assertEquals(3, utils.getUnreadMailMessageCount(id));
			assertEquals(0, utils.getUnreadMailMessageCount("d_nobody"));

			MimeMessage[] mails = greenMail.getReceivedMessages();
			assertEquals(3, mails.length);
			// Per mail, in send order: text expected in the first body part, then text expected in
			// the second part and the stored mailbox row, where the donation text appears
			// HTML-escaped.
			String[][] expected = { { "<thanks> & more", "&lt;thanks&gt; &amp; more" }, { "free trial", "free trial" }, { "Username: d_ann", "Username: d_ann" } };
			for (int i = 0; i < 3; i++) {
				assertEquals("d_ann@example.test", mails[i].getAllRecipients()[0].toString());
				MimeMultipart parts = (MimeMultipart) mails[i].getContent();
				assertTrue(parts.getBodyPart(0).getContent().toString().contains(expected[i][0]));
				assertTrue(parts.getBodyPart(1).getContent().toString().contains(expected[i][1]));
				// LIMIT i, 1 takes the i-th stored message by id, pairing mailbox rows with mails
				// in the order they were sent.
				assertTrue(((String) sql("SELECT message FROM mailbox WHERE mem_id = ? ORDER BY id LIMIT ?, 1", id, i)).contains(expected[i][1]));
				// The welcome message must not carry the password passed to it, in either part.
				assertFalse(parts.getBodyPart(0).getContent().toString().contains("d_secret"));
				assertFalse(parts.getBodyPart(1).getContent().toString().contains("d_secret"));
			}
			// A recipient with no member row makes each sender throw DatabaseException; the count
			// after checks that the password never reached any mailbox message.
			assertThrows(DatabaseException.class, () -> utils.insertDonationMessage("d_nobody", "d_bob", "hi"));
			assertThrows(DatabaseException.class, () -> utils.sendSubsReminder("d_nobody", "trial"));
			assertThrows(DatabaseException.class, () -> utils.sendWelcomeMessage("d_nobody", "pw"));
			assertEquals(0, ((Number) sql("SELECT COUNT(*) FROM mailbox WHERE message LIKE '%d\\_secret%'")).intValue());
		} finally {
			System.clearProperty("email.smtp.port");
			greenMail.stop();
		}
	}

	@Test
	void pooledQueryUntilHalted() throws Exception {
		// The constructor is private, so reflection gives a second instance whose pool can be
		// halted without touching the shared singleton.
		Constructor<CliphouseUtils> constructor = CliphouseUtils.class.getDeclaredConstructor();
		constructor.setAccessible(true);
		CliphouseUtils pool = constructor.newInstance();
		member("d_ann");
		// Each ResultSet is left open, so the last query still has to get a connection after 20
		// have been used.
		for (int i = 0; i <= 20; i++) { // one more than the pool's 20 connections
			ResultSet resultSet = pool.query("SELECT email FROM members WHERE username = 'd_ann'");
			assertTrue(resultSet.next());
			assertEquals("d_ann@example.test", resultSet.getString(1));
		}
		// After halt, any query fails with DatabaseException.
		pool.halt();
		assertThrows(DatabaseException.class, () -> pool.query("SELECT 1"));
	}
}
