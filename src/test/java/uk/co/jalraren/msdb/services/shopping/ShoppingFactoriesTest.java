/*
 * Checks that each shopping service factory returns its Hibernate implementation by default. It
 * also checks that each throws FactoryException when its system property names a class that is not
 * that service.
 */
package uk.co.jalraren.msdb.services.shopping;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import uk.co.jalraren.msdb.exceptions.FactoryException;
import uk.co.jalraren.msdb.services.shopping.hibernate.*;

class ShoppingFactoriesTest {

	@Test
	void eachFactoryHandsOutItsServiceAndRefusesAClassThatIsNotOne() throws Throwable {
		// Keys are the system property names the factories consult; each value runs that factory's
		// default check.
		Map<String, Executable> factories = Map.of(
				"shopping.service", () -> assertInstanceOf(ShoppingServiceHibernate.class, ShoppingServiceFactory.getInstance().getService()),
				"shoppingbasket.service", () -> assertInstanceOf(ShoppingBasketServiceHibernate.class, ShoppingBasketServiceFactory.getInstance().getService()),
				"membershipplan.service", () -> assertInstanceOf(MembershipPlanServiceHibernate.class, MembershipPlanServiceFactory.getInstance().getService()),
				"usagebundle.service", () -> assertInstanceOf(UsageBundleServiceHibernate.class, UsageBundleServiceFactory.getInstance().getService()),
				"voucher.service", () -> assertInstanceOf(VoucherServiceHibernate.class, VoucherServiceFactory.getInstance().getService()),
				"googleReference.service", () -> assertInstanceOf(GoogleReferenceServiceHibernate.class, GoogleReferenceServiceFactory.getInstance().getService()),
				"payment.service", () -> assertInstanceOf(PaymentHandlingServiceHibernate.class, PaymentServiceFactory.getInstance().getService()));
		for (Map.Entry<String, Executable> factory : factories.entrySet()) {
			factory.getValue().execute();
			// java.lang.String is a loadable class that implements none of these services. The
			// factory has already handed out a service above, so the test expects the property to
			// be read again on this later call.
			System.setProperty(factory.getKey(), "java.lang.String");
			try {
				assertThrows(FactoryException.class, factory.getValue(), factory.getKey());
			} finally {
				// Clearing the property in finally restores the default for the next entry and for
				// later tests, even when the assertion fails.
				System.clearProperty(factory.getKey());
			}
		}
	}
}
