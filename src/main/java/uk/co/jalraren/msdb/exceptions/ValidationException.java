package uk.co.jalraren.msdb.exceptions;

/**
 * An object failed validation before it was stored.
 */
public class ValidationException extends Exception {
}
