// Stand-in for Zuora's generated SOAP client: what went wrong, and with which field.
package com.zuora.api;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

public class Error {
	private final JAXBElement<String> field;
	private final JAXBElement<String> message;

	public Error(String field, String message) {
		this.field = new JAXBElement<>(new QName("Field"), String.class, field);
		this.message = new JAXBElement<>(new QName("Message"), String.class, message);
	}

	public JAXBElement<String> getField() { return field; }

	public JAXBElement<String> getMessage() { return message; }
}
