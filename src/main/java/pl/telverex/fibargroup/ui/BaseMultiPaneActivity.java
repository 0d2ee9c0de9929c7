package pl.telverex.fibargroup.ui;

/**
 * Base of the screens that hold several fragments: sections or rooms, the center items and more.
 */
public abstract class BaseMultiPaneActivity extends BaseActivity {
}
