package com.talrelia.ckubt.utils;

/**
 * Simple static methods to be called at the start of your own methods to verify
 * correct arguments and state. If the Preconditions fail, a
 * {@link NullPointerException} is thrown.
 */
public final class Preconditions {
	/**
	 * Returns the argument unchanged so the check can sit inside an assignment; a null throws with
	 * no message.
	 */
	public static <T> T checkNotNull(T reference) {
		if (reference == null) {
			throw new NullPointerException();
		}
		return reference;
	}

	/**
	 * Ensures that an object reference passed as a parameter to the calling
	 * method is not null.
	 *
	 * @param reference
	 *            an object reference
	 * @param errorMessage
	 *            the exception message to use if the check fails
	 * @return the non-null reference that was validated
	 * @throws NullPointerException
	 *             if {@code reference} is null
	 */
	public static <T> T checkNotNull(T reference, String errorMessage) {
		if (reference == null) {
			throw new NullPointerException(errorMessage);
		}
		return reference;
	}

	/**
	 * Not instantiable; use the static methods.
	 */
	private Preconditions() {
	}

}
