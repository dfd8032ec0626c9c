/*
 * Stateless subclass of InvalidMeshDataException, so catching the parent type also catches this
 * one.
 */
package net.solvivan.converttosculpt.exception;

public class InvalidX3dException extends InvalidMeshDataException {

	public InvalidX3dException() {
	}

	public InvalidX3dException(String message, Throwable cause) {
		super(message, cause);
	}

	public InvalidX3dException(String message) {
		super(message);
	}

	public InvalidX3dException(Throwable cause) {
		super(cause);
	}

}
