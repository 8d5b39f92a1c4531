/*
 * Acts as the startup screen that decides whether the user goes to the login screen or the game
 * list, and prepares ads on the way. onCreate sets the layout. In builds whose package name
 * contains "free", it may offer to switch to the installed premium package and starts an
 * interstitial load, whose arrival sets up the other ad networks. onResume resets state and asks
 * RumbleDataSource to init, and every server reply returns through callDone. callDone dispatches
 * on the reply's method name: readSettings leads to performLogin, and a successful login leads to
 * GameListActivity. onPause sets haltExecution so replies that arrive in the background are
 * dropped.
 */
package se.galvolin.rumble.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.chartboost.sdk.Chartboost;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.vungle.sdk.VunglePub;

import se.galvolin.rumble.R;
import se.galvolin.rumble.ad.AdConfiguration;
import se.galvolin.rumble.api.IRumbleDelegate;
import se.galvolin.rumble.api.RumbleDataSource;
import se.galvolin.rumble.model.RumbleResult;
import se.galvolin.rumble.model.User;
import se.galvolin.rumble.util.FacebookConnect;
import se.galvolin.rumble.util.FacebookHelper;
import se.galvolin.rumble.util.Storage;
import se.galvolin.rumble.util.UALibHelper;

public class SplashActivity extends Activity implements IRumbleDelegate, AdListener {

    /**
     * Passed as the ad unit id to the InterstitialAd built in onCreate.
     */
    private static final String CONFIG_ID = "YOUR_AD_CONFIG_ID";

    public static final String LOGIN_FB = "loginFb";

    static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

    private static final String TAG = "SplashActivity";

    GoogleAnalyticsTracker tracker;

    /**
     * Once a "force upgrade" error sets this, callDone ignores every later reply, so only the
     * upgrade dialog can move the user on.
     */
    private boolean forceUpgrade = false;
    /**
     * True from onPause until the next onResume; while set, callDone drops results so a late reply
     * cannot start another activity from the background.
     */
    private boolean haltExecution = false;
    /**
     * Set only in free builds when the premium package is installed; onResume then skips
     * initRumble and leaves it to the dialog's Cancel button.
     */
    private boolean hasPremium = false;
    private Chartboost mCb;

    /**
     * Counts autologin retries after "corrupt user" errors; reset to 0 when the limit sends the
     * user to the login screen.
     */
    private int retryCount = 0;

    /**
     * Counts re-inits after "failed_read_settings" errors; onResume resets it so each visible
     * session gets its own retry budget.
     */
    private int initRetryCount = 0;

    /**
     * Holds what connect.onCreate returned; when true, the readSettings reply does not call
     * performLogin, so the Facebook callback drives login instead.
     */
    private boolean pendingFbLogin = false;

    private FacebookConnect connect;

    private AlertDialog alertDialog;

    /**
     * Application context assigned in onResume; performLogin, showAlert and the error toasts in
     * callDone read it.
     */
    private Context context;

    private FacebookConnect.FacebookConnectListener callback = new FacebookConnect.FacebookConnectListener() {
        @Override
        public void onCompleted(GraphUser fbUser, Response response) {
            try {
                // The Facebook id fills both the facebook id and the username, and the active
                // session's token is sent along; the server's answer comes back to callDone under
                // a method name containing "loginFacebook".
                if (fbUser != null && response.getError() == null) {

                    User user = new User();
                    user.setFacebookId(fbUser.getId());
                    user.setUsername(fbUser.getId());
                    user.setAccessToken(Session.getActiveSession().getAccessToken());

                    RumbleDataSource.getInstance().loginFacebook(user, SplashActivity.this.getApplicationContext(), SplashActivity.this);
                } else {
                    startLoginActivity();
                }
            } catch (Exception e) {
                // Any failure while building the user, for example no active session, falls back
                // to the manual login screen.
                startLoginActivity();
            }
        }

        @Override
        public void onFailed() {
            startLoginActivity();
        }
    };
    Handler mHandler;

    @Override
    public void onCreate(Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);

        // Paired with the decrement in onDestroy so the session manager can count live activities.
        GoogleAnalyticsSessionManager.getInstance(this.getApplication()).incrementActivityCount();

