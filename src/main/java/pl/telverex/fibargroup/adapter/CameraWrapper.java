/*
 * Caches the button of a recycled camera row in its tag.
 */
package pl.telverex.fibargroup.adapter;

import android.widget.Button;

public class CameraWrapper {
	public Button cameraButton;
}
