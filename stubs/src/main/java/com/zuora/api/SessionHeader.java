// Stand-in for Zuora's generated SOAP client: the session a call is made in.
package com.zuora.api;

public class SessionHeader {
	private String session;

	public void setSession(String session) { this.session = session; }
}
