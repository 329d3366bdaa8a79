// Stand-in for Zuora's generated SOAP client: the product rate plan a subscription is sold under.
package com.zuora.api.object;

import javax.xml.bind.JAXBElement;

public class RatePlan extends ZObject {
	private JAXBElement<String> subscriptionId;
	private JAXBElement<String> productRatePlanId;

	public void setSubscriptionId(JAXBElement<String> value) { subscriptionId = value; }

	public JAXBElement<String> getProductRatePlanId() { return productRatePlanId; }

	public void setProductRatePlanId(JAXBElement<String> value) { productRatePlanId = value; }
}
