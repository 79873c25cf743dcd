/*
 * First-launch gate that shows a terms screen once and then hands off to
 * PhotoSplashScreenActivity. A "RanBefore" flag in this activity's own preferences decides which
 * path runs. Before that check, every launch also writes "first" into a package-named preferences
 * file through PrefsHelper. The start button stores the flag only when the checkbox is ticked. The
 * privacy link opens CollageUtils.siteUrl only when a network is connected.
 */
package velderex.photomixer.photoeditor.collagemaker.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import velderex.photomixer.photoeditor.collagemaker.R;

import unnamed.CollageUtils;
import unnamed.PrefsHelper;

public class Collage_One_Time_Activity extends Activity {

    Context activityContext;
    private ImageView button;
    /**
     * Activity-scoped preferences from getPreferences; they hold the "RanBefore" flag.
     */
    private SharedPreferences prefs;
    private LinearLayout mainLayout;
    private CheckBox checkBox;
    private TextView privacyText;
    /**
     * Its sharedPrefs field is replaced directly below rather than through a method.
     */
    private PrefsHelper prefsHelper;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, since window features can't be requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        activityContext = this;
        prefsHelper = new PrefsHelper(activityContext);
        prefs = this.getPreferences(MODE_PRIVATE);
        // Defaults to false, so a fresh install shows the consent layout.
        boolean ranBefore = prefs.getBoolean("RanBefore", false);

        try {
            // Opens the file named "var_" plus the package name, and writes "first" on every
            // launch before the RanBefore branch.
            prefsHelper.sharedPrefs = prefsHelper.appContext.getSharedPreferences("var_" + prefsHelper.context.getPackageName(), MODE_PRIVATE);
            SharedPreferences.Editor editor = prefsHelper.sharedPrefs.edit();
            editor.putString("first", "first");
            editor.commit();
        } catch (Exception e) {
        }

        // Returning users never see this layout, because setContentView is skipped.
        if (ranBefore) {
            Intent splashIntent = new Intent(activityContext, PhotoSplashScreenActivity.class);
            startActivity(splashIntent);
            finish();
        } else {
            setContentView(R.layout.activity_collage_one_time);
            privacyText = (TextView) findViewById(R.id.privacy);
            mainLayout = (LinearLayout) findViewById(R.id.mainlay);
            checkBox = (CheckBox) findViewById(R.id.Ckeckbox);
            privacyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The browser opens only when a connection is detected; otherwise a toast is
                    // shown.
                    if (CollageUtils.isNetworkConnected(activityContext)) {
                        Uri uri = Uri.parse(CollageUtils.siteUrl);
                        Intent openurl = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(openurl);
                    } else {
                        Toast.makeText(activityContext, "Check Your Internet Connection And Try Again.",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
            button = (ImageView) findViewById(R.id.start_one);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the box is unchecked, the flag is not stored and execution falls
                    // through to the toast.
                    boolean done = checkBox.isChecked();
                    if (done) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("RanBefore", true);
                        // commit writes synchronously, so the flag is saved before the next screen
                        // starts.
                        editor.commit();
                        Intent splashIntent;
                        // Both branches build the same intent, so the stored value does not change
                        // the destination.
                        if (prefsHelper.getValue("first").equals("first")) {
                            splashIntent = new Intent(getApplicationContext(), PhotoSplashScreenActivity.class);
                        } else {
                            splashIntent = new Intent(getApplicationContext(), PhotoSplashScreenActivity.class);
                        }
                        startActivity(splashIntent);
                        // Finishing removes this screen from the back stack, so Back from the
                        // splash doesn't return here.
                        finish();
                        return;
                    }
                    Toast.makeText(activityContext, "Please Accept terms of Service to Continue", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

}
