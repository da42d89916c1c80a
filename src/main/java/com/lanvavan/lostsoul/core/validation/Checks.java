package com.lanvavan.lostsoul.core.validation;

/**
 * Checks of the arguments handed to the plugin's public methods.
 *
 */
public class Checks {

	/**
	 * Rejects a null argument.
	 * 
	 * @param object the argument to check
	 * @param message the text of the exception
	 * @throws IllegalArgumentException if the argument is null
	 */
	public static void checkNotNull(Object object, String message) {
		if (object == null) {
			throw new IllegalArgumentException(message);
		}
	}
}
