// Stand-in for Zuora's generated SOAP client: a way a product is sold.
package com.zuora.api.object;

import javax.xml.bind.JAXBElement;

public class ProductRatePlan extends ZObject {
	private JAXBElement<String> productId;
	private JAXBElement<String> name;
	private JAXBElement<String> description;

	public JAXBElement<String> getProductId() { return productId; }

	public void setProductId(JAXBElement<String> value) { productId = value; }

	public JAXBElement<String> getName() { return name; }

	public void setName(JAXBElement<String> value) { name = value; }

	public JAXBElement<String> getDescription() { return description; }

	public void setDescription(JAXBElement<String> value) { description = value; }
}
