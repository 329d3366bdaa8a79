// Stand-in for Zuora's generated SOAP client: a fault the service answers with when given something that is not one of its objects.
package com.zuora.api;

public class InvalidTypeFault extends Exception {
	public InvalidTypeFault(String message) { super(message); }
}
