// Stand-in for Zuora's generated SOAP client: the outcome of creating or updating an object.
package com.zuora.api;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

public class SaveResult extends Result {
	private final JAXBElement<String> id;

	public SaveResult(String id, Error error) {
		super(error);
		this.id = new JAXBElement<>(new QName("Id"), String.class, id);
	}

	public JAXBElement<String> getId() { return id; }
}
