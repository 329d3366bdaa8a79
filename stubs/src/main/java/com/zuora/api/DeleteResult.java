// Stand-in for Zuora's generated SOAP client: the outcome of deleting an object.
package com.zuora.api;

public class DeleteResult extends Result {
	public DeleteResult(Error error) { super(error); }
}
