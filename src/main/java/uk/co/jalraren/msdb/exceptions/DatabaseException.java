/*
 * Checked exception for a failed storage step; its constructors take a message, a cause, or both.
 */
package uk.co.jalraren.msdb.exceptions;

/**
 * A storage operation failed.
 */
public class DatabaseException extends Exception {

	public DatabaseException(String message) {
		super(message);
	}

	public DatabaseException(Throwable cause) {
		super(cause);
	}

	public DatabaseException(String message, Throwable cause) {
		super(message, cause);
	}
}
