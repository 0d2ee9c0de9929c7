/*
 * Lets the user pick a room or scene icon from a grid and returns the chosen drawable name to the
 * caller. The icon_intent extra selects the room list or the scene list; ImageAdapter and the
 * click listener both index that same array by grid position, so the cell shown and the name
 * returned match. A click sets RESULT_OK with the name under "resource" and finishes the activity.
 */
package pl.telverex.fibargroup.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import pl.telverex.fibargroup.R;
import pl.telverex.fibargroup.data.DataHelper;
import pl.telverex.fibargroup.loaders.DataWrapper;
import pl.telverex.fibargroup.util.Const;

public class IconSelectionActivity extends StatusBaseActivity {
    private GridView iconGridView;
    /**
     * Any value other than ROOM_ICON_INTENT selects the scene icons.
     */
    int iconIntent;

    /**
     * Entries are drawable names resolved at run time with getIdentifier; "room_office" is listed
     * twice, so two cells show and return the same icon.
     */
    private String[] roomIcons = new String[]{
            "room_baby",
            "room_baczek",
            "room_bathroom",
            "room_bedroom",
            "room_bile",
            "room_boy",
            "room_butymeskie",
            "room_child",
            "room_cinema",
            "room_dining",
            "room_drzwiwejsciowe",
            "room_garage",
            "room_guest",
            "room_jadalnia",
            "room_kapelusz",
            "room_kawa",
            "room_kitchen",
            "room_klocki",
            "room_kominek",
            "room_konik",
            "room_ksiazki",
            "room_laundry",
            "room_luxurychair",
            "room_office",
            "room_office",
            "room_organizer",
            "room_pillow",
            "room_pioro",
            "room_polkabuty",
            "room_prysznic",
            "room_recznik",
            "room_schody",
            "room_schody2",
            "room_schody3",
            "room_sofa",
            "room_sypialnia",
            "room_sypialnia2",
            "room_szczoteczki",
            "room_toilet",
            "room_wanna",
            "room_wardrobe"
    };

    private String[] sceneIcons = new String[]{
            "scene_dinner",
            "scene_entrance",
            "scene_exit",
            "scene_main",
            "scene_movie"
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.icon_selection);

        // Read before the adapter is attached, since getCount and getView depend on it; a missing
        // extra means room icons.
        iconIntent = getIntent().getIntExtra("icon_intent", Const.ROOM_ICON_INTENT);

        iconGridView = (GridView) findViewById(R.id.center_icon_grid);
        iconGridView.setAdapter(new ImageAdapter(this));

        setupTopBar(getTitle(), TopbarMode.HOME_BACK);

        CharSequence titleText = getString(R.string.icon_select_title);
        setTopBarTitle(titleText == null ? getTitle() : titleText);

        initStatusBar();

        // Filled once here; this activity registers no receiver to refresh it.
        statusBirthdayText.setText(DataHelper.getNameDay());

        iconGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent();
                // Example: in scene mode, position 2 returns "scene_exit".
                intent.putExtra("resource", iconIntent == Const.ROOM_ICON_INTENT ? roomIcons[position] : sceneIcons[position]);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }


    /**
     * Inner class, so it reads iconIntent and both arrays of the enclosing activity.
     */
    class ImageAdapter extends BaseAdapter {
        private Context mContext;

        public ImageAdapter(Context c) {
            mContext = c;
        }

        public int getCount() {
            return iconIntent == Const.ROOM_ICON_INTENT ? roomIcons.length : sceneIcons.length;
        }

        public Object getItem(int position) {
            // getItem and getItemId carry no data; selection works by position alone.
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        // create a new ImageView for each item referenced by the Adapter
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            if (convertView == null) {
                // if it's not recycled, initialize some attributes
                imageView = new ImageView(mContext);
                // GridView.LayoutParams sizes are pixels, so each cell is 85x85 pixels at any
                // screen density.
                imageView.setLayoutParams(new GridView.LayoutParams(85, 85));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setPadding(5, 5, 5, 5);
                imageView.setBackgroundResource(R.drawable.bg_button1);
            } else {
                imageView = (ImageView) convertView;
            }

            String iconName = iconIntent == Const.ROOM_ICON_INTENT ? roomIcons[position] : sceneIcons[position];

            // getIdentifier returns 0 when no drawable has that name, and setBackgroundResource(0)
            // clears the background.
            int resId = getResources().getIdentifier(iconName, "drawable", getPackageName());
            imageView.setBackgroundResource(resId);
            return imageView;
        }
    }


    @Override
    protected void beforeGoBack() {

    }

    @Override
    public DataWrapper loadCenterData() {
        // The grid is filled by ImageAdapter, so no center data is supplied.
        return null;
    }
}
