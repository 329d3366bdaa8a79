package uk.co.jalraren.msdb.services.shopping.hibernate;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.hibernate.criterion.Restrictions;

import uk.co.jalraren.msdb.domain.shopping.freeMembership;
import uk.co.jalraren.msdb.domain.shopping.subscriptionsRecord;
import uk.co.jalraren.msdb.exceptions.DatabaseException;
import uk.co.jalraren.msdb.exceptions.ValidationException;

/**
 * What the membership plan and usage bundle services share: plans of one class found by id or by
 * name (their code), and the users' free memberships and subscription records.
 */
abstract class PlanServiceHibernate<T> extends ShoppingHibernate {
	private final Class<T> planClass;

	PlanServiceHibernate(Class<T> planClass) {
		this.planClass = planClass;
	}

	public T get(Long id) throws DatabaseException {
		return first(planClass, Restrictions.eq("id", id));
	}

	/**
	 * The plan whose name is the code.
	 */
	public T get(String code) throws DatabaseException {
		return first(planClass, Restrictions.eq("name", code));
	}

	public T create(T plan) throws ValidationException, DatabaseException {
		store(plan);
		return plan;
	}

	public void save(T plan) throws DatabaseException {
		store(plan);
	}

	public List getAllActive() throws DatabaseException {
		return list(planClass, Restrictions.eq("active", true));
	}

	/**
	 * Every plan whose name is none of the codes.
	 */
	public List getAllExcluding(List codes) throws DatabaseException {
		return codes.isEmpty() ? list(planClass) : list(planClass, Restrictions.not(Restrictions.in("name", codes)));
	}

	public freeMembership getFree(Long userId) throws DatabaseException {
		return first(freeMembership.class, Restrictions.eq("userId", userId));
	}

	public void saveFree(freeMembership fm) throws DatabaseException {
		store(fm);
	}

	public void saveSubscriptionRecord(subscriptionsRecord sr) throws DatabaseException {
		store(sr);
	}

	public List getSubscriptionRecord(Long userId) throws DatabaseException {
		return list(subscriptionsRecord.class, Restrictions.eq("userID", userId));
	}

	/**
	 * The user's records of the same subscription type as sr.
	 */
	public List getSubscriptionRecords(Long userId, subscriptionsRecord sr) throws DatabaseException {
		return list(subscriptionsRecord.class, Restrictions.eq("userID", userId), Restrictions.eq("subType", sr.getSubType()));
	}

	/**
	 * The records whose active status is the given one.
	 */
	public List getSubscriptionRecords(int status) throws DatabaseException {
		return list(subscriptionsRecord.class, Restrictions.eq("active", status));
	}

	/**
	 * The records not cancelled and not yet reminded that were created at least days days before now.
	 */
	public List getSubscriptioReminderRecords(int days, Date now) throws DatabaseException {
		return list(subscriptionsRecord.class, Restrictions.isNull("canceled"), Restrictions.isNull("reminderSent"),
				Restrictions.le("created", before(now, Calendar.DATE, days)));
	}

	/**
	 * The records cancelled in the last months months.
	 */
	public List getCancelledStats(int months) throws DatabaseException {
		Date now = new Date();
		return list(subscriptionsRecord.class, Restrictions.between("canceled", before(now, Calendar.MONTH, months), now));
	}

	/**
	 * Every cancelled record.
	 */
	public List getCancelledStats() throws DatabaseException {
		return list(subscriptionsRecord.class, Restrictions.lt("canceled", new Date()));
	}

	/**
	 * The records created cycle whole days ago, so of age cycle.
	 */
	public List getSubsLifeCycle(int cycle) throws DatabaseException {
		Date now = new Date();
		return list(subscriptionsRecord.class, Restrictions.gt("created", before(now, Calendar.DATE, cycle + 1)),
				Restrictions.le("created", before(now, Calendar.DATE, cycle)));
	}

	private static Date before(Date date, int field, int amount) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(field, -amount);
		return calendar.getTime();
	}
}
