/*
 * Exercises licence terms and user account rules against the system clock. daysLeft turns an
 * expiry date into a rounded count of days from now. monthOf reads the calendar month of the day
 * before expiry. The licence test compares both with Calendar arithmetic. The account test walks a
 * single User through tags, subscription expiry, preparation for the client and loyalty points.
 */
package uk.co.jalraren.msdb.domain.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;
import java.util.Date;

import org.junit.jupiter.api.Test;

class UserRulesTest {
	private static final long DAY = 24L * 3600 * 1000;

	private static long daysLeft(LicenceConditions conditions) {
		// Rounding to the nearest day means the few milliseconds between creating the terms and
		// this call do not change the count.
		return Math.round((conditions.getExpiryDate().getTime() - System.currentTimeMillis()) / (double) DAY);
	}

	@Test
	void licenceTermsExpireAndCombine() {
		// A term from createDay(2) is expected to leave three days on the clock.
		assertEquals(3, daysLeft(LicenceConditions.createDay(2)));
		Calendar inAMonth = Calendar.getInstance();
		// The calendar is first moved three months ahead for the quarter check, then back two
		// months, to one month ahead, for the month check.
		inAMonth.add(Calendar.MONTH, 3);
		assertEquals(inAMonth.get(Calendar.MONTH), monthOf(LicenceConditions.createQuarter(1)));
		inAMonth.add(Calendar.MONTH, -2);
		assertEquals(inAMonth.get(Calendar.MONTH), monthOf(LicenceConditions.createMonth(1)));
		assertTrue(daysLeft(LicenceConditions.createYear(1)) >= 366);

		LicenceConditions expired = new LicenceConditions(new Date(System.currentTimeMillis() - 2 * DAY));
		assertTrue(expired.hasExpired());
		assertEquals("Expired", expired.toString());
		LicenceConditions active = LicenceConditions.createDay(2);
		assertTrue(active.isActive());
		// With the flag set, a term counts as active only once its start date has passed, and none
		// is set yet.
		assertFalse(active.isActive(true));
		active.setStartDate(new Date(System.currentTimeMillis() - DAY));
		assertTrue(active.isActive(true));
		assertEquals("3+ days", active.toString());

		// Combining terms from createDay(1) and createDay(2) is expected to leave six days.
		// Combining an expired term with createDay(1) is expected to leave three.
		assertEquals(6, daysLeft(LicenceConditions.combine(LicenceConditions.createDay(1), LicenceConditions.createDay(2))));
		assertEquals(3, daysLeft(LicenceConditions.combine(expired, LicenceConditions.createDay(1))));
	}

	private static int monthOf(LicenceConditions conditions) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date(conditions.getExpiryDate().getTime() - DAY));
		return cal.get(Calendar.MONTH);
	}

	@Test
	void accountRules() {
		User user = new User();
		user.addSystemTag("beta");
		user.addSystemTag("staff");
		// Adding the same tag twice must leave a single copy, since removing it below leaves only
		// the staff tag.
		user.addSystemTag("beta");
		assertTrue(user.isSystemTagged("staff"));
		user.removeSystemTag("beta");
		assertEquals("staff", user.getSystemTags());
		assertFalse(user.isSystemTagged("beta"));

		assertFalse(user.isSubscriber());
		user.setActivePlan(7);
		// Half a day past expiry still counts as subscribed; two days past does not.
		user.setExpiresDate(new Date(System.currentTimeMillis() - DAY / 2));
		assertTrue(user.isSubscriber());
		user.setExpiresDate(new Date(System.currentTimeMillis() - 2 * DAY));
		assertFalse(user.isSubscriber());

		user.setPasswordDigest("secret");
		// Preparing the user for the client replaces the stored digest with a placeholder.
		user.initForClient();
		assertEquals("dummy", user.getPasswordDigest());
		assertTrue(user.isTrial());
		assertFalse(user.isKeepLogin());

		// A negative balance is stored as zero.
		user.setLoyaltyPoints(-5);
		assertEquals(0, user.getLoyaltyPoints());
	}
}
