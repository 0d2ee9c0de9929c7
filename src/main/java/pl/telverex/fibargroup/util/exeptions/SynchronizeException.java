/*
 * Checked exception whose sole constructor stores the given message text.
 */
package pl.telverex.fibargroup.util.exeptions;

public class SynchronizeException extends Exception {

	public SynchronizeException(final String msg) {
		
		super(msg);
	}

}
