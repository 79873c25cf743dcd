/*
 * Builds the save screen as the editor does: a save view in thumbnail mode over a frame layout in
 * a host activity, and a view manager that answers it. It walks that screen from saving through
 * saved to the share row. setUp waits for the device screen type, which another thread fills in,
 * then wires a listener that records manager events and asks for the share row on SAVE_COMPLETED.
 * The save helper reports progress, hands in a saved file path and runs the looper for three
 * seconds, so every test begins with the share row shown. The tests then check the saved text and
 * its centring, layout after a size change, and tapping share buttons.
 */
package com.privodex.social.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.privodex.lib.control.app.JBCActivity;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.util.JBViewUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The save screen of the editor and the camera preview: saving, saved, then the share row. */
@RunWith(RobolectricTestRunner.class)
public class JBSocialSaveViewTest {

    /**
     * Gives each test a fresh directory for the saved picture, removed after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private JBCActivity host;
    private FrameLayout parent;
    private JBSocialSaveView saveView;
    private JBSocialViewManager manager;
    /**
     * Manager events in the order the listener received them.
     */
    private final List<JBSocialViewManager.Event> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // the application registers the shared parts at start-up; the device figures on a thread
        for (int i = 0; i < 200 && JBDevice.getScreenType() == null; i++) {
            Thread.sleep(10);
        }

        host = Robolectric.buildActivity(JBCActivity.class).setup().get();
        parent = new FrameLayout(host);
        host.setContentView(parent);
        // Idles the main looper so the activity's content is laid out and parent has a size.
        shadowOf(Looper.getMainLooper()).idle();

        // as the editor does: the save view over the screen, then the manager that answers it
        Bitmap thumbnail = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        saveView = new JBSocialSaveView(host, parent, JBSocialSaveView.Mode.THUMBNAIL);
        saveView.setProcessedThumbnail(thumbnail, null);
        // The share row is built with no edit button.
        saveView.setShareEditButtonMode(JBSocialSaveView.EditButtonMode.NONE);
        manager = new JBSocialViewManager(parent, saveView, thumbnail);
        manager.setListener(new JBSocialViewManager.OnEventListener() {
            @Override
            public void socialViewManagerOnEvented(JBSocialViewManager m, JBSocialViewManager.Event event) {
                events.add(event);
                if (event == JBSocialViewManager.Event.SAVE_COMPLETED) {
                    // On SAVE_COMPLETED the listener asks the save view for its share row, passing
                    // null as the argument.
                    m.getSocialViewable().showShareViewAnimated(null);
                }
            }

            @Override
            public void socialViewManagerViewOnEvented(JBSocialViewManager m, JBSocialViewable.Event event, Map<String, Object> params) {
            }
        });
    }

    private File save() throws Exception {
        // A progress of 0.47 must read 50% in the description, so the text is not the raw
        // percentage.
        manager.setSaveViewSaveProgress(0.47f, false);
        assertEquals("SAVING TO YOUR ALBUM...50%", saveView.descriptionTextView.getText().toString());

        File saved = folder.newFile("saved.jpg");
        // Only the saved path is passed; the first and third arguments are null.
        manager.setOriginalBitmap(null, saved.getPath(), null);
        // Three seconds of looper time let the completion and the share row's animation run.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return saved;
    }

    private void tap(String tag) {
        JBSocialShareView shareView = saveView.shareView;
        // Share buttons are found by tag, such as "instagram", not by position.
        for (JBSocialShareView.ShareButtonView button : shareView.buttonViewList) {
            if (tag.equals(button.getTag())) {
                // The touch is aimed at the centre of the button's frame on its parent and
                // dispatched to the share view.
                RectF frame = JBViewUtil.getRectFOnParent(button);
                long now = SystemClock.uptimeMillis();
                shareView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, frame.centerX(), frame.centerY(), 0));
                // The UP comes 50 ms after the DOWN at the same point, which makes a plain tap.
                shareView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, frame.centerX(), frame.centerY(), 0));
                return;
            }
        }
        // An unknown tag fails the test instead of tapping nothing and passing.
        throw new AssertionError("no share button " + tag);
    }

    @Test
    public void saveShowsSavedViewThenShareRow() throws Exception {
        save();

        // Progress plus completion must raise exactly one event, SAVE_COMPLETED.
        assertEquals(1, events.size());
        assertEquals(JBSocialViewManager.Event.SAVE_COMPLETED, events.get(0));
        assertTrue(saveView.getSaveCompleted());
        assertEquals(100, saveView.progressView.getProgress());
        // Finishing the save switches the view from THUMBNAIL to SHARE mode.
        assertEquals(JBSocialSaveView.Mode.SHARE, saveView.viewMode);
        assertEquals(View.VISIBLE, saveView.successDescriptionWrapLayout.getVisibility());
        assertEquals("SAVED IN YOUR ALBUM", ((TextView) saveView.successDescriptionLayout.getChildAt(1)).getText().toString());
        assertNotNull(saveView.shareView);
        // The share row sits in a container inside parent, two levels up, not directly in parent.
        assertEquals(parent, saveView.shareView.getParent().getParent());
    }

    @Test
    public void savedMarkAndTextSitCenteredInTheirRow() throws Exception {
        save();

        View row = saveView.successDescriptionWrapLayout;
        View content = saveView.successDescriptionLayout;
        // The content must have been laid out, and narrower than its row, for the centring check
        // to mean anything.
        assertTrue(content.getWidth() > 0 && content.getWidth() < row.getWidth());
        // Centred with integer division: a 400-wide row and 150-wide content give a left edge of
        // 125.
        assertEquals((row.getWidth() - content.getWidth()) / 2, content.getLeft());
    }

    @Test
    public void shownShareViewLaysOutAgainAndTakesThumbnailsAgain() throws Exception {
        save();

        // the screen changes size after the share row is up, then the picture is handed in again
        int width = parent.getWidth();
        // Removes 100 px of height and lays parent out again by hand at exact sizes, as a screen
        // size change would.
        int height = parent.getHeight() - 100;
        parent.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, width, height);
        // A thumbnail with the swapped 30x40 shape is handed in while the share row is already
        // shown.
        saveView.setProcessedThumbnail(Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888), null);

        // Both the save view and the bottom of the share row must follow the new height, not the
        // one they were first laid out at.
        assertEquals(height, saveView.getHeight());
        assertEquals(height, saveView.shareView.getBottom());
    }

    @Test
    public void shareToMissingAppShowsToastAndToInstalledAppSendsThePicture() throws Exception {
        File saved = save();

        tap("instagram");
        // Without the package, tapping shows a toast and starts no activity.
        assertEquals("Instagram is not installed.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host).getNextStartedActivity());

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.applicationInfo = new ApplicationInfo();
        facebook.applicationInfo.packageName = facebook.packageName;
        // Installing the package in the shadow package manager makes the same kind of tap start an
        // activity.
        shadowOf(host.getPackageManager()).installPackage(facebook);

        tap("facebook");
        Intent sent = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.facebook.katana", sent.getPackage());
        // The picture goes out as a file uri of the saved path in EXTRA_STREAM.
        assertEquals(Uri.fromFile(saved), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
