// Stand-in for Zuora's generated SOAP client: a charge's price in one currency.
package com.zuora.api.object;

import javax.xml.bind.JAXBElement;

public class ProductRatePlanChargeTier extends ZObject {
	private JAXBElement<String> productRatePlanChargeId;
	private JAXBElement<String> currency;
	private JAXBElement<Double> price;

	public void setProductRatePlanChargeId(JAXBElement<String> value) { productRatePlanChargeId = value; }

	public void setCurrency(JAXBElement<String> value) { currency = value; }

	public JAXBElement<Double> getPrice() { return price; }

	public void setPrice(JAXBElement<Double> value) { price = value; }
}
