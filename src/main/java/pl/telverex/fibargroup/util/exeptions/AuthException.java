/*
 * Checked exception that carries only a caller-supplied message to its handler.
 */
package pl.telverex.fibargroup.util.exeptions;

public class AuthException extends Exception {

	private static final long serialVersionUID = 5530179836333887072L;
	
	public AuthException(String msg) {
		
		super(msg);
	}

}
