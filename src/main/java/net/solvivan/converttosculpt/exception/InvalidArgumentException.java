package net.solvivan.converttosculpt.exception;

/**
 * Unchecked, thrown when a caller passes a value that the method does not accept.
 */
public class InvalidArgumentException extends RuntimeException {

	public InvalidArgumentException() {
	}

	public InvalidArgumentException(String message, Throwable cause) {
		super(message, cause);
	}

	public InvalidArgumentException(String message) {
		super(message);
	}

	public InvalidArgumentException(Throwable cause) {
		super(cause);
	}

}
