/*
 * Runs the main screen: onCreate wires five buttons to the shared onClick, builds the reusable
 * progress dialog, and applies the background image from the "bg" preference. It then places a
 * top-level CategoriesFragment, registers a receiver for "OSD_MESSAGE" and starts
 * OSDMessageService. Buttons, menu items and key presses lead to the same few actions:
 * AFChannelsActivity with a REQUEST extra, settings, a database update, or the exit dialog. A
 * database update shows progressDialog and runs DatabaseUpdater, whose callbacks post their UI
 * work to handler, so both must be set up in onCreate before any update can start.
 * showMessageDialog only builds the dialog into the alertDialog field, and its callers then show
 * it.
 */
package com.jalroza.dragonlive;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import com.dalriza.dragonlive.ActivationInfo;
import com.dalriza.dragonlive.AppConfig;

import okhttp3.Response;

/**
 * Acts as the click listener for every button set up in onCreate, so one onClick tells them apart
 * by view id.
 */
public class MoviesMainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Read only for its appName, which tags the error report sent when a database update fails.
     */
    AppConfig appConfig = new AppConfig();
    private Button settingsButton;
    private Button settingsAltButton;
    private Button allChannelsButton;
    private Button refreshButton;
    private Button exitButton;
    private ImageView backgroundView;
    private CategoriesFragment categoriesFragment;
    /**
     * Holds the dialog most recently built by showMessageDialog; each new build replaces the
     * reference, and the caller shows it right after.
     */
    private AlertDialog alertDialog;
    private Handler handler;
    private android.support.v7.widget.Toolbar toolbar;
    /**
     * Built once in onCreate and shared: shown when an update starts, then dismissed either by the
     * success restart or by showUpdateResult.
     */
    ProgressDialog progressDialog;
    /**
     * Shows the on-screen message that OSDMessageService broadcasts.
     */
    private BroadcastReceiver osdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showMessageDialog(getString(R.string.txt_message), intent.getStringExtra("message"));
            // Must follow showMessageDialog, since that call is what assigns alertDialog; the
            // field is null until the first dialog is built.
            alertDialog.show();
        }
    };
    /**
     * Given to the top-level CategoriesFragment; the clicked row position, not a row id, becomes
     * PARENT_CATEGORY, so tapping the third row sends 2 to ChannelsActivity.
     */
    AdapterView.OnItemClickListener categoryClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Intent intent = new Intent(getApplicationContext(), ChannelsActivity.class);
            intent.putExtra("PARENT_CATEGORY", position);
            MoviesMainActivity.this.startActivity(intent);
        }
    };

    /**
     * Called only with false within this class, from the update error path; it dismisses the
     * spinner first, then picks the success or error text by result and shows it in a freshly
     * built message dialog.
     */
    private void showUpdateResult(Boolean result) {
        progressDialog.dismiss();
        String title = MyApplication.getAppContext().getString(R.string.txt_database_update);
        String messageBody;
        if (result) {
            messageBody = MyApplication.getAppContext().getString(R.string.txt_database_updated_successfully);
        } else {
            messageBody = MyApplication.getAppContext().getString(R.string.txt_database_update_error);
        }
        showMessageDialog(title, messageBody);
        alertDialog.show();
    }

    /**
     * Builds but does not show the dialog; its single OK button only dismisses it. The title goes
     * both to the builder and to the inflated alert_title view, and setCustomTitle makes that view
     * the one displayed.
     */
    private void showMessageDialog(String title, String messageBody) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setMessage(messageBody)
                .setCancelable(true);

        builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        View dialogTitle = View.inflate(this, R.layout.alert_title, null);
        TextView txtTitle = dialogTitle.findViewById(R.id.txtTitle);
        txtTitle.setText(title);
        builder.setCustomTitle(dialogTitle);
        alertDialog = builder.create();
    }

    /**
     * Builds and shows a local dialog at once, separate from the alertDialog field; Yes calls
     * exitApp and No only dismisses. The inflated alert_title view gets no text here.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Exit")
                .setMessage("are you sure you want to exit?")
                .setCancelable(true);

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                exitApp();
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();

            }
        });
        builder.setCustomTitle(View.inflate(this, R.layout.alert_title, null));
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Sends the whole task to the background rather than finishing, so this activity and its
     * registered receiver stay alive.
     */
    private void exitApp() {
        moveTaskToBack(true);
    }

    /**
     * Replaces whatever sits in categories_holder with a new top-level fragment: not a child,
     * parent id 0, mode 0. It runs from onCreate and again after an unlock. The listener and
     * parent activity are set directly on the instance, not passed through the arguments bundle.
     */
    private void showCategories() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        categoriesFragment = new CategoriesFragment();
        categoriesFragment.setParentActivity(this);
        categoriesFragment.setItemClickListener(categoryClickListener);
        Bundle bundle = new Bundle();
        bundle.putBoolean("IS_CHILD", false);
        bundle.putInt("PARENT_ID", 0);
        bundle.putInt("MODE", 0);
        categoriesFragment.setArguments(bundle);
        transaction.replace(R.id.categories_holder, categoriesFragment);
        transaction.commit();
    }

    /**
     * Only the Yes button starts an update; No and cancelling just close the confirmation.
     */
    private void confirmDatabaseUpdate() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle(R.string.txt_update)
                .setMessage(R.string.txt_database_update_confirm)
                .setCancelable(true);

        alertBuilder.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // The confirmation closes before the non-cancelable spinner appears, and the
                // spinner stays up until one of the callbacks below dismisses it.
                progressDialog.show();
                DatabaseUpdater updater = new DatabaseUpdater(new DatabaseUpdater.UpdateCallback() {
                    @Override
                    public void onSuccess() {
                        // Restarts this activity with its own intent so the categories are rebuilt
                        // from the updated data, dismissing the progress dialog first.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // restart the activity so it shows the updated data
                                Intent intent = getIntent();
                                // The spinner is dismissed before finish so it is not left
                                // attached to a finishing activity; reusing getIntent carries the
                                // launch extras over to the new instance.
                                progressDialog.dismiss();
                                finish();
                                MoviesMainActivity.this.startActivity(intent);
                            }
                        });
                    }

                    // First sends the error text, tagged with appConfig.appName, to the error
                    // endpoint. Both of its result callbacks are empty, so a failure to report is
                    // ignored and the user still sees the result dialog.
                    @Override
                    public void onError(String errorString) {

                        // report the update error to the server
                        com.a.a_2.a("http://www.errors.example/apk_error/")
                                .a("app", appConfig.appName)
                                .a("error", errorString)
                                .a(com.a.b.e.HIGH)
                                .a()
                                .a(new com.a.f.m() {
                                    @Override
                                    public void a(Response okHttpResponse) {
                                    }

                                    @Override
                                    public void a(com.a.d.a_2 anError) {

                                    }
                                });

                        // The result dialog is shown through handler, so showUpdateResult runs on
                        // the thread that created handler in onCreate.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showUpdateResult(false);
                            }
                        });
                    }
                });
                // Nothing is fetched until start; the outcome arrives only through the callback
                // object passed above.
                updater.start();
            }
        });

        alertBuilder.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });


        View dialogTitle = View.inflate(this, R.layout.alert_title, null);
        TextView txtTitle = dialogTitle.findViewById(R.id.txtTitle);
        // Sets the text on the custom title view, which replaces the builder's own title when
        // shown.
        txtTitle.setText(R.string.txt_database_update);
        alertBuilder.setCustomTitle(dialogTitle);
        alertBuilder.create().show();
    }

    private void setDefaultBackground() {
        this.backgroundView.setImageResource(R.drawable.main_background);
    }

    /**
     * Making the toolbar the support action bar is what lets onCreateOptionsMenu and
     * onOptionsItemSelected put the menu on it; tapping the logo icon does nothing.
     */
    public void setupToolbar() {

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);

        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.drawable.ic_logo);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Handles keys on ACTION_DOWN only, so each press acts once. Back stops here; every other
     * event goes on to super, so the default handling still runs as well.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            Log.e("KEY", "Key down, code " + event.getKeyCode());

            int keyCode = event.getKeyCode();

            // Back hides the app instead of closing this activity, so super never sees it.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                moveTaskToBack(true);
                return true;
            }
            // Unlike Back, this key does not stop the event, so super also receives it after the
            // favourites screen is started.
            if (keyCode == KeyEvent.KEYCODE_TV_SATELLITE_CS) {
                // request -2 opens the favourites list
                Intent intent = new Intent(getApplicationContext(), AFChannelsActivity.class);
                intent.putExtra("REQUEST", -2);
                startActivity(intent);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View v) {

        // Compares against each button field, so all of them must be found in onCreate before the
        // first click. Here REQUEST -1 comes from the button, -2 from the key and menu.
        int id = v.getId();
        if (id == allChannelsButton.getId()) {
            // request -1 opens all channels
            Intent intent = new Intent(getApplicationContext(), AFChannelsActivity.class);
            intent.putExtra("REQUEST", -1);
            startActivity(intent);
        } else if (id == settingsButton.getId()) {
            Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
            startActivity(intent);
        } else if (id == settingsAltButton.getId()) {
            // Reuses the settings branch by simulating a click on the main settings button.
            settingsButton.performClick();
            return;
        } else if (id == refreshButton.getId()) {
            confirmDatabaseUpdate();
        } else if (id == exitButton.getId()) {
            showExitDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Created on the main thread during onCreate; the update callbacks post to it, so it has
        // to exist before refreshButton can start an update.
        this.handler = new Handler();

        this.backgroundView = findViewById(R.id.activityBG);
        // Read before the views are set up and applied after the progress dialog is built;
        // onResume repeats the same check, so on first start the image is loaded twice.
        String bg = MyApplication.preferences.getString("bg");

        this.allChannelsButton = findViewById(R.id.btn_allChannels);
        this.allChannelsButton.setOnClickListener(this);

        this.settingsButton = findViewById(R.id.btn_settings);
        this.settingsButton.setOnClickListener(this);

        this.settingsAltButton = findViewById(R.id.btn_settingss);
        this.settingsAltButton.setOnClickListener(this);

        this.refreshButton = findViewById(R.id.btn_refresh);
        this.refreshButton.setOnClickListener(this);

        this.exitButton = findViewById(R.id.btn_exit);
        this.exitButton.setOnClickListener(this);

        // Indeterminate and non-cancelable, so only code can close it, either the success restart
        // or showUpdateResult.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Updating Channels List...");
        progressDialog.setCancelable(false);
        View dialogTitle = View.inflate(this, R.layout.alert_title, null);
        TextView txtTitle = dialogTitle.findViewById(R.id.txtTitle);
        txtTitle.setText("Please Wait ... ");
        progressDialog.setCustomTitle(dialogTitle);

        // a four-character value means no custom background is set
        if (bg.trim().length() != 4) {
            try {
                // A load failure on this URI falls back to the bundled image instead of leaving
                // the view empty.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(
                        this.getContentResolver(),
                        Uri.parse(bg));
                backgroundView.setImageBitmap(bitmap);

            } catch (IOException e) {
                setDefaultBackground();
                e.printStackTrace();
            }
        } else {
            setDefaultBackground();
        }

        // Stores this activity in a static field that other code reads as the current context,
        // until onDestroy clears it.
        MyApplication.currentContext = this;

        showCategories();
        // Shows the expiry value from ActivationInfo as is, with no formatting.
        Toast.makeText(this, "Your account expires on : " + ActivationInfo.getInstance().expire, Toast.LENGTH_LONG).show();
        setupToolbar();
        new AppPreferences(this).init();
        // The receiver is registered before the service starts, so any broadcast from the service
        // has a listener; onDestroy unregisters it.
        registerReceiver(osdReceiver, new IntentFilter("OSD_MESSAGE"));
        startService(new Intent(this, OSDMessageService.class));
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate. currentContext is cleared only if it
        // still points here, so when the update restart lets a new instance set it first, the old
        // instance leaves it alone.
        unregisterReceiver(osdReceiver);
        if (MyApplication.currentContext == this)
            MyApplication.currentContext = null;
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Several items reuse the button paths: settings via performClick, refresh via the same
        // confirmation, and all channels and favourites with REQUEST -1 and -2.
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            settingsButton.performClick();
        } else if (id == R.id.action_exit) {
            showExitDialog();
        } else if (id == R.id.action_favorites) {
            Intent intent = new Intent(getApplicationContext(), AFChannelsActivity.class);
            intent.putExtra("REQUEST", -2);
            startActivity(intent);
        } else if (id == R.id.action_refresh) {
            confirmDatabaseUpdate();
        } else if (id == R.id.action_all_channels) {
            Intent intent = new Intent(getApplicationContext(), AFChannelsActivity.class);
            intent.putExtra("REQUEST", -1);
            startActivity(intent);
        } else if (id == R.id.action_logout) {
            // Logout clears the remember flag and stored code, then finishes only this activity.
            MyApplication.preferences.putString("remember_me", "no");
            MyApplication.preferences.putString("activation_code", "");
            finish();
        } else if (id == R.id.action_movies) {

            Intent intent = new Intent(this, MoviesActivity.class);
            startActivity(intent);

        } else if (id == R.id.action_search) {

            // Starts the channel list with no REQUEST extra, unlike the all-channels and
            // favourites items.
            Intent intent = new Intent(getApplicationContext(), AFChannelsActivity.class);
            startActivity(intent);
        } else if (id == R.id.action_lock) {
            // Lock needs the password first; only a correct one opens LockDialog, whose unlock
            // rebuilds the category fragment, and a wrong one just shows a toast.
            PasswordDialog passwordDialog = new PasswordDialog();
            Bundle arguments = new Bundle();
            arguments.putInt("mode", 0);
            passwordDialog.setArguments(arguments);
            passwordDialog.setListener(new PasswordDialog.PasswordListener() {
                @Override
                public void onResult(boolean isPasswordCorrect) {
                    if (isPasswordCorrect) {
                        LockDialog lockDialog = new LockDialog();
                        lockDialog.setListener(new LockDialog.LockListener() {
                            @Override
                            public void onUnlocked() {
                                showCategories();
                            }
                        });
                        lockDialog.show(getSupportFragmentManager(), "lock_packages");
                    } else {
                        Toast.makeText(MoviesMainActivity.this, "Wrong Password", Toast.LENGTH_LONG).show();
                    }
                }
            });
            passwordDialog.show(getSupportFragmentManager(), "password_fragment");

        }

        // Every item, handled or not, still goes to super, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Repeats the background logic from onCreate, so a changed "bg" value shows each time the
        // activity comes back to the front.
        super.onResume();
        String bg = MyApplication.preferences.getString("bg");
        if (bg.trim().length() != 4) {
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(
                        this.getContentResolver(),
                        Uri.parse(bg));
                backgroundView.setImageBitmap(bitmap);

            } catch (IOException e) {
                setDefaultBackground();
                e.printStackTrace();
            }
        } else {
            setDefaultBackground();
        }
    }
}
