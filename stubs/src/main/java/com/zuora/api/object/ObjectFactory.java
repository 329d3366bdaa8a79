// Stand-in for Zuora's generated SOAP client: wraps the values of the objects' fields.
package com.zuora.api.object;

import javax.xml.bind.JAXBElement;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;

/**
 * This stub has only the field wrappers; the factory xjc generates also has a no-argument create
 * method for each object class, such as createAccount(), so here objects are made with new.
 */
public class ObjectFactory {
	/**
	 * Each wrapper is built with no declared scope, so getScope() gives JAXBElement.GlobalScope;
	 * the generated factory passes the owning class, such as Account.class, as the scope of these
	 * field elements.
	 */
	private static <T> JAXBElement<T> element(String name, Class<T> type, T value) { return new JAXBElement<>(new QName(name), type, value); }

	public JAXBElement<String> createAccountAccountNumber(String value) { return element("AccountNumber", String.class, value); }
	public JAXBElement<String> createAccountBatch(String value) { return element("Batch", String.class, value); }
	public JAXBElement<String> createAccountBillToId(String value) { return element("BillToId", String.class, value); }
	public JAXBElement<String> createAccountCurrency(String value) { return element("Currency", String.class, value); }
	public JAXBElement<String> createAccountDefaultPaymentMethodId(String value) { return element("DefaultPaymentMethodId", String.class, value); }
	public JAXBElement<String> createAccountName(String value) { return element("Name", String.class, value); }
	public JAXBElement<String> createAccountPaymentTerm(String value) { return element("PaymentTerm", String.class, value); }
	public JAXBElement<String> createAccountSoldToId(String value) { return element("SoldToId", String.class, value); }
	public JAXBElement<String> createAccountStatus(String value) { return element("Status", String.class, value); }
	public JAXBElement<String> createAmendmentName(String value) { return element("Name", String.class, value); }
	public JAXBElement<String> createAmendmentStatus(String value) { return element("Status", String.class, value); }
	public JAXBElement<String> createAmendmentSubscriptionId(String value) { return element("SubscriptionId", String.class, value); }
	public JAXBElement<String> createAmendmentType(String value) { return element("Type", String.class, value); }
	public JAXBElement<String> createContactAccountId(String value) { return element("AccountId", String.class, value); }
	public JAXBElement<String> createContactAddress1(String value) { return element("Address1", String.class, value); }
	public JAXBElement<String> createContactAddress2(String value) { return element("Address2", String.class, value); }
	public JAXBElement<String> createContactCity(String value) { return element("City", String.class, value); }
	public JAXBElement<String> createContactCountry(String value) { return element("Country", String.class, value); }
	public JAXBElement<String> createContactFirstName(String value) { return element("FirstName", String.class, value); }
	public JAXBElement<String> createContactLastName(String value) { return element("LastName", String.class, value); }
	public JAXBElement<String> createContactPostalCode(String value) { return element("PostalCode", String.class, value); }
	public JAXBElement<String> createContactState(String value) { return element("State", String.class, value); }
	public JAXBElement<String> createContactWorkEmail(String value) { return element("WorkEmail", String.class, value); }
	public JAXBElement<String> createPaymentMethodType(String value) { return element("Type", String.class, value); }
	public JAXBElement<String> createPaymentMethodCreditCardType(String value) { return element("CreditCardType", String.class, value); }
	public JAXBElement<String> createPaymentMethodCreditCardAddress1(String value) { return element("CreditCardAddress1", String.class, value); }
	public JAXBElement<String> createPaymentMethodCreditCardAddress2(String value) { return element("CreditCardAddress2", String.class, value); }
	public JAXBElement<String> createPaymentMethodCreditCardCity(String value) { return element("CreditCardCity", String.class, value); }
	public JAXBElement<String> createPaymentMethodCreditCardState(String value) { return element("CreditCardState", String.class, value); }
	public JAXBElement<String> createPaymentMethodCreditCardCountry(String value) { return element("CreditCardCountry", String.class, value); }
	public JAXBElement<String> createPaymentMethodCreditCardPostalCode(String value) { return element("CreditCardPostalCode", String.class, value); }
	public JAXBElement<String> createPaymentMethodCreditCardNumber(String value) { return element("CreditCardNumber", String.class, value); }
	public JAXBElement<String> createPaymentMethodCreditCardHolderName(String value) { return element("CreditCardHolderName", String.class, value); }
	public JAXBElement<String> createPaymentMethodCreditCardSecurityCode(String value) { return element("CreditCardSecurityCode", String.class, value); }
	public JAXBElement<String> createPaymentMethodPaypalEmail(String value) { return element("PaypalEmail", String.class, value); }
	public JAXBElement<String> createPaymentMethodPaypalBaid(String value) { return element("PaypalBaid", String.class, value); }
	public JAXBElement<String> createRatePlanProductRatePlanId(String value) { return element("ProductRatePlanId", String.class, value); }
	public JAXBElement<String> createRatePlanChargeDescription(String value) { return element("Description", String.class, value); }
	public JAXBElement<String> createRatePlanChargeProductRatePlanChargeId(String value) { return element("ProductRatePlanChargeId", String.class, value); }
	public JAXBElement<String> createRatePlanChargeTriggerEvent(String value) { return element("TriggerEvent", String.class, value); }
	public JAXBElement<String> createSubscriptionName(String value) { return element("Name", String.class, value); }
	public JAXBElement<String> createSubscriptionCurrency(String value) { return element("Currency", String.class, value); }
	public JAXBElement<String> createSubscriptionStatus(String value) { return element("Status", String.class, value); }
	public JAXBElement<String> createSubscriptionNotes(String value) { return element("Notes", String.class, value); }
	public JAXBElement<Boolean> createAccountAllowInvoiceEdit(Boolean value) { return element("AllowInvoiceEdit", Boolean.class, value); }
	public JAXBElement<Boolean> createAccountAutoPay(Boolean value) { return element("AutoPay", Boolean.class, value); }
	public JAXBElement<Boolean> createPaymentMethodActive(Boolean value) { return element("Active", Boolean.class, value); }
	public JAXBElement<Boolean> createSubscriptionAutoRenew(Boolean value) { return element("AutoRenew", Boolean.class, value); }
	public JAXBElement<Integer> createPaymentMethodCreditCardExpirationMonth(Integer value) { return element("CreditCardExpirationMonth", Integer.class, value); }
	public JAXBElement<Integer> createPaymentMethodCreditCardExpirationYear(Integer value) { return element("CreditCardExpirationYear", Integer.class, value); }
	public JAXBElement<Integer> createSubscriptionInitialTerm(Integer value) { return element("InitialTerm", Integer.class, value); }
	public JAXBElement<Integer> createSubscriptionRenewalTerm(Integer value) { return element("RenewalTerm", Integer.class, value); }
	public JAXBElement<Double> createRatePlanChargePrice(Double value) { return element("Price", Double.class, value); }
	public JAXBElement<XMLGregorianCalendar> createAmendmentEffectiveDate(XMLGregorianCalendar value) { return element("EffectiveDate", XMLGregorianCalendar.class, value); }
	public JAXBElement<XMLGregorianCalendar> createAmendmentServiceActivationDate(XMLGregorianCalendar value) { return element("ServiceActivationDate", XMLGregorianCalendar.class, value); }
	public JAXBElement<XMLGregorianCalendar> createAmendmentCustomerAcceptanceDate(XMLGregorianCalendar value) { return element("CustomerAcceptanceDate", XMLGregorianCalendar.class, value); }
	public JAXBElement<XMLGregorianCalendar> createSubscriptionContractAcceptanceDate(XMLGregorianCalendar value) { return element("ContractAcceptanceDate", XMLGregorianCalendar.class, value); }
	public JAXBElement<XMLGregorianCalendar> createSubscriptionContractEffectiveDate(XMLGregorianCalendar value) { return element("ContractEffectiveDate", XMLGregorianCalendar.class, value); }
	public JAXBElement<XMLGregorianCalendar> createSubscriptionTermStartDate(XMLGregorianCalendar value) { return element("TermStartDate", XMLGregorianCalendar.class, value); }
	public JAXBElement<XMLGregorianCalendar> createSubscriptionServiceActivationDate(XMLGregorianCalendar value) { return element("ServiceActivationDate", XMLGregorianCalendar.class, value); }
}
