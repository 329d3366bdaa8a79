package uk.co.jalraren.msdb.exceptions;

/**
 * A call to the Zuora billing service failed.
 */
public class ZuoraException extends Exception {

	public ZuoraException(String message) {
		super(message);
	}
}
