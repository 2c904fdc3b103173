/*
 * Checked exception that carries only a message; ClientDao's getAllList throws it when too many
 * rows match.
 */
package com.lenovo.lps.sdk;

public class ClientManagerException extends Exception {
	private static final long serialVersionUID = 1L;

	public ClientManagerException(String message) {
		super(message);
	}
}
