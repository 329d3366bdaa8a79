package uk.co.jalraren.msdb.utility;

/**
 * Halts each registered Haltable when the JVM shuts down.
 */
public class HaltableRegistry {

	private HaltableRegistry() {
	}

	public static void register(Haltable haltable) {
		Runtime.getRuntime().addShutdownHook(new Thread(haltable::halt));
	}
}
