package uk.co.jalraren.msdb.services.user;

/**
 * The user name asked for at registration belongs to another user.
 */
public class NameAlreadyRegisteredException extends Exception {

	public NameAlreadyRegisteredException(String message) {
		super(message);
	}
}
