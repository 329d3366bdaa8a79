/*
 * Refers to the user only by numeric id, not by a User object; email and identifier have setters
 * but no getters.
 */
package uk.co.jalraren.msdb.domain.shopping;

import java.io.Serializable;

/**
 * Links a Google identifier and email address to a user.
 */
public class GoogleReference implements Serializable {
	private Long id;
	private Long userId;
	private String email;
	private String identifier;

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

	public void setEmail(String email) {
		this.email = email;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}
}
