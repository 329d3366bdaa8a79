// Stand-in for Zuora's generated SOAP client: an account's bill-to contact.
package com.zuora.api.object;

import javax.xml.bind.JAXBElement;

public class Contact extends ZObject {
	private JAXBElement<String> accountId;
	private JAXBElement<String> address1;
	private JAXBElement<String> address2;
	private JAXBElement<String> city;
	private JAXBElement<String> state;
	private JAXBElement<String> country;
	private JAXBElement<String> postalCode;
	private JAXBElement<String> firstName;
	private JAXBElement<String> lastName;
	private JAXBElement<String> workEmail;
	private JAXBElement<String> personalEmail;

	/**
	 * accountId, firstName, lastName, workEmail and personalEmail have only setters in this stub,
	 * while the generated class gives each a getter too.
	 */
	public void setAccountId(JAXBElement<String> value) { accountId = value; }

	public JAXBElement<String> getAddress1() { return address1; }

	public void setAddress1(JAXBElement<String> value) { address1 = value; }

	public JAXBElement<String> getAddress2() { return address2; }

	public void setAddress2(JAXBElement<String> value) { address2 = value; }

	public JAXBElement<String> getCity() { return city; }

	public void setCity(JAXBElement<String> value) { city = value; }

	public JAXBElement<String> getState() { return state; }

	public void setState(JAXBElement<String> value) { state = value; }

	public JAXBElement<String> getCountry() { return country; }

	public void setCountry(JAXBElement<String> value) { country = value; }

	public JAXBElement<String> getPostalCode() { return postalCode; }

	public void setPostalCode(JAXBElement<String> value) { postalCode = value; }

	public void setFirstName(JAXBElement<String> value) { firstName = value; }

	public void setLastName(JAXBElement<String> value) { lastName = value; }

	public void setWorkEmail(JAXBElement<String> value) { workEmail = value; }

	public void setPersonalEmail(JAXBElement<String> value) { personalEmail = value; }
}
