// Stand-in for Zuora's generated SOAP client: a charge of a product rate plan.
package com.zuora.api.object;

import javax.xml.bind.JAXBElement;

public class ProductRatePlanCharge extends ZObject {
	private JAXBElement<String> productRatePlanId;
	private JAXBElement<String> description;

	public void setProductRatePlanId(JAXBElement<String> value) { productRatePlanId = value; }

	public void setDescription(JAXBElement<String> value) { description = value; }
}
