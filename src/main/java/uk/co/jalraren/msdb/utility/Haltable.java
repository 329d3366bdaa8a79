package uk.co.jalraren.msdb.utility;

/**
 * Something that holds resources to release when the JVM shuts down.
 */
public interface Haltable {
	void halt();
}
