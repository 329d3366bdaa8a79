package uk.co.jalraren.msdb.exceptions;

/**
 * A service factory could not create its service.
 */
public class FactoryException extends Exception {

	public FactoryException(Throwable cause) {
		super(cause);
	}
}
