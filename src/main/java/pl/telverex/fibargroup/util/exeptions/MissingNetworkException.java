/*
 * Checked exception holding just a message; callers must declare or catch it.
 */
package pl.telverex.fibargroup.util.exeptions;

public class MissingNetworkException extends Exception {

	private static final long serialVersionUID = 3314508339331253001L;
	
	public MissingNetworkException(final String msg) {
		
		super(msg);
	}

}
