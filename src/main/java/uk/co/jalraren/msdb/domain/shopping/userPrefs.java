/*
 * Holds only its own id and a numeric user id; no preference values are kept in this class.
 */
package uk.co.jalraren.msdb.domain.shopping;

import java.io.Serializable;

/**
 * A user's shopping preferences.
 */
public class userPrefs implements Serializable {
	private Long id;
	private Long userId;

	public Long getId() {
		return id;
	}

	private void setId(Long id) {
		this.id = id;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}
}
