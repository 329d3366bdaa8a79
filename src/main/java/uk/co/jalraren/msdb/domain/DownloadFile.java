package uk.co.jalraren.msdb.domain;

import java.io.Serializable;

/**
 * The downloadable file of a content pack; its size is in bytes.
 */
public class DownloadFile implements Serializable {
	private long size;

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}
}
