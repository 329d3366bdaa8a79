// Stand-in for Zuora's generated SOAP client: what every stored object has, its id.
package com.zuora.api.object;

import javax.xml.bind.JAXBElement;

public class ZObject {
	private JAXBElement<String> id;

	public JAXBElement<String> getId() { return id; }

	public void setId(JAXBElement<String> value) { id = value; }
}
