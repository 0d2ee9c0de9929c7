/*
 * Base screen for the app: it builds the top bar with its title, home, back and all-bulbs buttons,
 * holds the edit and move-item state, and reloads fragments when the update service answers.
 * onResume registers two broadcast receivers and adds an alarm through the application object, and
 * onPause undoes all three, so broadcasts are handled only while the screen is in front. An
 * update-response broadcast posts loader reloads to the main handler for the top fragment and for
 * the shortcuts fragment. A light-response broadcast starts UpdateService again with the all flag
 * set. Subclasses supply beforeGoBack and loadCenterData.
 */
package pl.telverex.fibargroup.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.List;

import pl.telverex.fibargroup.FibaroApplication;
import pl.telverex.fibargroup.R;
import pl.telverex.fibargroup.data.BaseItem;
import pl.telverex.fibargroup.loaders.DataWrapper;
import pl.telverex.fibargroup.service.UpdateService;
import pl.telverex.fibargroup.util.Const;

public abstract class BaseActivity extends FragmentActivity implements GestureDetector.OnGestureListener {

	/**
	 * setupTopBar hides the back button only for HOME and shows the all-bulbs button only for
	 * BULBS, so HOME_BACK and SHUTTERS produce the same bar there.
	 */
	public enum TopbarMode {
		HOME, HOME_BACK, BULBS, SHUTTERS
	};

