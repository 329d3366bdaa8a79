// Stand-in for Zuora's generated SOAP client: wraps the values of the subscribe call's parts.
package com.zuora.api;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

import com.zuora.api.object.Account;
import com.zuora.api.object.RatePlan;
import com.zuora.api.object.Subscription;

public class ObjectFactory {
	/**
	 * Elements here get no declaring scope, unlike JAXB-generated factories, which pass the owning
	 * class, such as SubscribeOptions for GenerateInvoice.
	 */
	private static <T> JAXBElement<T> element(String name, Class<T> type, T value) { return new JAXBElement<>(new QName(name), type, value); }

	public JAXBElement<Boolean> createSubscribeOptionsGenerateInvoice(Boolean value) { return element("GenerateInvoice", Boolean.class, value); }
	public JAXBElement<Boolean> createSubscribeOptionsProcessPayments(Boolean value) { return element("ProcessPayments", Boolean.class, value); }
	public JAXBElement<Account> createSubscribeRequestAccount(Account value) { return element("Account", Account.class, value); }
	public JAXBElement<SubscribeOptions> createSubscribeRequestSubscribeOptions(SubscribeOptions value) { return element("SubscribeOptions", SubscribeOptions.class, value); }
	public JAXBElement<SubscriptionData> createSubscribeRequestSubscriptionData(SubscriptionData value) { return element("SubscriptionData", SubscriptionData.class, value); }
	public JAXBElement<Subscription> createSubscriptionDataSubscription(Subscription value) { return element("Subscription", Subscription.class, value); }
	public JAXBElement<RatePlan> createRatePlanDataRatePlan(RatePlan value) { return element("RatePlan", RatePlan.class, value); }
}
