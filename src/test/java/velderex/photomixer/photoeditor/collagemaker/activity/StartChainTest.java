/*
 * Runs the first-launch path with the application class from the manifest. The application fills
 * the static Common fields that other screens read. The terms screen (Collage_One_Time_Activity)
 * starts the splash only once its checkbox is ticked. The acceptance is remembered, so a later
 * terms screen goes straight on to the splash and finishes itself. When offline, the splash shows
 * a toast and opens the hub once its ad fails. Each test builds its own activities, and an
 * acceptance made by one activity is read by the next one built in the same test.
 */
package velderex.photomixer.photoeditor.collagemaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.CheckBox;

import com.privodex.Moldiv.others.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import unnamed.CollageUtils;
import velderex.photomixer.photoeditor.collagemaker.PhotoBaseApplication;
import velderex.photomixer.photoeditor.collagemaker.R;

/** Launcher -> terms -> splash -> hub, with the manifest's application. */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest {

    @Test
    public void applicationFillsWhatTheOtherScreensRead() {
        // Holds only if the runner used the manifest's application class rather than a plain
        // Application; the Common checks below depend on that application having set those fields.
        assertTrue(RuntimeEnvironment.getApplication() instanceof PhotoBaseApplication);
        // the classic screens read the preferences and the device figures under Common's names
        assertNotNull(Common.pref);
        assertNotNull(Common.editor);
        assertTrue(Common.MAX_MEMORY > 0);
        assertEquals(35, Common.API_VERSION);
    }

    @Test
    public void untickedStartStaysWithToast() {
        Collage_One_Time_Activity terms = Robolectric.buildActivity(Collage_One_Time_Activity.class).setup().get();
        terms.findViewById(R.id.start_one).performClick();
        // The exact toast text is compared, so rewording the screen's message breaks this test.
        assertEquals("Please Accept terms of Service to Continue", ShadowToast.getTextOfLatestToast());
        // No intent was started and the activity is not finishing: without the tick the user stays
        // on the terms screen.
        assertNull(shadowOf(terms).getNextStartedActivity());
        assertFalse(terms.isFinishing());
    }

    @Test
    public void tickedStartOpensSplashAndSecondLaunchSkipsTerms() {
        Collage_One_Time_Activity terms = Robolectric.buildActivity(Collage_One_Time_Activity.class).setup().get();
        ((CheckBox) terms.findViewById(R.id.Ckeckbox)).setChecked(true);
        terms.findViewById(R.id.start_one).performClick();
        assertEquals(PhotoSplashScreenActivity.class.getName(), shadowOf(terms).getNextStartedActivity().getComponent().getClassName());
        assertTrue(terms.isFinishing());

        // A second terms screen built in the same test sees the stored acceptance: it shows no
        // view with the start button's id and starts the splash at once.
        Collage_One_Time_Activity again = Robolectric.buildActivity(Collage_One_Time_Activity.class).setup().get();
        assertNull(again.findViewById(R.id.start_one));
        assertEquals(PhotoSplashScreenActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void secondLaunchClosesTermsScreenBehindSplash() {
        Collage_One_Time_Activity terms = Robolectric.buildActivity(Collage_One_Time_Activity.class).setup().get();
        ((CheckBox) terms.findViewById(R.id.Ckeckbox)).setChecked(true);
        terms.findViewById(R.id.start_one).performClick();
        // back from the splash must not land on a blank terms screen
        assertTrue(Robolectric.buildActivity(Collage_One_Time_Activity.class).setup().get().isFinishing());
    }

    @Test
    public void privacyLinkOpensBrowser() {
        Collage_One_Time_Activity terms = Robolectric.buildActivity(Collage_One_Time_Activity.class).setup().get();
        terms.findViewById(R.id.privacy).performClick();
        Intent browser = shadowOf(terms).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Compares against CollageUtils.siteUrl rather than a literal, so the test follows
        // whatever address that field holds.
        assertEquals(CollageUtils.siteUrl, browser.getDataString());
    }

    @Test
    public void splashOfflineShowsToastThenHub() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow ConnectivityManager reports no connection, which
        // sends the splash down its offline branch.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<PhotoSplashScreenActivity> splash = Robolectric.buildActivity(PhotoSplashScreenActivity.class).setup();
        assertEquals("Please Connect Internet Connection", ShadowToast.getTextOfLatestToast());
        // 3900 ms is just short of the 4 s delay, so nothing may have started yet; the further 200
        // ms below brings the clock to 4100 ms, past it.
        ShadowLooper.idleMainLooper(3900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        // after 4 s the interstitial stand-in fails to load and the hub opens
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(CollageHomeActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
