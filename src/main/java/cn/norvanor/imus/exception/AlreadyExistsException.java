/*
 * Checked exception with only a message; createRosterItem throws it on constraint violations.
 */
package cn.norvanor.imus.exception;

public class AlreadyExistsException extends Exception {

	private static final long serialVersionUID = 1L;

	public AlreadyExistsException(String message) {
		super(message);
	}
}
