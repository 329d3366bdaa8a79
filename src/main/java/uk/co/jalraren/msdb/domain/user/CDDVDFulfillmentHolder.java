/*
 * Keeps the destination country and mail method of a user's CD/DVD box as free strings, with no
 * check on their values; the id can be assigned only through its private setter.
 */
package uk.co.jalraren.msdb.domain.user;

import java.io.Serializable;

/**
 * Where and how a user's CD/DVD box is sent.
 */
public class CDDVDFulfillmentHolder implements Serializable {
	private Long id;
	private User user;
	private String country;
	private String typeMailMethod;

	public Long getId() {
		return id;
	}

	private void setId(Long id) {
		this.id = id;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getTypeMailMethod() {
		return typeMailMethod;
	}

	public void setTypeMailMethod(String typeMailMethod) {
		this.typeMailMethod = typeMailMethod;
	}
}
