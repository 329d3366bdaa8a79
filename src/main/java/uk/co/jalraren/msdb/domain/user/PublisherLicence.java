/*
 * Holds a publisher's name, description and logo bytes for a user, all set once by the
 * constructor.
 */
package uk.co.jalraren.msdb.domain.user;

import java.io.Serializable;

/**
 * A user's licence to publish, with the publisher's name, description and logo.
 */
public class PublisherLicence implements Serializable {
	private Long id;
	private User user;
	private String name;
	private String description;
	private byte[] logo;

	public PublisherLicence() {
	}

	public PublisherLicence(User user, String name, String description, byte[] logo) {
		this.user = user;
		this.name = name;
		this.description = description;
		// The logo array is stored as passed and getLogo returns that same array, so changes made
		// by a caller show through.
		this.logo = logo;
	}

	public Long getId() {
		return id;
	}

	private void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public byte[] getLogo() {
		return logo;
	}
}
