/*
 * Declares an empty class with no fields or methods.
 */
package pl.telverex.fibargroup.data;

public class Task {

}
