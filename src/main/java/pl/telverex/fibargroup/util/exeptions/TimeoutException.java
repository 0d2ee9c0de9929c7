/*
 * Message-only checked exception, distinct from java.util.concurrent.TimeoutException despite
 * sharing its simple name.
 */
package pl.telverex.fibargroup.util.exeptions;

public class TimeoutException extends Exception {

	public TimeoutException(final String msg) {
		
		super(msg);
	}

}
