/*
 * Builds the settings screen inside a custom top bar with home and back buttons. The use-remote
 * checkbox opens a password dialog, and RemoteDataTask checks the credentials in the background.
 * On success it starts UpdateService and checks the box; on failure it shows an error and clears
 * the stored flag. The update preference runs LoadDataTask, which reloads the structure and
 * name-day data through DataHelper. The central list is filled from ConnectionHelper.getServers(),
 * and each choice is passed to ConnectionHelper.setHcId. Both tasks share the exception field and
 * dismiss the password dialog when they finish.
 */
package pl.telverex.fibargroup.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.net.SocketTimeoutException;
import java.util.Arrays;

import pl.telverex.fibargroup.R;
import pl.telverex.fibargroup.data.DataHelper;
import pl.telverex.fibargroup.service.UpdateService;
import pl.telverex.fibargroup.util.ConnectionHelper;
import pl.telverex.fibargroup.util.ConnectionUtils;
import pl.telverex.fibargroup.util.Const;
import pl.telverex.fibargroup.util.exeptions.AuthException;

/**
 * Settings screen backed by the shared preferences file "pl.telverex.fibaro". Turning remote access
 * on asks for a password, and the box is checked only after RemoteDataTask succeeds.
 */
public class PreferencesActivity extends PreferenceActivity {

    private ListPreference centralList;
    /**
     * Shared by both tasks: cleared in onPreExecute, set in doInBackground, and read in
     * onPostExecute to choose between the error dialog and success.
     */
    private Exception exception;
    private Dialog passDialog;
    private CheckBoxPreference useRemotePref;
    SharedPreferences prefs;
    /**
     * True only after a RemoteDataTask succeeds; reset by Cancel or by unchecking. It is also the
     * click handler's return value.
     */
    private boolean loginResult = false;
    private boolean useRemoteChecked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before addPreferencesFromResource, so the inflated preferences read and write
        // the same named file as prefs below.
        getPreferenceManager().setSharedPreferencesName(Const.PREFS_FIBARO_NAME);
        setContentView(R.layout.preferences);

        // setup top bar
        ViewGroup group = (ViewGroup) this.findViewById(R.id.topbarLayout);
        TextView title = (TextView) group.findViewById(R.id.topbarTitle);
        title.setText(getTitle());

