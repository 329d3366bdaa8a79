package uk.co.jalraren.msdb.domain.user;

import java.io.Serializable;

/**
 * A friend of a community member, as shown in a friends list.
 */
public class Friend implements Serializable {
	private int id;
	private String name;
	private String avatarSrc;

	public Friend() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatarSrc() {
		return avatarSrc;
	}

	public void setAvatarSrc(String avatarSrc) {
		this.avatarSrc = avatarSrc;
	}
}
