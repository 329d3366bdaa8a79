package uk.co.jalraren.msdb.domain.movie;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import uk.co.jalraren.msdb.domain.user.User;

/**
 * A movie made by a director, with its uploaded files; tags are comma separated.
 */
public class Movie implements Serializable {
	private Long id;
	private User director;
	private String title;
	private Date creationDate;
	private String outline;
	private String tags;
	private String posterFileReference;
	private Set movieFiles = new HashSet();

	public Movie() {
	}

	public Long getId() {
		return id;
	}

	private void setId(Long id) {
		this.id = id;
	}

	public User getDirector() {
		return director;
	}

	public void setDirector(User director) {
		this.director = director;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public String getOutline() {
		return outline;
	}

	public String getTags() {
		return tags;
	}

	public String getPosterFileReference() {
		return posterFileReference;
	}

	public void setPosterFileReference(String posterFileReference) {
		this.posterFileReference = posterFileReference;
	}

	/**
	 * The movie's files (MovieFile elements); add to this set to add a file.
	 */
	public Set getMovieFiles() {
		return movieFiles;
	}
}