        // remove status bar
        getWindow().setFlags(
                android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN,
                android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // ------------
        // Settings
        prefs = this.getSharedPreferences(Const.PREFS_FIBARO_NAME, Context.MODE_PRIVATE);

        String customTitle = getIntent().getStringExtra(Intent.EXTRA_TITLE);

        View button = this.findViewById(R.id.homeButton);
        button.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                goHome();
            }
        });
        View backBtn = this.findViewById(R.id.backButton);
        backBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                goBack();
            }
        });


        // Must run before the findPreference calls below, which return the preferences this XML
        // defines.
        addPreferencesFromResource(R.xml.settings);

        useRemotePref = (CheckBoxPreference) findPreference(Const.PREFS_USE_REMOTE);
        useRemoteChecked = useRemotePref.isChecked();
        useRemotePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                boolean value = prefs.getBoolean(preference.getKey(), false);
                // CheckBoxPreference toggles itself before the click listener runs, so true here
                // means the user has just checked the box.
                if (useRemotePref.isChecked()) {
                    // ask for password
                    passDialog = new Dialog(PreferencesActivity.this);
                    passDialog.setContentView(R.layout.login);
                    passDialog.setTitle(R.string.dialog_remote_pass_title);
                    final EditText passwordField = (EditText) passDialog.findViewById(R.id.passwordEdit);
                    passDialog.show();
                    Button okButton = (Button) passDialog.findViewById(R.id.okButton);
                    Button cancelButton = (Button) passDialog.findViewById(R.id.cancelButton);
                    okButton.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            String newPassword = passwordField.getText().toString();
                            // The credentials go into DataHelper before the task starts, because
                            // RemoteDataTask.doInBackground reads them from
                            // DataHelper.getUsername() and getPassword().
                            DataHelper.setPassword(newPassword);
                            String username = prefs.getString(Const.PREFS_REMOTE_USERNAME, "");
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString(Const.PREFS_REMOTE_PASSWORD, newPassword);
                            editor.commit();
                            DataHelper.setUsername(username);
                            new RemoteDataTask().execute();
                        }
                    });

                    cancelButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (passDialog.isShowing()) {
                                passDialog.dismiss();
                            }
                            // Cancelling clears the in-memory password and the login result, so
                            // the box stays unchecked.
                            DataHelper.setPassword("");
                            loginResult = false;
                        }
                    });
                    // The dialog does not block, so this uses the previous outcome. For example,
                    // with loginResult false the box is unchecked at once and is only checked
                    // later by RemoteDataTask.onPostExecute.
                    useRemotePref.setChecked(loginResult);
                }
                else
                {
                    // Turning remote access off is always accepted, without a check, and ends the
                    // last login.
                    useRemotePref.setChecked(false);
                    loginResult = false;
                }
                return loginResult;
            }

        });
        // Clicking the update preference starts a full reload; returning false leaves the default
        // click handling in place.
        Preference msgsPref = findPreference("pl.telverex.fibaro.update");
        msgsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {

                new LoadDataTask().execute();
                return false;
            }
        });
        centralList = (ListPreference) findPreference(Const.PREFS_CENTRAL_LIST);
        // Ties the list to the use-remote checkbox, so the list is disabled while that box is
        // unchecked.
        centralList.setDependency(Const.PREFS_USE_REMOTE);
        // Entries and values are the same server strings, so the stored value is the server string
        // itself. The last server in the list is the default.
        if (ConnectionHelper.getServers() != null && ConnectionHelper.getServers().size() > 0) {
            centralList.setEnabled(true);
            String[] items = Arrays.asList(ConnectionHelper.getServers().toArray()).toArray(
                    new String[ConnectionHelper.getServers().toArray().length]);
            centralList.setEntries(items);
            centralList.setEntryValues(items);
            centralList.setDefaultValue(ConnectionHelper.getServers().get(ConnectionHelper.getServers().size() - 1));
        }
        centralList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // Passes the chosen server to ConnectionHelper; returning true lets the preference
                // store the new value.
                ConnectionHelper.setHcId((String) newValue);

                return true;
            }
        });

    }

    public void goHome()
    {
        Intent intent = new Intent(this, HomeActivity.class);
        // If HomeActivity is already in the back stack, the activities above it are closed rather
        // than a new HomeActivity being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void goBack()
    {
        finish();
    }

    // ---------------
    private class LoadDataTask extends AsyncTask<Void, Void, Void> {

        /**
         * Each task has its own progress dialog, shown from onPreExecute until onPostExecute.
         */
        private final ProgressDialog dialog = new ProgressDialog(PreferencesActivity.this);

        @Override
        protected void onPreExecute() {
            // forget the error of an earlier attempt
            exception = null;

            dialog.setMessage(getString(R.string.msg_loading_data));
            dialog.show();
        }

        @Override
        protected void onPostExecute(final Void unused) {

            // Once the activity is finishing, no dialogs are shown or dismissed.
            if (!PreferencesActivity.this.isFinishing()) {
                if (exception != null) {

                    AlertDialog.Builder adb = new AlertDialog.Builder(PreferencesActivity.this);
                    adb.setIcon(android.R.drawable.ic_dialog_alert);
                    adb.setTitle(getString(R.string.dialog_error_title));
                    adb.setMessage(getString(R.string.dialog_error_details) + ": " + exception.getMessage());
                    adb.setPositiveButton(getString(R.string.msg_ok), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Confirming the error starts PreferencesActivity again with
                            // CLEAR_TOP, so the screen reopens with freshly built preferences.
                            Intent preferIntent = new Intent(PreferencesActivity.this, PreferencesActivity.class);
                            preferIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivityForResult(preferIntent, 0);

                        }
                    });
                    adb.show();
                }

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // The password dialog is closed here too, in case it is still open when a reload
                // finishes.
                if (passDialog != null && passDialog.isShowing()) {
                    passDialog.dismiss();
                }

            }
        }

        @Override
        protected Void doInBackground(final Void... args) {

            try {
                // The last argument to getRoot follows the local/remote choice; both branches then
                // call updateSimpleStructure(true).
                if (DataHelper.useLocalConnection(PreferencesActivity.this)) {
                    DataHelper.getRoot(true, getApplicationContext(), true);
                    DataHelper.updateSimpleStructure(true);
                } else {

                    DataHelper.getRoot(true, getApplicationContext(), false);
                    DataHelper.updateSimpleStructure(true);
                }

                // The name-day fetch runs only when the structure steps succeed; any exception
                // skips the remaining steps and is kept for onPostExecute.
                DataHelper.setNamDay(ConnectionUtils.connectionGet(Const.NAME_DAY_REQUEST,
                        null, null, null));

            } catch (final SocketTimeoutException e) {
                exception = e;

            } catch (final AuthException e) {
                exception = e;

            } catch (final Exception e) {
                exception = e;
            }

            return null;
        }
    }

    // ---------------
    private class RemoteDataTask extends AsyncTask<Void, Void, Void> {

        private final ProgressDialog dialog = new ProgressDialog(PreferencesActivity.this);

        @Override
        protected void onPreExecute() {
            // forget the error of an earlier attempt
            exception = null;

            dialog.setMessage(getString(R.string.msg_loading_data));
            dialog.show();
        }

        @Override
        protected void onPostExecute(final Void unused) {

            if (!PreferencesActivity.this.isFinishing()) {
                if (exception != null) {

                    AlertDialog.Builder adb = new AlertDialog.Builder(PreferencesActivity.this);
                    adb.setIcon(android.R.drawable.ic_dialog_alert);
                    adb.setTitle(getString(R.string.dialog_error_title));
                    adb.setMessage(getString(R.string.dialog_error_details) + ": " + exception.getMessage());
                    adb.setPositiveButton(getString(R.string.msg_ok), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            Intent preferIntent = new Intent(PreferencesActivity.this, PreferencesActivity.class);
                            preferIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivityForResult(preferIntent, 0);

                        }
                    });
                    adb.show();
                    // On a failed login the stored use-remote flag is written false, so it does
                    // not persist as enabled.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean(Const.PREFS_USE_REMOTE, false);
                    editor.commit();
                } else {
                    // use remote checked -> service calls
                    loginResult = true;
                    // Checking the box here, after the click handler has returned, is what finally
                    // enables remote access on success.
                    useRemotePref.setChecked(true);
                }

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (passDialog != null && passDialog.isShowing()) {
                    passDialog.dismiss();
                }

                // Runs after every attempt, successful or not, so a server list loaded during the
                // login appears in the central list.
                if (ConnectionHelper.getServers() != null && ConnectionHelper.getServers().size() > 0) {
                    centralList.setEnabled(true);
                    String[] items = Arrays.asList(ConnectionHelper.getServers().toArray()).toArray(
                            new String[ConnectionHelper.getServers().toArray().length]);
                    centralList.setEntries(items);
                    centralList.setEntryValues(items);
                    // Default is the last server, as in onCreate.
                    centralList.setDefaultValue(items[items.length - 1]);
                }
            }
        }

        @Override
        protected Void doInBackground(final Void... args) {

            try {
                // The service is started only when this call returns without throwing; any
                // exception skips it and is reported in onPostExecute.
                ConnectionUtils.getRemoteAccessParams(DataHelper.getUsername(), DataHelper.getPassword());

                Intent serviceIntent = new Intent(PreferencesActivity.this, UpdateService.class);
                serviceIntent.putExtra(Const.PARAM_IN_ALL, true);
                PreferencesActivity.this.startService(serviceIntent);
            } catch (final AuthException e) {
                exception = e;
            } catch (final Exception e) {
                exception = e;
            }

            return null;
        }
    }
}
