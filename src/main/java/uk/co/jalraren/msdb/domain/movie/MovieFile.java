package uk.co.jalraren.msdb.domain.movie;

import java.io.Serializable;
import java.util.Date;

/**
 * An uploaded video file of a movie, named by its file store reference; length is in seconds.
 */
public class MovieFile implements Serializable {
	private Long id;
	private Date uploadDate;
	private String videoFileReference;
	private int length;

	public MovieFile() {
	}

	public Long getId() {
		return id;
	}

	private void setId(Long id) {
		this.id = id;
	}

	public Date getUploadDate() {
		return uploadDate;
	}

	public void setUploadDate(Date uploadDate) {
		this.uploadDate = uploadDate;
	}

	public String getVideoFileReference() {
		return videoFileReference;
	}

	public void setVideoFileReference(String videoFileReference) {
		this.videoFileReference = videoFileReference;
	}

	public int getLength() {
		return length;
	}
}
