/*
 * Subclass of InvalidMeshDataException adding no state, so a handler for the parent also receives
 * it.
 */
package net.solvivan.converttosculpt.exception;

public class InvalidObjException extends InvalidMeshDataException {

	public InvalidObjException() {
	}

	public InvalidObjException(String message, Throwable cause) {
		super(message, cause);
	}

	public InvalidObjException(String message) {
		super(message);
	}

	public InvalidObjException(Throwable cause) {
		super(cause);
	}

}
