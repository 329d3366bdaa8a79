// Stand-in for Zuora's generated SOAP client: the session a login opened.
package com.zuora.api;

public class LoginResult {
	private final String session;

	public LoginResult(String session) { this.session = session; }

	public String getSession() { return session; }
}
