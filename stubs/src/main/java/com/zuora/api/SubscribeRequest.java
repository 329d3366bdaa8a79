// Stand-in for Zuora's generated SOAP client: one subscription to open for an account.
package com.zuora.api;

import javax.xml.bind.JAXBElement;

import com.zuora.api.object.Account;

public class SubscribeRequest {
	private JAXBElement<Account> account;
	private JAXBElement<SubscribeOptions> subscribeOptions;
	private JAXBElement<SubscriptionData> subscriptionData;

	public JAXBElement<Account> getAccount() { return account; }

	public void setAccount(JAXBElement<Account> value) { account = value; }

	/**
	 * No getter for subscribeOptions in this stub, unlike the generated class, which has one.
	 */
	public void setSubscribeOptions(JAXBElement<SubscribeOptions> value) { subscribeOptions = value; }

	public JAXBElement<SubscriptionData> getSubscriptionData() { return subscriptionData; }

	public void setSubscriptionData(JAXBElement<SubscriptionData> value) { subscriptionData = value; }
}
