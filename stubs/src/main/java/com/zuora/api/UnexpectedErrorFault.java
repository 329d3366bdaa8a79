// Stand-in for Zuora's generated SOAP client: a fault the service answers with.
package com.zuora.api;

public class UnexpectedErrorFault extends Exception {
	public UnexpectedErrorFault(String message) { super(message); }
}
