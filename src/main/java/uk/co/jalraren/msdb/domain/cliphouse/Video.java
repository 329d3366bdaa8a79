package uk.co.jalraren.msdb.domain.cliphouse;

import java.io.Serializable;

/**
 * A video of the community site (cliphouse.videos).
 */
public class Video implements Serializable {
	private Long id;
	private String title;

	public Video() {
	}

	public Long getId() {
		return id;
	}

	private void setId(Long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}
}
