/*
 * Checked exception declared by the advertising info lookup; the two-argument constructor also
 * keeps the underlying cause.
 */
package es.fentavex.platform.exceptions;

public class AdsServicesException extends Exception {

	private static final long serialVersionUID = 1L; // NOSONAR
	
	public AdsServicesException(String detailMessage) {
		super(detailMessage);
	}

	public AdsServicesException(String detailMessage, Throwable originalException) {
		super(detailMessage, originalException);
	}
}
