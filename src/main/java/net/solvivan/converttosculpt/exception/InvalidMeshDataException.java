/*
 * Unchecked exception for inconsistent mesh data; as a RuntimeException, callers need not declare
 * or catch it.
 */
package net.solvivan.converttosculpt.exception;

public class InvalidMeshDataException extends RuntimeException {

	public InvalidMeshDataException() {}

	public InvalidMeshDataException(String message, Throwable cause) {
		super(message, cause);
	}

	public InvalidMeshDataException(String message) {
		super(message);
	}

	public InvalidMeshDataException(Throwable cause) {
		super(cause);
	}

}
