/*
 * Shows the rooms of one section as a grid of cells, nine per page, each with the room's icon, a
 * light indicator, a blind indicator and the temperature. Choosing a section in SectionsFragment
 * stores its id in sectionId and restarts the center loader, whose data comes from loadCenterData.
 * A touch-down on the grid records the room under the finger, and a later vertical fling switches
 * that room's lights through the activity's own onFling. Selecting a room opens RoomRoomsActivity.
 * The icon picker and item reordering both write the change through DataHelper and then update the
 * shown cell or reload the grid.
 */
package pl.telverex.fibargroup.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import pl.telverex.fibargroup.R;
import pl.telverex.fibargroup.adapter.BaseWrapper;
import pl.telverex.fibargroup.data.BaseItem;
import pl.telverex.fibargroup.data.DataHelper;
import pl.telverex.fibargroup.data.Room;
import pl.telverex.fibargroup.loaders.DataWrapper;
import pl.telverex.fibargroup.util.Const;
import pl.telverex.fibargroup.util.DeviceStateUtil;
import pl.telverex.fibargroup.util.exeptions.AuthException;
import pl.telverex.fibargroup.util.exeptions.MissingNetworkException;
import pl.telverex.fibargroup.util.exeptions.SynchronizeException;

public class RoomsActivity extends BaseMultiPaneActivity implements SectionsFragment.OnSectionSelectedListener, OnCenterActionsListener {

	private static final String TAG = "RoomsActivity";
	/**
	 * Section whose rooms loadCenterData returns; starts at 1 and is replaced by each
	 * onSectionSelected call.
	 */
	private long sectionId = 1;
	/**
	 * -1 means the last touch was over no room; onFling acts only when itemId > 0.
	 */
	private long itemId = -1;
	/**
	 * Grid position of the room under the last touch-down; it is left unchanged when the touch
	 * missed every room.
	 */
	private int itemPosition = -1;
	
	/**
	 * Fling thresholds: pixels of vertical travel and pixels per second of vertical speed, both of
	 * which must be exceeded.
	 */
	private static final int SWIPE_MIN_DISTANCE = 100;
    private static final int SWIPE_THRESHOLD_VELOCITY = 100;
	
	private GestureDetector myGesture;
	private GridView grid = null;
	private HorizontalListView sectionList = null;
	private LayoutInflater inflater;

	View.OnTouchListener gestureListener;
	
	/**
	 * Grid position saved by getIconSelector so that onActivityResult can find which room the
	 * chosen icon belongs to.
	 */
	private int editableViewPosition;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setEditable(true);
		
		// The activity itself is the gesture listener, so the detector's callbacks land in onDown
		// and onFling below.
		myGesture = new GestureDetector(RoomsActivity.this);
		
