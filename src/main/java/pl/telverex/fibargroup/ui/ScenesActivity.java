/*
 * Shows the scenes from DataHelper.getScenes as list rows, each with an icon, a name and a play
 * button. Each play button keeps its own Scene in its tag and sends clicks to the activity's
 * onClick, which starts that scene. Icons are edited through IconSelectionActivity:
 * getIconSelector saves the row position, and onActivityResult applies the chosen name, redraws
 * the row and writes the scene back into the shared scene list. Selecting or touching a row does
 * nothing.
 */
package pl.telverex.fibargroup.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import pl.telverex.fibargroup.R;
import pl.telverex.fibargroup.adapter.BaseWrapper;
import pl.telverex.fibargroup.data.BaseItem;
import pl.telverex.fibargroup.data.DataHelper;
import pl.telverex.fibargroup.data.Scene;
import pl.telverex.fibargroup.loaders.DataWrapper;
import pl.telverex.fibargroup.util.Const;
import pl.telverex.fibargroup.util.exeptions.MissingNetworkException;
import pl.telverex.fibargroup.util.exeptions.SynchronizeException;

public class ScenesActivity extends BaseMultiPaneActivity implements OnCenterActionsListener, View.OnClickListener {

	private static final String TAG = "ScenesActivity";

	private GestureDetector myGesture;
	private LayoutInflater inflater;
	private ListView listView;
	/**
	 * Row position saved by getIconSelector and used to find the scene in onActivityResult.
	 */
	private int editableViewPosition;
	/**
	 * The scene bound most recently in getCenterItemView; onClick uses it only when a button's tag
	 * holds no Scene.
	 */
	private Scene mItem;
	

	View.OnTouchListener gestureListener;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		myGesture = new GestureDetector(this);

		// Feeds each event to the gesture detector and returns false, so the view's own handling
		// still runs.
		gestureListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				myGesture.onTouchEvent(event);
				return false;
			}
		};
		inflater = LayoutInflater.from(this);

		setEditable(true);

		setContentView(R.layout.scenes);
		setupTopBar(this.getTitle(), BaseActivity.TopbarMode.HOME_BACK);
		
		CharSequence title = this.getIntent().getStringExtra(Intent.EXTRA_TITLE);
		this.setTopBarTitle(title != null ? title : this.getTitle());
	}
	
	
	@Override
	public void onCenterItemSelected(long id, int position) {
	}

	@Override
	public View getCenterItemView(int position, View convertView,
			ViewGroup parent, BaseItem item) {
		BaseWrapper wrapper = null;
		if (convertView == null) {
			// The row is inflated once and its views are cached in a BaseWrapper tag, which
			// recycled rows reuse.
			convertView = inflater.inflate(R.layout.scene_item, parent, false);
			wrapper = new BaseWrapper();
			wrapper.icon = convertView.findViewById(R.id.scene_icon);
			wrapper.label = (TextView) convertView.findViewById(R.id.scene_name);
			wrapper.button = (ImageView) convertView.findViewById(R.id.scene_play_button);
			
			convertView.setTag(wrapper);
		} else {
			wrapper = (BaseWrapper) convertView.getTag();
		}

		mItem = (Scene) item;
		// icons
		
		
		int iconDrawable = getResources().getIdentifier(
				mItem.getSceneIconName(), "drawable", getPackageName());
		
		// A value of 0 means no drawable has that name, and the icon is then left unset.
		if (iconDrawable != 0) {
			wrapper.icon.setBackgroundResource(iconDrawable);
		}
		
		// the play button remembers its own scene
		wrapper.button.setTag(mItem);
		// The activity is the click listener for every play button; onClick tells them apart by
		// the tag set just above.
		wrapper.button.setOnClickListener(this);
		
		wrapper.label.setText(mItem.getName());

		return convertView;
	}

	@Override
	protected void beforeGoBack() {
		// NOTHING TO DO HERE
	}

	@Override
	public DataWrapper loadCenterData() {
		DataWrapper result = new DataWrapper();
		result.setItems(DataHelper.getScenes());
		return result;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scene_play_button:
			Scene scene = v.getTag() instanceof Scene ? (Scene) v.getTag() : mItem;
			try {
				// A missing network is only printed, while a synchronisation error shows its
				// message in a toast.
				scene.startScene(this);
			} catch (MissingNetworkException e) {
				e.printStackTrace();
			} catch (SynchronizeException e) {
				Toast.makeText(this, e.getMessage(), 1000).show();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onCenterItemTouched(View v, MotionEvent event) {
		return false;
	}


	@Override
	public int getItemsPerPage() {
		return 0;
	}


	@Override
	public void getIconSelector(int viewPosition) {
		this.editableViewPosition = viewPosition;
		
		Intent iconSelector = new Intent(ScenesActivity.this, IconSelectionActivity.class);
		iconSelector.putExtra("icon_intent", Const.SCENE_ICON_INTENT);
		startActivityForResult(iconSelector, Const.ICON_REQUEST);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		
		if (requestCode == Const.ICON_REQUEST && resultCode == RESULT_OK) {
			String newIconName = (String)result.getCharSequenceExtra("resource");
			
			// The list is looked up again here and read at the position saved before the picker
			// was opened.
			listView = (ListView) findViewById(R.id.center_list);
			Scene scene = (Scene) listView.getItemAtPosition(editableViewPosition);
			
			boolean iconChanged = false;
			try {
				iconChanged = scene.setSceneIconName(this, newIconName);
				if (iconChanged) {
					// The row is redrawn only when setSceneIconName reports a change. Children
					// count from the first visible row, positions from the list's start.
					listView.getChildAt(editableViewPosition - listView.getFirstVisiblePosition())
        				.findViewById(R.id.scene_icon)
        				.setBackgroundResource(
        					getResources().getIdentifier(newIconName, "drawable",
        							getPackageName())
                         );
        		}
			} catch (SynchronizeException ex) {
				Toast.makeText(this, ex.getMessage(), 1000).show();
			    Log.e(TAG, "Synchronize error");
			} catch (MissingNetworkException ex) {
				Toast.makeText(this, "No internet connection", 1500).show();
			}
			
			// The scene is put back into the shared list at the index found by its id, even if
			// setting the icon threw.
			int scenePosition = DataHelper.getSceneListPosition(scene.getId());
			DataHelper.getScenes().set(scenePosition, scene);
		}
	}
}
