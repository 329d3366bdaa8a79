/*
 * Exposes a member's id and username; the username has no setter, and the id can be assigned only
 * through its private setter.
 */
package uk.co.jalraren.msdb.domain.cliphouse;

import java.io.Serializable;

/**
 * A member of the community site (cliphouse.members).
 */
public class Member implements Serializable {
	private Long id;
	private String username;

	public Member() {
	}

	public Long getId() {
		return id;
	}

	private void setId(Long id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}
}