	protected class StatusUpdateBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every light-response broadcast asks for a full refresh, and its result comes back as
			// the update broadcast that UpdateBroadcastReceiver handles.
			startUpdateService(true);

		}
	}

	private static final String TAG = "BaseActivity";

	protected class UpdateBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			// Only one top fragment gets reloaded, checked in the order sections, cameras,
			// toprooms. initLoader returns the loader that already exists for the id, and
			// forceLoad makes it load again even though it has results.
			handler.post(new Runnable() {
				@Override
				public void run() {
					Fragment f = getSupportFragmentManager().findFragmentByTag("sections");
					if (f != null) {
						getSupportLoaderManager().initLoader(Const.LOADER_TOP, null, (SectionsFragment) f).forceLoad();
					} else {
						f = getSupportFragmentManager().findFragmentByTag("cameras");
						if (f != null) {
							getSupportLoaderManager().initLoader(Const.LOADER_TOP, null, (CameraFragment) f).forceLoad();
						} else {
							f = getSupportFragmentManager().findFragmentByTag("toprooms");
							if (f != null) {
								getSupportLoaderManager().initLoader(Const.LOADER_TOP, null, (TopRoomsFragment) f).forceLoad();
							}
						}
					}
				}
			});

			// The bottom slot is handled in a separate runnable, so the shortcuts fragment reloads
			// whatever top fragment is present.
			handler.post(new Runnable() {
				@Override
				public void run() {
					Fragment f = getSupportFragmentManager().findFragmentByTag("shortcuts");
					if (f != null) {
						getSupportLoaderManager().initLoader(Const.LOADER_BOTTOM, null, (ShortcutsFragment) f).forceLoad();
					}
				}
			});

		}
	}

	/**
	 * Both receivers are created on the first onResume and reused afterwards, so the same
	 * instances are registered and unregistered on every resume and pause.
	 */
	private BroadcastReceiver updateReceiver;

	private BroadcastReceiver statusUpdateReceiver;

	/**
	 * Created while the activity is constructed, so posted runnables run on the main thread, where
	 * fragment and loader managers may be used.
	 */
	protected Handler handler = new Handler();

	/**
	 * Starts empty; getCenterData returns the items held here.
	 */
	protected DataWrapper data = new DataWrapper();

	protected long lastSectionId;

	/**
	 * editable and moveItemMode together decide whether the home button cancels a move or goes
	 * home.
	 */
	protected boolean editable = false;
	protected boolean moveItemMode = false;
	protected BaseItem movedItem = null;
	protected boolean movedCenter = true;

	protected abstract void beforeGoBack();

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		return super.onKeyLongPress(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	public void goHome() {
		// Starting HomeActivity from itself is skipped. FLAG_ACTIVITY_CLEAR_TOP brings an existing
		// HomeActivity forward and finishes the activities above it in the task.
		if (!(this instanceof HomeActivity)) {
			Intent intent = new Intent(this, HomeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	public void goBack() {
		// The subclass hook runs before finish, while the activity is still fully alive.
		beforeGoBack();
		finish();

	}

	public ViewGroup getTopBarLayout() {
		return (ViewGroup) findViewById(R.id.topbarLayout);
	}

	public void setTopBarTitle(CharSequence title) {
		ViewGroup actionBar = getTopBarLayout();
		// Screens whose layout has no top bar or no title view are skipped without error.
		if (actionBar != null) {
			TextView titleText = (TextView) actionBar.findViewById(R.id.topbarTitle);
			if (titleText != null) {
				titleText.setText(title);
			}
		}
	}

	public void setupTopBar(CharSequence title, TopbarMode mode) {
		// Every screen that calls this is switched to full screen.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		ViewGroup topBarLayout = getTopBarLayout();
		// Past this check the layout must contain the title, home, back and all-bulbs views,
		// because they are used without null checks.
		if (topBarLayout != null) {
			TextView titleView = (TextView) topBarLayout.findViewById(R.id.topbarTitle);
			titleView.setText(title);

			View.OnClickListener homeClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// In edit mode with a move in progress, home cancels the move: move mode goes
					// off, movedCenter becomes false and the moved item is cleared.
					if (isEditable() && isMoveItemMode()) {
						setMoveItemMode(false);
						setMovedCenter(false);
						setMovedItem(null);
					} else {
						goHome();
					}
				}
			};
			View homeButton = topBarLayout.findViewById(R.id.homeButton);
			homeButton.setOnClickListener(homeClickListener);

			if (!mode.equals(TopbarMode.HOME)) {
				View.OnClickListener backClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						goBack();
					}
				};
				View backButton = topBarLayout.findViewById(R.id.backButton);
				backButton.setOnClickListener(backClickListener);
			} else {
				View backButton = topBarLayout.findViewById(R.id.backButton);
				backButton.setVisibility(View.GONE);
			}

			if (mode.equals(TopbarMode.BULBS)) {
				topBarLayout.findViewById(R.id.allBulbsButton).setVisibility(View.VISIBLE);
			} else {
				View bulbButton = topBarLayout.findViewById(R.id.allBulbsButton);
				bulbButton.setVisibility(View.GONE);
			}

		}
	}

	public void openActivityOrFragment(Intent intent) {
		startActivity(intent);

	}

	public static Bundle intentToFragmentArguments(Intent intent) {
		// Packs the intent's data URI under "_uri" next to its extras. A null intent gives an
		// empty bundle.
		Bundle arguments = new Bundle();
		if (intent == null) {
			return arguments;
		}
		final Uri data = intent.getData();
		if (data != null) {
			arguments.putParcelable("_uri", data);
		}
		final Bundle extras = intent.getExtras();
		if (extras != null) {
			arguments.putAll(intent.getExtras());
		}
		return arguments;
	}

	public static Intent fragmentArgumentsToIntent(Bundle arguments) {
		Intent intent = new Intent();
		if (arguments == null) {
			return intent;
		}
		final Uri data = arguments.getParcelable("_uri");
		if (data != null) {
			intent.setData(data);
		}
		intent.putExtras(arguments);
		intent.removeExtra("_uri");
		return intent;
	}

	public List<? extends BaseItem> getCenterData() {
		return data.getItems();
	}

	public abstract DataWrapper loadCenterData();

	@Override
	protected void onResume() {
		super.onResume();

		// Registering here and unregistering in onPause keeps both receivers tied to the
		// foreground period.
		IntentFilter filter = new IntentFilter(Const.UPDATE_ACTION_RESP);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		if (updateReceiver == null)
			updateReceiver = new UpdateBroadcastReceiver();
		registerReceiver(updateReceiver, filter);

		IntentFilter filter2 = new IntentFilter(Const.LIGHT_ACTION_RESP);
		filter2.addCategory(Intent.CATEGORY_DEFAULT);
		if (statusUpdateReceiver == null)
			statusUpdateReceiver = new StatusUpdateBroadcastReceiver();
		registerReceiver(statusUpdateReceiver, filter2);

		((FibaroApplication) this.getApplication()).addAlarm();

	}

	@Override
	protected void onPause() {
		super.onPause();

		// Relies on onResume having registered both receivers, which the activity lifecycle
		// ensures before any onPause.
		unregisterReceiver(updateReceiver);
		unregisterReceiver(statusUpdateReceiver);

		((FibaroApplication) this.getApplication()).removeAlarm();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void startUpdateService(boolean all) {
		Intent updater = new Intent(this, UpdateService.class);
		// The all flag travels to UpdateService under Const.PARAM_IN_ALL.
		updater.putExtra(Const.PARAM_IN_ALL, all);
		startService(updater);
	}

	@Override
	public void onLongPress(MotionEvent evt) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// Gesture callbacks return false so the events are not consumed. Subclasses such as
		// BlindActivity override onFling.
		return false;
	}

	@Override
	public boolean onDown(MotionEvent evt) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent evt) {
		Log.d(TAG, "[onShowPress] show press ");

	}

	@Override
	public boolean onSingleTapUp(MotionEvent evt) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		Log.d(TAG, "[onFling] show fling ");
		return false;
	}

	public boolean isMoveItemMode() {
		return moveItemMode;
	}

	public void setMoveItemMode(boolean moveItemMode) {
		this.moveItemMode = moveItemMode;
	}

	public BaseItem getMovedItem() {
		return movedItem;
	}

	public void setMovedItem(BaseItem movedItem) {
		this.movedItem = movedItem;
	}

	public boolean isMovedCenter() {
		return movedCenter;
	}

	public void setMovedCenter(boolean movedCenter) {
		this.movedCenter = movedCenter;
	}

	public void saveItemsOrder(BaseItem movedItem2, BaseItem overItem) {
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}
	
	public void getIconSelector(int itemId){
		
	}

}
