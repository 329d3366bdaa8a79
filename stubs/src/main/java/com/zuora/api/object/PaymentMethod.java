// Stand-in for Zuora's generated SOAP client: how an account pays: a card, PayPal or cash.
package com.zuora.api.object;

import javax.xml.bind.JAXBElement;

public class PaymentMethod extends ZObject {
	private JAXBElement<String> accountId;
	private JAXBElement<String> type;
	private JAXBElement<Boolean> active;
	private JAXBElement<String> creditCardType;
	private JAXBElement<String> creditCardAddress1;
	private JAXBElement<String> creditCardAddress2;
	private JAXBElement<String> creditCardCity;
	private JAXBElement<String> creditCardState;
	private JAXBElement<String> creditCardCountry;
	private JAXBElement<String> creditCardPostalCode;
	private JAXBElement<String> creditCardNumber;
	private JAXBElement<String> creditCardHolderName;
	private JAXBElement<String> creditCardSecurityCode;
	private JAXBElement<Integer> creditCardExpirationMonth;
	private JAXBElement<Integer> creditCardExpirationYear;
	private JAXBElement<String> paypalEmail;
	private JAXBElement<String> paypalBaid;

	/**
	 * No field of this stub has a getter, unlike the generated class, so the card, PayPal and
	 * other values set on it cannot be read back.
	 */
	public void setAccountId(JAXBElement<String> value) { accountId = value; }

	public void setType(JAXBElement<String> value) { type = value; }

	public void setActive(JAXBElement<Boolean> value) { active = value; }

	public void setCreditCardType(JAXBElement<String> value) { creditCardType = value; }

	public void setCreditCardAddress1(JAXBElement<String> value) { creditCardAddress1 = value; }

	public void setCreditCardAddress2(JAXBElement<String> value) { creditCardAddress2 = value; }

	public void setCreditCardCity(JAXBElement<String> value) { creditCardCity = value; }

	public void setCreditCardState(JAXBElement<String> value) { creditCardState = value; }

	public void setCreditCardCountry(JAXBElement<String> value) { creditCardCountry = value; }

	public void setCreditCardPostalCode(JAXBElement<String> value) { creditCardPostalCode = value; }

	public void setCreditCardNumber(JAXBElement<String> value) { creditCardNumber = value; }

	public void setCreditCardHolderName(JAXBElement<String> value) { creditCardHolderName = value; }

	public void setCreditCardSecurityCode(JAXBElement<String> value) { creditCardSecurityCode = value; }

	public void setCreditCardExpirationMonth(JAXBElement<Integer> value) { creditCardExpirationMonth = value; }

	public void setCreditCardExpirationYear(JAXBElement<Integer> value) { creditCardExpirationYear = value; }

	public void setPaypalEmail(JAXBElement<String> value) { paypalEmail = value; }

	public void setPaypalBaid(JAXBElement<String> value) { paypalBaid = value; }
}
