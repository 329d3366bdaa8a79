package uk.co.jalraren.msdb.services.shopping.hibernate;

import uk.co.jalraren.msdb.services.ServiceHibernate;
import uk.co.jalraren.msdb.services.payment.PaymentHandlingService;

/**
 * PaymentHandlingService on Hibernate; the interface has no methods.
 */
public class PaymentHandlingServiceHibernate extends ServiceHibernate implements PaymentHandlingService {
}