		// Returns false so the event is not consumed, and the grid still gets its clicks and
		// scrolling after the detector has seen the event.
		gestureListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			    myGesture.onTouchEvent(event);
			    return false;
			}
		};
		inflater = LayoutInflater.from(this);

		setContentView(R.layout.rooms);
		setupTopBar(this.getTitle(), BaseActivity.TopbarMode.HOME_BACK);
		
		// The caller can set the top bar title through EXTRA_TITLE; without it the activity's own
		// title is used.
		CharSequence title = this.getIntent().getStringExtra(Intent.EXTRA_TITLE);
		this.setTopBarTitle(title != null ? title : this.getTitle());
	}
	
	@Override
	protected void beforeGoBack() {
		// do nothing
	}

	@Override
	public void onSectionSelected(long id) {
		Log.d(TAG, "onTopItemClick");
		sectionId = id;
        // The reload is posted to the handler rather than run here; without a fragment tagged
        // "center" nothing is reloaded.
        handler.post(new Runnable() {
            public void run() {
                Fragment f = getSupportFragmentManager().findFragmentByTag("center");
                if(f != null) {
    				getSupportLoaderManager().restartLoader(Const.LOADER_CENTER, null, (PagedItemsFragment) f);
                }
            }
        });
	}


	@Override
	public List<Integer> getCategories() {
		// SectionsFragment passes these categories, dimmer and switcher, to its adapter.
		List<Integer> categories = new ArrayList<Integer>();
		categories.add(Const.CAT_DIMMER);
		categories.add(Const.CAT_SWITCHER);
		return categories;
	}


	@Override
	public void onSectionsLoaded() {
		// do nothing
		
	}


	@Override
	public View getCenterItemView(int position, View convertView, ViewGroup parent, BaseItem item) {
		BaseWrapper wrapper = null;
		// The cell is inflated only once and its child views are cached in a BaseWrapper tag; a
		// recycled convertView reuses them.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.center_pager_item, parent, false);
			wrapper = new BaseWrapper();
			wrapper.icon = convertView.findViewById(R.id.item_icon);
			wrapper.label = (TextView) convertView.findViewById(R.id.item_text);
			wrapper.temperature = (TextView) convertView.findViewById(R.id.item_temperature);
			wrapper.enabled = convertView.findViewById(R.id.item_enabled);
            wrapper.enabled_ext = convertView.findViewById(R.id.item_enabled_ext);
			convertView.setTag(wrapper);

		} else {
			wrapper = (BaseWrapper) convertView.getTag();
		}

		Room mItem = (Room)item;
		//icons
		
		int iconDrawable = getResources().getIdentifier(mItem.getRoomIconName(),
                "drawable", getPackageName());
        // getIdentifier returns 0 when no drawable has the room's icon name, and in that case no
        // icon is set.
        if (iconDrawable != 0) {
        	wrapper.icon.setBackgroundResource(iconDrawable);
        }
        
        // The light indicator appears only if the room has at least one switcher or dimmer;
        // INVISIBLE keeps its space in the layout.
        if (mItem.getDevicesByCategories(Const.CAT_SWITCHER, Const.CAT_DIMMER).size() > 0) {
        	if (!mItem.isAnyLightOn()) {
        		wrapper.enabled.setBackgroundResource(R.drawable.light_room_off);
        	} else {
        		wrapper.enabled.setBackgroundResource(R.drawable.light_room_on);
        	}
        	wrapper.enabled.setVisibility(View.VISIBLE);
		} else {
        	wrapper.enabled.setVisibility(View.INVISIBLE);
		}
        
        // The blind indicator follows the same pattern: shown only for rooms with blind devices,
        // open if any blind is on, closed otherwise.
        if (mItem.getDevicesByCategories(Const.CAT_BLIND).size() > 0) {
        	if (!mItem.isAnyDeviceOn(Const.CAT_BLIND)) {
        		wrapper.enabled_ext.setBackgroundResource(R.drawable.roleta_room_closed);
        	} else {
        		wrapper.enabled_ext.setBackgroundResource(R.drawable.roleta_room_open);
        	}
        	wrapper.enabled_ext.setVisibility(View.VISIBLE);
		} else {
        	wrapper.enabled_ext.setVisibility(View.INVISIBLE);
		}
        
        // Values of -255 and below mean there is no reading, and the temperature label is
        // hidden. A recycled cell hides what an earlier room showed.
        if (mItem.getTemperature() > -255) {
        	wrapper.temperature.setText(String.valueOf(mItem.getTemperature()) + "ºC");
        	wrapper.temperature.setVisibility(View.VISIBLE);
        } else {
        	wrapper.temperature.setVisibility(View.INVISIBLE);
        }
		   
		wrapper.label.setText(mItem.getName());
		
		return convertView;
	}


	@Override
	public void onCenterItemSelected(long id, int position) {
		// The room id travels to RoomRoomsActivity in the "id" extra.
		Intent myIntent = new Intent(this, RoomRoomsActivity.class);
		myIntent.putExtra("id", id);
		startActivity(myIntent);
	}


	@Override
	public DataWrapper loadCenterData() {
		DataWrapper result = new DataWrapper();
		result.setItems(DataHelper.getRoomsBySection(sectionId));
		return result;
	}
	
	/**
	 * Always returns false, so the grid's own touch handling goes on after this method.
	 */
	public boolean onCenterItemTouched(View v, MotionEvent event) {
        Log.d(TAG, "[onCenterItemTouched] started");
        // Every touch of the grid reaches the gesture detector, also the down that starts a fling.
        gestureListener.onTouch(v, event);

        if (event.getAction() == MotionEvent.ACTION_DOWN) 
        {
            Log.d(TAG, "[onCenterItemTouched] action down");
            
            // The grid is kept so that onActivityResult can look up the edited room later.
            grid = (GridView)v;
            
            int x = (int) event.getX();
            int y = (int) event.getY();
            // The coordinates are relative to the grid, which is what pointToPosition expects.
            int position = grid.pointToPosition(x, y);
            
            // pointToPosition returns INVALID_POSITION (-1) off any item; no room is recorded
            // then.
            if(position > GridView.INVALID_POSITION) {
            	itemPosition = position;
            	Room room = (Room)grid.getItemAtPosition(position);
                // This id is the room that onFling will act on.
                itemId = room.getId();
            } else {
                itemId = -1;
            }
            
        }
        
        return false;
	}
	
	public int getItemsPerPage() {
		return 9;
	}


	@Override
	public void saveItemsOrder(BaseItem first, BaseItem second) {
		// The two rooms are swapped in DataHelper, the update service is started, and the grid is
		// then reloaded on the handler so it shows the new order.
		DataHelper.switchRooms(RoomsActivity.this, first, second, true);
		startUpdateService(true);
		
		handler.post(new Runnable() {
            public void run() {
                Fragment f = getSupportFragmentManager().findFragmentByTag("center");
                if(f != null) {
    				getSupportLoaderManager().restartLoader(Const.LOADER_CENTER, null, (PagedItemsFragment) f);
                }
            }
        });
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		// Its result is ignored here, since gestureListener discards what onTouchEvent returns.
		return true;

	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	// swipe down switches the room's lights off, swipe up switches them on
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Down at y=200, up at y=350 with speed 400: 150 > 100, so the lights go off. Down at
        // y=400, up at y=250: the lights go on, and itemId becomes 0, so a further fling waits for
        // a new touch-down over a room. Exceptions thrown here are caught and dropped, and true is
        // returned either way.
        try {
                if(e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE 
                		&& Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                        
                        if(itemId > 0) {
                            DeviceStateUtil.changeLightningsStateInRoom(this, itemId, false);
                        }
                }
                
                else if(e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE 
                		&& Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                        
                        if(itemId > 0) {
                        	DataHelper.getRoomById(itemId);
                        	DeviceStateUtil.changeLightningsStateInRoom(this, itemId, true);
                        } 
                        itemId = 0;
                }
        } catch(Exception e) {
        }
        return true;
	}


	@Override
	public boolean onItemSectionTouched(View v, MotionEvent event) {
		// DO NOTHING
		return false;
	}
	
	@Override
	public void getIconSelector(int viewPosition) {
		// The position is stored before the picker starts; the ICON_REQUEST code is how
		// onActivityResult recognises the reply.
		editableViewPosition = viewPosition;
		
		Intent iconSelector = new Intent(RoomsActivity.this, IconSelectionActivity.class);
		iconSelector.putExtra("icon_intent", Const.ROOM_ICON_INTENT);
		startActivityForResult(iconSelector, Const.ICON_REQUEST);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		Log.d("CheckStartActivity", "onActivityResult and resultCode = " + resultCode);
		super.onActivityResult(requestCode, resultCode, result);
		
		if (requestCode == Const.ICON_REQUEST && resultCode == RESULT_OK) {
			// The picked drawable name comes in the "resource" extra, and the room is read from
			// the grid at the saved position.
			String newIconName = (String)result.getCharSequenceExtra("resource");
			Room room = (Room) grid.getItemAtPosition(editableViewPosition);
        	
			try {
	        	// setRoomIconName reports whether the icon changed; the cell is redrawn only when
	        	// it did.
	        	boolean iconChanged = room.setRoomIconName(this, newIconName);
	        	
	        	SharedPreferences prefs = getSharedPreferences(Const.PREFS_FIBARO_NAME, MODE_PRIVATE);
	            // The app works in local mode unless the remote-use preference is set; with no
	            // stored value it defaults to local.
	            boolean isLocalMode = !prefs.getBoolean(Const.PREFS_USE_REMOTE, false);
	        	
	        	// Root details are fetched again, and the mode decides which connection is used.
	        	DataHelper.getRootDetails(true, getApplicationContext(), isLocalMode);
	        	
	        	if (iconChanged) {
		        	grid.getChildAt(editableViewPosition)
	        			.findViewById(R.id.item_icon)
	        			.setBackgroundResource( getResources().getIdentifier(newIconName,
	        					"drawable", getPackageName()));
		        }
			} catch (SynchronizeException ex) {
				Toast.makeText(this, ex.getMessage(), 1000).show();
			    Log.e(TAG, "Synchronize error");
			} catch (MissingNetworkException ex) {
				Toast.makeText(this, "No internet connection", 1500).show();
			} catch (SocketTimeoutException ex) {
				ex.printStackTrace();
			} catch (AuthException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// This runs after the try, whatever it caught, so the cached room map always receives
			// the edited room object under its id.
			DataHelper.getRoomsWithDevices().put(room.getId(), room);
        }

	}
}
