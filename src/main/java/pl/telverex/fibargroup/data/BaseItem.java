/*
 * Contract for model items carrying a numeric id that callers can read and reassign.
 */
package pl.telverex.fibargroup.data;

public interface BaseItem {

    long getId();

    void setId(long id);

}
