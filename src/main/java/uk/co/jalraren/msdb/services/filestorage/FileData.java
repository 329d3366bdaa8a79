package uk.co.jalraren.msdb.services.filestorage;

import java.io.Serializable;

/**
 * A stored file: its reference in the file store and the name it was uploaded under.
 */
public class FileData implements Serializable {
	private String fileStoreReference;
	private String originalFileName;

	public FileData() {
	}

	public String getFileStoreReference() {
		return fileStoreReference;
	}

	public String getOriginalFileName() {
		return originalFileName;
	}
}
