// Stand-in for Zuora's generated SOAP client: the outcome of one subscribe request.
package com.zuora.api;

public class SubscribeResult extends Result {
	public SubscribeResult(Error error) { super(error); }
}
