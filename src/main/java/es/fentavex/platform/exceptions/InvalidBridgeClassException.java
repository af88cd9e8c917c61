/*
 * Unchecked exception carrying a message and, with the second constructor, the underlying cause;
 * callers need not declare it.
 */
package es.fentavex.platform.exceptions;

public class InvalidBridgeClassException extends RuntimeException {

	private static final long serialVersionUID = 1L; // NOSONAR
	
	public InvalidBridgeClassException(String detailMessage) {
		super(detailMessage);
	}

	public InvalidBridgeClassException(String detailMessage, Throwable originalException) {
		super(detailMessage, originalException);
	}
}
