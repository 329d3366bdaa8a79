// Stand-in for Zuora's generated SOAP client: one line of an invoice, with its product's SKU.
package com.zuora.api.object;

import javax.xml.bind.JAXBElement;

public class InvoiceItem extends ZObject {
	private JAXBElement<String> invoiceId;
	private JAXBElement<String> sku;

	public void setInvoiceId(JAXBElement<String> value) { invoiceId = value; }

	public void setSKU(JAXBElement<String> value) { sku = value; }
}
