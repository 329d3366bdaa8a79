// Stand-in for Zuora's generated SOAP client: an account's subscription and its terms.
package com.zuora.api.object;

import javax.xml.bind.JAXBElement;
import javax.xml.datatype.XMLGregorianCalendar;

public class Subscription extends ZObject {
	private JAXBElement<String> accountId;
	private JAXBElement<String> name;
	private JAXBElement<String> currency;
	private JAXBElement<String> status;
	private JAXBElement<String> notes;
	private JAXBElement<Boolean> autoRenew;
	private JAXBElement<Integer> initialTerm;
	private JAXBElement<Integer> renewalTerm;
	private JAXBElement<XMLGregorianCalendar> contractAcceptanceDate;
	private JAXBElement<XMLGregorianCalendar> contractEffectiveDate;
	private JAXBElement<XMLGregorianCalendar> termStartDate;
	private JAXBElement<XMLGregorianCalendar> serviceActivationDate;
	private JAXBElement<XMLGregorianCalendar> cancelledDate;

	/**
	 * accountId, name, currency, notes, autoRenew and the two contract dates lack getters here,
	 * unlike the generated class.
	 */
	public void setAccountId(JAXBElement<String> value) { accountId = value; }

	public void setName(JAXBElement<String> value) { name = value; }

	public void setCurrency(JAXBElement<String> value) { currency = value; }

	public JAXBElement<String> getStatus() { return status; }

	public void setStatus(JAXBElement<String> value) { status = value; }

	public void setNotes(JAXBElement<String> value) { notes = value; }

	public void setAutoRenew(JAXBElement<Boolean> value) { autoRenew = value; }

	public JAXBElement<Integer> getInitialTerm() { return initialTerm; }

	public void setInitialTerm(JAXBElement<Integer> value) { initialTerm = value; }

	public JAXBElement<Integer> getRenewalTerm() { return renewalTerm; }

	public void setRenewalTerm(JAXBElement<Integer> value) { renewalTerm = value; }

	public void setContractAcceptanceDate(JAXBElement<XMLGregorianCalendar> value) { contractAcceptanceDate = value; }

	public void setContractEffectiveDate(JAXBElement<XMLGregorianCalendar> value) { contractEffectiveDate = value; }

	public JAXBElement<XMLGregorianCalendar> getTermStartDate() { return termStartDate; }

	public void setTermStartDate(JAXBElement<XMLGregorianCalendar> value) { termStartDate = value; }

	public JAXBElement<XMLGregorianCalendar> getServiceActivationDate() { return serviceActivationDate; }

	public void setServiceActivationDate(JAXBElement<XMLGregorianCalendar> value) { serviceActivationDate = value; }

	/**
	 * No setter for cancelledDate in this stub, so it stays null; the generated class has one.
	 */
	public JAXBElement<XMLGregorianCalendar> getCancelledDate() { return cancelledDate; }
}
