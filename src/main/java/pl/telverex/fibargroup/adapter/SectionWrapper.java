/*
 * Caches the button of a recycled section row in its tag.
 */
package pl.telverex.fibargroup.adapter;

import android.widget.Button;

public class SectionWrapper {
	public Button sectionButton;
}
