/*
 * Contract for membership plan data. It covers looking up plans by id or code, free-membership and
 * subscription records per user, records by status, and reminder records for a day count against a
 * given reference date. It also covers cancellation statistics with or without a month count,
 * plans excluding a list of codes, lifecycle queries, creating or saving a plan, and listing
 * active plans. All methods throw DatabaseException, and create also throws ValidationException.
 */
package uk.co.jalraren.msdb.services.shopping;

import java.util.Date;
import java.util.List;

import uk.co.jalraren.msdb.domain.shopping.MembershipPlan;
import uk.co.jalraren.msdb.domain.shopping.freeMembership;
import uk.co.jalraren.msdb.domain.shopping.subscriptionsRecord;
import uk.co.jalraren.msdb.exceptions.DatabaseException;
import uk.co.jalraren.msdb.exceptions.ValidationException;

public interface MembershipPlanService {
	MembershipPlan get(Long id) throws DatabaseException;
	MembershipPlan get(String code) throws DatabaseException;
	freeMembership getFree(Long userId) throws DatabaseException;
	void saveFree(freeMembership fm) throws DatabaseException;
    void saveSubscriptionRecord(subscriptionsRecord sr) throws DatabaseException;
    List getSubscriptionRecord(Long userId) throws DatabaseException;
    List getSubscriptionRecords(Long userId, subscriptionsRecord sr) throws DatabaseException;
    List getSubscriptionRecords(int status) throws DatabaseException;
    List getSubscriptioReminderRecords(int days, Date now) throws DatabaseException;
    List getCancelledStats(int months) throws DatabaseException;
    List getCancelledStats() throws DatabaseException;
    List getAllExcluding(List codes) throws DatabaseException;
    List getSubsLifeCycle(int cycle) throws DatabaseException;
    MembershipPlan create(MembershipPlan m) throws ValidationException, DatabaseException;
    void save(MembershipPlan mp) throws DatabaseException;
    List getAllActive() throws DatabaseException;
}
