// Stand-in for Zuora's generated SOAP client: a subscription with its rate plans.
package com.zuora.api;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;

import com.zuora.api.object.Subscription;

public class SubscriptionData {
	private JAXBElement<Subscription> subscription;
	private final List<RatePlanData> ratePlanData = new ArrayList<>();

	public JAXBElement<Subscription> getSubscription() { return subscription; }

	public void setSubscription(JAXBElement<Subscription> value) { subscription = value; }

	public List<RatePlanData> getRatePlanData() { return ratePlanData; }
}
