// Stand-in for Zuora's generated SOAP client: whether subscribing invoices and takes the payment.
package com.zuora.api;

import javax.xml.bind.JAXBElement;

public class SubscribeOptions {
	private JAXBElement<Boolean> generateInvoice;
	private JAXBElement<Boolean> processPayments;

	public void setGenerateInvoice(JAXBElement<Boolean> value) { generateInvoice = value; }

	public void setProcessPayments(JAXBElement<Boolean> value) { processPayments = value; }
}
