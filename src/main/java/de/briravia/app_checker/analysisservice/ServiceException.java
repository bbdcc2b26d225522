/*
 * Checked exception for analysis failures, carrying only a message.
 */
package de.briravia.app_checker.analysisservice;

public class ServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	public ServiceException(String message) {
		super(message);
	}

}
