/*
 * Gives UsageBundle plans the shared lookups and stores of PlanServiceHibernate, adding no methods
 * of its own.
 */
package uk.co.jalraren.msdb.services.shopping.hibernate;

import uk.co.jalraren.msdb.domain.contentpack.UsageBundle;
import uk.co.jalraren.msdb.services.shopping.UsageBundleService;

/**
 * UsageBundleService on Hibernate.
 */
public class UsageBundleServiceHibernate extends PlanServiceHibernate<UsageBundle> implements UsageBundleService {
	public UsageBundleServiceHibernate() {
		super(UsageBundle.class);
	}
}
