// Stand-in for Zuora's generated SOAP client: a charge of a subscription's rate plan.
package com.zuora.api.object;

import javax.xml.bind.JAXBElement;

public class RatePlanCharge extends ZObject {
	private JAXBElement<String> description;
	private JAXBElement<String> productRatePlanChargeId;
	private JAXBElement<String> triggerEvent;
	private JAXBElement<Double> price;

	public void setDescription(JAXBElement<String> value) { description = value; }

	public void setProductRatePlanChargeId(JAXBElement<String> value) { productRatePlanChargeId = value; }

	public void setTriggerEvent(JAXBElement<String> value) { triggerEvent = value; }

	public void setPrice(JAXBElement<Double> value) { price = value; }
}
