package uk.co.jalraren.msdb.domain.user;

import java.io.Serializable;

/**
 * A referral code handed to a friend; referee is the user who joined with it, null until then.
 */
public class FriendReferral implements Serializable {
	private Long id;
	private String code;
	private User referee;

	public Long getId() {
		return id;
	}

	private void setId(Long id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setReferee(User referee) {
		this.referee = referee;
	}
}
