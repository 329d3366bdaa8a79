// Stand-in for Zuora's generated SOAP client: hands out the in-memory Soap.
package com.zuora.api;

import java.net.URL;

import javax.xml.namespace.QName;

public class ZuoraService {

	/** The stand-in reads no WSDL, so neither argument is used. */
	public ZuoraService(URL wsdlLocation, QName serviceName) {
	}

	public Soap getSoap() {
		return new InMemorySoap();
	}
}
