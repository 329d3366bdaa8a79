// Stand-in for Zuora's generated SOAP client: an account's invoice.
package com.zuora.api.object;

import javax.xml.bind.JAXBElement;

public class Invoice extends ZObject {
	private JAXBElement<String> accountId;
	private JAXBElement<Double> balance;

	public void setAccountId(JAXBElement<String> value) { accountId = value; }

	public void setBalance(JAXBElement<Double> value) { balance = value; }
}
