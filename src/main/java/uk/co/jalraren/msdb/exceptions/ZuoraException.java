package uk.co.jalraren.msdb.exceptions;

/**
 * A call to the Zuora billing service failed.
 */
public class ZuoraException extends Exception {

	public ZuoraException(String message) {
		super(message);
	}

	/**
	 * Carries the message of the error Zuora answered with.
	 */
	public ZuoraException(com.zuora.api.Error error) {
		super(error.getMessage().getValue());
	}
}
