// Stand-in for Zuora's generated SOAP client: the operations the billing code calls.
package com.zuora.api;

import java.util.List;

public interface Soap {
	LoginResult login(String username, String password);

	QueryResult query(String queryString, SessionHeader sessionHeader);

	List create(List zObjects, SessionHeader sessionHeader) throws InvalidTypeFault, UnexpectedErrorFault;

	List update(List zObjects, SessionHeader sessionHeader) throws InvalidTypeFault, UnexpectedErrorFault;

	List delete(String type, List ids, SessionHeader sessionHeader);

	List subscribe(List subscribeRequests, SessionHeader sessionHeader);
}