        tracker = GoogleAnalyticsTracker.getInstance();

        // If the layout cannot be inflated, a dialog offers to open the store page for this
        // package; onCreate still continues after the dialog is shown.
        try {
            this.setContentView(R.layout.splash);
        } catch (Exception err) {
            Log.e(TAG, "Problem with installation, cant find all resources!", err);
            final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            try {
                alertDialog.setMessage(getResources().getString(R.string.reinstall));
            } catch (Exception ex) {
                // Used when even the string resource lookup fails.
                alertDialog.setMessage("There is an error in your installation, please reinstall pelvedor.");
            }
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id=" + getPackageName()));
                    startActivity(intent);
                    finish();
                    return;

                }
            });
            alertDialog.show();

        }

        try {
            // Failures are swallowed and mCb may stay unset; each later use of mCb sits in its own
            // try block.
            mCb = Chartboost.sharedChartboost();
        } catch (Exception e) {

        }

        // Free builds are recognised case-insensitively by package name, so a name such as
        // "x.FREE" matches.
        if (this.getPackageName().toLowerCase().contains("free")) {

            hasPremium = this.appInstalledOrNot("se.galvolin.rumble");

            // OK launches the premium app and finishes this one; Cancel starts the init that
            // onResume skipped because hasPremium is true.
            if (hasPremium) {
                final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setMessage(getResources().getString(R.string.premium_installed_run_premium_instead));
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        Intent launchIntent = getPackageManager().getLaunchIntentForPackage("se.galvolin.rumble");
                        startActivity(launchIntent);
                        finish();
                    }
                });

                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        RumbleDataSource.getInstance().initRumble(getApplicationContext(), SplashActivity.this);

                    }
                });
                alertDialog.show();
            }

            Log.d(TAG, "Loading vunglepub...");

            try {
                InterstitialAd interstitial;
                // The ad is not kept in a field; its only effect is the onReceiveAd callback,
                // which configures Chartboost and Vungle.
                interstitial = new InterstitialAd(this, CONFIG_ID);
                interstitial.setAdListener(this);
                interstitial.loadAd(new AdRequest());
            } catch (Exception e) {
                UALibHelper.logE("RumbleBaseActivity", e.getMessage());

            }

        } else {
            Log.d(TAG, "Skipping vunglepub...");
        }

        connect = new FacebookConnect(this, callback, true);
        // Created after the ad setup and before onResume's initRumble, so pendingFbLogin is known
        // by the time the readSettings reply arrives.
        pendingFbLogin = connect.onCreate(_savedInstanceState, true);
    }

    @Override
    protected void onStart() {
        super.onStart();

        try {
            mCb.onStart(this);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        try {
            mCb.onStop(this);
        } catch (Exception e) {

        }
    }

    /**
     * Runs after settings are read and picks one of three routes. If autologin is allowed it calls
     * autoLogin. If it is not and no USERNAME preference exists, it asks the server for an account
     * tied to this device. If a username is stored but autologin is not allowed, it opens the
     * login screen. The asynchronous routes report back through callDone.
     */
    private void performLogin() {
        if (!RumbleDataSource.getInstance().canAutologin(context)) {

            Log.d(TAG, "Can't let you autologin!");

            //Autologin based on device Id
            if (!PreferenceManager.getDefaultSharedPreferences(context).contains("USERNAME")) {
                Log.d("MIGRATION", "No previous user, trying autolog by device");
                RumbleDataSource.getInstance().readUserByDeviceId(SplashActivity.this, SplashActivity.this);
            } else {
                Log.d("MIGRATION", "Previous user, but logged out");
                startLoginActivity();
            }
        } else {
            Log.d(TAG, "Attempting autologin!");
            Log.d("MIGRATION", "Attempting regular autologin!");
            RumbleDataSource.getInstance().autoLogin(context, this);

        }
        Log.d(TAG, "OnCreate finished!");

    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Keeps the ad libraries in step with the activity lifecycle; any failure, including
            // an unset mCb, is ignored.
            VunglePub.onResume();
            mCb.clearCache();
        } catch (Exception e) {

        }

        // These are reset before initRumble so callDone accepts its reply, has a context, and
        // starts with a fresh retry budget.
        haltExecution = false;
        context = getApplicationContext();
        initRetryCount = 0;

        //Show migration warning for previously logged in users
        if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).contains("USERNAME")) {
            GameListActivity.showMigration = true;
        }

        if (!hasPremium) {
            //Init rumble gets settings, and continues. Including autologin
            RumbleDataSource.getInstance().initRumble(getApplicationContext(), SplashActivity.this);
        }

        tracker.trackPageView("/");

    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package, so reaching the next line
     * means the package is installed.
     */
    private boolean appInstalledOrNot(String packageName) {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    private void showAlert() {
        // Not cancelable, so the only way out is OK, which opens the store page for this package
        // and finishes the activity.
        alertDialog = new AlertDialog.Builder(SplashActivity.this).create();
        alertDialog.setCancelable(false);
        alertDialog.setTitle(context.getResources().getString(R.string.rumble_needs_an_update));
        alertDialog.setMessage(context.getResources().getString(R.string.we_have_updated_the_dictionary_used_in_rumble_you_need_to_upgrade_to_the_latest_version_to_continue_playing));

        // Setting OK Button
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id=" + getPackageName()));
                        startActivity(intent);
                        finish();
                    }
                });

        // Showing Alert Message
        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    @Override
    public void onPause() {
        // Set before calling super so a reply arriving during pause handling is already ignored.
        haltExecution = true;
        super.onPause();
        try {
            VunglePub.onPause();
        } catch (Exception e) {

        }
    }

    private final Handler handlerEvent = new Handler() {
        public void handleMessage(Message _msg) {
            switch (_msg.what) {

                case 1:

                    break;
                case 2:
                    startLoginActivity();
                default:
                    super.handleMessage(_msg);
                    break;
            }
        }
    };

    /**
     * Callback for every RumbleDataSource request made here. Successful replies are matched
     * exactly by method name, except loginFacebook, which is matched by substring.
     */
    @Override
    public void callDone(RumbleResult result) {

        Log.d(TAG, "callDone: " + result.getMethod());

        // Nothing is handled after a forced upgrade or while paused; the reply is dropped, not
        // queued.
        if (!forceUpgrade && !haltExecution) {

            if (result.getException() == null) {

                if (result.getMethod().equals("readUserByDeviceId")) {

                    // The reply carries the account previously used on this device. OK logs in
                    // with its stored username and password, and Cancel opens the login screen.
                    final User user = (User) result.getData();

                    AlertDialog.Builder deviceLogin = new AlertDialog.Builder(this);
                    deviceLogin.setCancelable(false);
                    deviceLogin.setMessage(getResources().getString(R.string.this_device_have_previously_been_used_by_user__do_you_want_to_use_this_account, user.getUsername()));
                    deviceLogin.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            RumbleDataSource.getInstance().login(user.getUsername(), user.getPassword(), getApplicationContext(), SplashActivity.this);
                        }
                    });

                    deviceLogin.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startLoginActivity();
                        }
                    });

                    AlertDialog dialog = deviceLogin.create();
                    // The dialog is not shown if the activity is already finishing.
                    if (!isFinishing()) {
                        dialog.show();
                    }
                }
                // readSettings is the reply to initRumble; login starts only here, unless a
                // Facebook login is already pending.
                if (result.getMethod().equals("readSettings")) {
                    if (!pendingFbLogin) {
                        Log.d(TAG, "Settings read, trying login");
                        performLogin();
                    }
                }
                if (result.getMethod().equals("login") || result.getMethod().equals("autologin")) {

                    User currentUser = RumbleDataSource.getInstance().readUser();
                    // instanceof is false for null, so the game list opens only when a user was
                    // actually stored.
                    if (currentUser instanceof User) {
                        startGameListActivity();
                    }

                }
                if (result.getMethod().contains("loginFacebook")) {
                    // Disables regular autologin after a Facebook login and saves the session for
                    // later use.
                    Storage.getInstance().setCanAutoLogin(getApplicationContext(), false);
                    FacebookHelper.saveSession(getApplicationContext(), Session.getActiveSession());
                    startGameListActivity();
                }
            } else {
                // String.valueOf turns a null message into the text "null", so toLowerCase cannot
                // throw; all matching below is by lower-case substring.
                String err = String.valueOf(result.getException().getMessage()).toLowerCase();
                Log.e(TAG, "callDone error: " + err);

                try {
                    // The checks are independent ifs, so a message containing several phrases
                    // triggers each matching branch in turn.
                    if (err.contains("entity not found")) {
                        startLoginActivity();
                    }

                    if (err.contains("force upgrade")) {
                        forceUpgrade = true;
                        showAlert();
                    }
                    if (err.contains("failed_read_settings")) {
                        //retry connect
                        if (initRetryCount < 10) {
                            initRetryCount++;
                            RumbleDataSource.getInstance().initRumble(getApplicationContext(), SplashActivity.this);
                        } else {
                            //Ooops! cant connect - give up and quit
                            Toast.makeText(this, context.getResources().getString(R.string.connection_error), Toast.LENGTH_LONG).show();
                            finish();
                        }

                    }

                    // Connection failures are not retried; the user sees a toast and the activity
                    // finishes.
                    if (err.contains("network error") || err.contains("server connection error")) {
                        Toast.makeText(this, context.getResources().getString(R.string.connection_error), Toast.LENGTH_LONG).show();
                        finish();

                    }
                    if (err.contains("unknown username")) {
                        Toast.makeText(this, context.getResources().getString(R.string.unknown_username), Toast.LENGTH_LONG).show();
                        startLoginActivity();
                    }
                    if (err.contains("wrong password")) {
                        Toast.makeText(this, context.getResources().getString(R.string.wrong_password), Toast.LENGTH_LONG).show();
                        startLoginActivity();
                    }
                    if (err.contains("corrupt user")) {
                        Toast.makeText(SplashActivity.this, "Corrupt user, retrying", Toast.LENGTH_SHORT).show();
                        // retryCount 0, 1 and 2 retry autologin, so there are three retries; a
                        // fourth corrupt-user error resets the count and opens the login screen.
                        if (retryCount < 3) {
                            retryCount++;
                            RumbleDataSource.getInstance().autoLogin(context, this);

                        } else {
                            retryCount = 0;
                            Toast.makeText(SplashActivity.this, "Auto retry failed, please try again later.", Toast.LENGTH_LONG).show();
                            startLoginActivity();
                        }
                    }

                } catch (Exception e) {
                    // Do nothing
                }

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the increment done in onCreate.
        GoogleAnalyticsSessionManager.getInstance(this.getApplication()).decrementActivityCount();
    }

    private void startLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        // Finishing the splash screen keeps Back from returning to it.
        this.finish();
    }

    private void startGameListActivity() {
        Intent intent = new Intent(this, GameListActivity.class);
        startActivity(intent);
        this.finish();
    }

    @Override
    public void onDismissScreen(Ad ad) {
    }

    @Override
    public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
    }

    @Override
    public void onLeaveApplication(Ad ad) {
    }

    @Override
    public void onPresentScreen(Ad ad) {
    }

    @Override
    public void onReceiveAd(Ad ad) {
        try {
            AdConfiguration ac = new AdConfiguration();
            if (ac.readConfiguration(SplashActivity.this)) {
                // Matching is by substring of the enum's toString, so a Start value naming both
                // networks sets up both.
                if (ac.getVal(AdConfiguration.Fields.Start).contains(AdConfiguration.AdNetworks.ChartBoost.toString())) {
                    String appId = ac.getVal(AdConfiguration.Fields.ChartBoostAppId);
                    String appSignature = ac.getVal(AdConfiguration.Fields.ChartBoostAppSig);

                    // Initialize Chartboost
                    mCb.onCreate(SplashActivity.this, appId, appSignature, null);
                    mCb.startSession();

                    mCb.cacheInterstitial();
                }

                if (ac.getVal(AdConfiguration.Fields.Start).contains(AdConfiguration.AdNetworks.Vungle.toString())) {
                    VunglePub.init(getApplicationContext(), ac.getVal(AdConfiguration.Fields.VungleAppId));
                }
            }
        } catch (Exception e) {
            UALibHelper.logE("RumbleBaseActivity", e.getMessage());

        }
    }
}
