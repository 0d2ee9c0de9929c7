/*
 * Holds the view references of a list or grid cell, so a recycled row's widgets are reached
 * without repeated lookups, plus a dimmer flag that defaults to false.
 */
package pl.telverex.fibargroup.adapter;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import pl.telverex.fibargroup.view.FibaroWebView;

public class BaseWrapper {
	public WebView camera;
	public ImageView button;
	public ImageView button2;
	public View icon;
	public TextView label;
	public TextView temperature;
    public TextView temperature_dest;
    public SeekBar slider;
	public View enabled;
    public View enabled_ext;
	public FibaroWebView cameraFibaro;
    public boolean isDimmer = false;
}
