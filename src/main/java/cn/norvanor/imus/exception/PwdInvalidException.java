/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package cn.norvanor.imus.exception;

public class PwdInvalidException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public PwdInvalidException(String message) {
		super(message);
	}
}
