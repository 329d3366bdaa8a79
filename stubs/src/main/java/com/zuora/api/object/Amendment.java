// Stand-in for Zuora's generated SOAP client: a change to a subscription, such as its cancellation.
package com.zuora.api.object;

import javax.xml.bind.JAXBElement;
import javax.xml.datatype.XMLGregorianCalendar;

public class Amendment extends ZObject {
	private JAXBElement<String> type;
	private JAXBElement<String> name;
	private JAXBElement<String> status;
	private JAXBElement<String> subscriptionId;
	private JAXBElement<XMLGregorianCalendar> effectiveDate;
	private JAXBElement<XMLGregorianCalendar> contractEffectiveDate;
	private JAXBElement<XMLGregorianCalendar> serviceActivationDate;
	private JAXBElement<XMLGregorianCalendar> customerAcceptanceDate;

	/**
	 * No field of this stub has a getter, unlike the generated class, so values set here cannot be
	 * read back.
	 */
	public void setType(JAXBElement<String> value) { type = value; }

	public void setName(JAXBElement<String> value) { name = value; }

	public void setStatus(JAXBElement<String> value) { status = value; }

	public void setSubscriptionId(JAXBElement<String> value) { subscriptionId = value; }

	public void setEffectiveDate(JAXBElement<XMLGregorianCalendar> value) { effectiveDate = value; }

	public void setContractEffectiveDate(JAXBElement<XMLGregorianCalendar> value) { contractEffectiveDate = value; }

	public void setServiceActivationDate(JAXBElement<XMLGregorianCalendar> value) { serviceActivationDate = value; }

	public void setCustomerAcceptanceDate(JAXBElement<XMLGregorianCalendar> value) { customerAcceptanceDate = value; }
}
