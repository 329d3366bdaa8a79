package uk.co.jalraren.msdb.domain.user;

import java.io.Serializable;
import java.util.Date;

/**
 * One login of a user: when, and from which IP address.
 */
public class UserLoginRecord implements Serializable {
	private Long id;
	private User user;
	private String ipAddress;
	private Date loginDate;

	public UserLoginRecord() {
	}

	public UserLoginRecord(User user, String ipAddress, Date loginDate) {
		this.user = user;
		this.ipAddress = ipAddress;
		this.loginDate = loginDate;
	}

	public Long getId() {
		return id;
	}

	private void setId(Long id) {
		this.id = id;
	}
}
