package pl.telverex.fibargroup.interfaces;

/**
 * Interface for properties that could be shown or hidden
 */
public interface Visibility {

  /**
   * Returns true when the property should be shown.
   */
  public boolean isVisible();
}
