package pl.telverex.fibargroup.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public class RoomWrapper {
    public ImageView roomIcon;
    public TextView roomName;
    public ImageView roomLight;
}
