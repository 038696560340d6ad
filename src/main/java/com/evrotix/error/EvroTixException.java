/*
 * Checked exception that carries only a message, so callers must catch or declare it.
 */
package com.evrotix.error;

public class EvroTixException extends Exception {
	public EvroTixException(String exceptionMsg) {
		super(exceptionMsg);
	}
}
