package uk.co.jalraren.msdb.domain.user;

import com.zuora.api.SessionHeader;

/**
 * A user paying in one currency, with the Zuora session opened for them.
 */
public class UserToken {
	private User user;
	private String currency;
	private SessionHeader zuoraSessionHeader;

	public UserToken(User user, String currency) {
		this.user = user;
		this.currency = currency;
	}

	public User getUser() {
		return user;
	}

	public String getCurrency() {
		return currency;
	}

	public SessionHeader getZuoraSessionHeader() {
		return zuoraSessionHeader;
	}

	public void setZuoraSessionHeader(SessionHeader zuoraSessionHeader) {
		this.zuoraSessionHeader = zuoraSessionHeader;
	}
}
