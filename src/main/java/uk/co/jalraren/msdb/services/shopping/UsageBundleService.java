/*
 * Contract for usage bundle data, with the same set of operations MembershipPlanService has for
 * plans. It covers lookup by id or code, free-membership and subscription records, reminder and
 * cancellation queries, exclusion by codes, lifecycle queries, create and save, and active
 * bundles. All methods throw DatabaseException, and create also throws ValidationException.
 */
package uk.co.jalraren.msdb.services.shopping;

import java.util.Date;
import java.util.List;

import uk.co.jalraren.msdb.domain.contentpack.UsageBundle;
import uk.co.jalraren.msdb.domain.shopping.freeMembership;
import uk.co.jalraren.msdb.domain.shopping.subscriptionsRecord;
import uk.co.jalraren.msdb.exceptions.DatabaseException;
import uk.co.jalraren.msdb.exceptions.ValidationException;

public interface UsageBundleService {
	UsageBundle get(Long id) throws DatabaseException;
	UsageBundle get(String code) throws DatabaseException;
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
    UsageBundle create(UsageBundle m) throws ValidationException, DatabaseException;
    void save(UsageBundle mp) throws DatabaseException;
    List getAllActive() throws DatabaseException;
}
