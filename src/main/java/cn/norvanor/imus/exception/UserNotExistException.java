/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package cn.norvanor.imus.exception;

public class UserNotExistException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public UserNotExistException(String message) {
		super(message);
	}
}
