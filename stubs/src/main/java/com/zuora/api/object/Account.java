// Stand-in for Zuora's generated SOAP client: a customer's billing account.
package com.zuora.api.object;

import javax.xml.bind.JAXBElement;

public class Account extends ZObject {
	private JAXBElement<String> accountNumber;
	private JAXBElement<Boolean> allowInvoiceEdit;
	private JAXBElement<Boolean> autoPay;
	private JAXBElement<Double> balance;
	private JAXBElement<String> batch;
	private Integer billCycleDay;
	private JAXBElement<String> billToId;
	private JAXBElement<String> currency;
	private JAXBElement<String> defaultPaymentMethodId;
	private JAXBElement<String> name;
	private JAXBElement<String> paymentTerm;
	private JAXBElement<String> soldToId;
	private JAXBElement<String> status;

	/**
	 * In this stub, this field and eight others below have only setters, so they cannot be read
	 * back; the generated class has a getter for each.
	 */
	public void setAccountNumber(JAXBElement<String> value) { accountNumber = value; }

	public void setAllowInvoiceEdit(JAXBElement<Boolean> value) { allowInvoiceEdit = value; }

	public void setAutoPay(JAXBElement<Boolean> value) { autoPay = value; }

	/** What the account owes; Zuora's bill runs set it. */
	public void setBalance(JAXBElement<Double> value) { balance = value; }

	public void setBatch(JAXBElement<String> value) { batch = value; }

	public void setBillCycleDay(Integer value) { billCycleDay = value; }

	public JAXBElement<String> getBillToId() { return billToId; }

	public void setBillToId(JAXBElement<String> value) { billToId = value; }

	public JAXBElement<String> getCurrency() { return currency; }

	public void setCurrency(JAXBElement<String> value) { currency = value; }

	public JAXBElement<String> getDefaultPaymentMethodId() { return defaultPaymentMethodId; }

	public void setDefaultPaymentMethodId(JAXBElement<String> value) { defaultPaymentMethodId = value; }

	public JAXBElement<String> getName() { return name; }

	public void setName(JAXBElement<String> value) { name = value; }

	public void setPaymentTerm(JAXBElement<String> value) { paymentTerm = value; }

	public void setSoldToId(JAXBElement<String> value) { soldToId = value; }

	public void setStatus(JAXBElement<String> value) { status = value; }
}
