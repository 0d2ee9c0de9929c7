/*
 * WebView that ignores touch: it claims not to be in touch mode and declines every touch event it
 * is given.
 */
package pl.telverex.fibargroup.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class FibaroWebView extends WebView {

	public FibaroWebView(Context context) {
		super(context);
	}

	public FibaroWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FibaroWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isInTouchMode() {
        return false;
    }

	@Override
	public boolean onTouchEvent(MotionEvent evt){
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent evt){
		return false;
	}
}
