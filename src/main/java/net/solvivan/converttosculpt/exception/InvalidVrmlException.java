/*
 * Adds no state to InvalidMeshDataException; a handler catching the parent type also receives this
 * one.
 */
package net.solvivan.converttosculpt.exception;

public class InvalidVrmlException extends InvalidMeshDataException {

	public InvalidVrmlException() {
	}

	public InvalidVrmlException(String message, Throwable cause) {
		super(message, cause);
	}

	public InvalidVrmlException(String message) {
		super(message);
	}

	public InvalidVrmlException(Throwable cause) {
		super(cause);
	}

}
