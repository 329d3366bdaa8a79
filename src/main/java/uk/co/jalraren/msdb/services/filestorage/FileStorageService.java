package uk.co.jalraren.msdb.services.filestorage;

import uk.co.jalraren.msdb.exceptions.DatabaseException;

/**
 * The details of the files in the file store.
 */
public interface FileStorageService {
	/**
	 * Gives the details of the file with the given file store reference, or null when there is none.
	 */
	FileData getFileDetails(String ref) throws DatabaseException;
}
