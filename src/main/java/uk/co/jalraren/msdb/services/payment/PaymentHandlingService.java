/*
 * Empty interface that PaymentServiceFactory instantiates and casts to, by configured class name.
 */
package uk.co.jalraren.msdb.services.payment;

public interface PaymentHandlingService {
}
