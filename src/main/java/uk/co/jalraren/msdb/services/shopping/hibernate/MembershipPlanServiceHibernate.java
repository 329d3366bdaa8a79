package uk.co.jalraren.msdb.services.shopping.hibernate;

import uk.co.jalraren.msdb.domain.shopping.MembershipPlan;
import uk.co.jalraren.msdb.domain.shopping.subscriptionsRecord;
import uk.co.jalraren.msdb.domain.user.User;
import uk.co.jalraren.msdb.exceptions.DatabaseException;
import uk.co.jalraren.msdb.services.shopping.MembershipPlanService;

/**
 * MembershipPlanService on Hibernate.
 */
public class MembershipPlanServiceHibernate extends PlanServiceHibernate<MembershipPlan> implements MembershipPlanService {
	public MembershipPlanServiceHibernate() {
		super(MembershipPlan.class);
	}

	/**
	 * Whether any of the user's subscription records is of a trial plan.
	 */
	public boolean hasHadTrial(User user) throws DatabaseException {
		for (Object sr : getSubscriptionRecord(user.getId())) {
			if (MembershipPlan.isTrial(((subscriptionsRecord) sr).getSubType())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether the user has been given a free membership.
	 */
	public boolean hasHadFreeTrial(User user) throws DatabaseException {
		return getFree(user.getId()) != null;
	}
}
