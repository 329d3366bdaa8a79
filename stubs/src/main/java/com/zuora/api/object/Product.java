// Stand-in for Zuora's generated SOAP client: a product of the catalogue, known by its SKU.
package com.zuora.api.object;

import javax.xml.bind.JAXBElement;

public class Product extends ZObject {
	private JAXBElement<String> sku;

	public JAXBElement<String> getSKU() { return sku; }

	public void setSKU(JAXBElement<String> value) { sku = value; }
}
