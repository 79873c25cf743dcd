/*
 * Runs the inspiration feed activity end to end under Robolectric against a local catalogue
 * server, whose files each test writes into a temporary folder first. startFeed starts the server,
 * sets the feed's host property to the server's address, and opens the activity from the hub's
 * button so it receives the intent the hub builds. runUntil pumps the main looper while the feed
 * loads in the background, and find walks the view tree to reach views the activity gives no
 * handle to. tearDown clears the host property and stops the server so no test inherits them from
 * the one before.
 */
package com.privodex.Util.inspiration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.privodex.Util.inspiration.post.Info;
import com.privodex.Util.inspiration.post.InfoManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import localserver.CatalogueServer;
import velderex.photomixer.photoeditor.collagemaker.R;
import velderex.photomixer.photoeditor.collagemaker.activity.CollageHomeActivity;

@RunWith(RobolectricTestRunner.class)
public class InspirationActivityTest {

    /**
     * Serves as the server's document root; JUnit creates it before each test and deletes it
     * afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set only by startFeed, so it stays null when a test fails before the server starts; that is
     * why tearDown checks it.
     */
    private CatalogueServer server;

    @After
    public void tearDown() {
        // System properties are process-wide, so leaving this set would point the next test's feed
        // at a server that has already stopped.
        System.clearProperty(Common.HOST_PROPERTY);
        if (server != null) server.stop();
    }

    /**
     * Builds one feed entry as JSON text; the same image URL is given for all three resolutions,
     * so whichever the feed picks resolves to img/<id>.png. The assertion on the opened link
     * expects {{base}} to end up as the server's base URL.
     */
    private static String item(String type, String id) {
        String img = "{\"url\":\"{{base}}/img/" + id + ".png\"}";
        return "{\"type\":\"" + type + "\",\"id\":\"" + id + "\",\"link\":\"{{base}}/p/" + id + "\","
                + "\"caption\":{\"from\":{\"username\":\"photocollage\"}},"
                + "\"images\":{\"low_resolution\":" + img + ",\"standard_resolution\":" + img + ",\"thumbnail\":" + img + "}}";
    }

    /**
     * Creates parent directories so nested names such as photocollage/media.json can be written.
     */
    private void write(String name, byte[] data) throws Exception {
        File file = new File(folder.getRoot(), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    private InspirationActivity startFeed() throws Exception {
        // The address is read back from baseUrl after the start instead of being built from the
        // port argument.
        server = CatalogueServer.start(folder.getRoot(), 0);
        System.setProperty(Common.HOST_PROPERTY, server.baseUrl().replace("http://", ""));

        // The feed is opened from its button on the hub, with the texts and art the hub hands it.
        CollageHomeActivity hub = Robolectric.buildActivity(CollageHomeActivity.class).setup().get();
        hub.findViewById(R.id.btn_inspiration_velderex).performClick();
        // The intent the hub's shadow recorded builds the feed activity, so the extras it reads
        // are the ones the hub set.
        return Robolectric.buildActivity(InspirationActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
    }

    /**
     * Polls at most 800 times with 25 ms sleeps, about 20 seconds, idling the main looper each
     * round so callbacks posted by loader threads run. The final idle drains work posted after the
     * last check. A timeout does not fail here; the assertion after the call does.
     */
    private static void runUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 800 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void feedListsServedPostsAndATapOpensThePost() throws Exception {
        // Two image posts and a video, which the list leaves out.
        write("photocollage/media.json", ("{\"more_available\":false,\"items\":["
                + item("image", "p1") + "," + item("video", "v1") + "," + item("image", "p2") + "]}").getBytes(StandardCharsets.UTF_8));
        // Encodes a 4x4 RGB image as PNG in memory; both posts are served the same bytes.
        ByteArrayOutputStream pngOut = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", pngOut);
        byte[] png = pngOut.toByteArray();
        write("img/p1.png", png);
        write("img/p2.png", png);

        final InspirationActivity activity = startFeed();
        // Two, not three: the test expects the video entry not to count as a loaded image.
        runUntil(() -> activity.getLoadedImageCount() == 2);
        assertEquals(2, activity.getLoadedImageCount());

        // Header row, p1, p2, footer row.
        com.privodex.Util.inspiration.post.ListView list = findList(activity);
        ListAdapter adapter = list.getAdapter();
        // Four rows, so the posts sit at positions 1 and 2 between the header and the footer.
        assertEquals(4, adapter.getCount());
        assertEquals("p1", ((Info) adapter.getItem(1)).postId);
        assertEquals("p2", ((Info) adapter.getItem(2)).postId);

        // The post pictures are fetched into the cache.
        final String thumb = ((Info) adapter.getItem(2)).thumbImagePath;
        // Thumbnails are fetched after the list fills, so a second wait is needed before checking
        // the cache.
        runUntil(() -> cached(thumb));
        assertTrue(cached(thumb));

        // Position 2 and id 2 pick p2; the tap is expected to start an ACTION_VIEW intent with
        // that post's link.
        list.performItemClick(adapter.getView(2, null, list), 2, 2);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(server.baseUrl() + "/p/p2", opened.getDataString());
    }

    /**
     * A non-null bitmap from the shared manager means the picture at that path has been fetched.
     */
    private static boolean cached(String path) {
        return InfoManager.getManager().getBitmap(path) != null;
    }

    /**
     * Found by type, because the activity exposes no reference to its list.
     */
    private static com.privodex.Util.inspiration.post.ListView findList(InspirationActivity activity) {
        return (com.privodex.Util.inspiration.post.ListView) find(activity, v -> v instanceof com.privodex.Util.inspiration.post.ListView);
    }

    @Test
    public void missingFeedShowsTheErrorDialog() throws Exception {
        // Nothing is written to the server root, so the feed file is missing.
        final InspirationActivity activity = startFeed();
        runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // The message is compared with the string resource, not with a literal.
        assertEquals(activity.getString(R.string.inspiration_error_message), shadowOf(dialog).getMessage().toString());
        assertEquals(0, activity.getLoadedImageCount());
    }

    @Test
    public void feedWithoutItemsLeavesAnEmptyListAndTheTagOpensTheAccount() throws Exception {
        // A feed object with no "items" key at all.
        write("photocollage/media.json", "{\"more_available\":false}".getBytes(StandardCharsets.UTF_8));
        final InspirationActivity activity = startFeed();
        // The image count stays at 0 either way, so the end of loading is detected by the progress
        // view leaving the list layout.
        runUntil(() -> find(activity, v -> v instanceof ProgressView && v.getParent() instanceof com.privodex.Util.inspiration.post.ListLayout) == null);
        assertEquals(0, activity.getLoadedImageCount());

        // The "#tag" label in the header opens the account page.
        find(activity, v -> v instanceof TextView && ((TextView) v).getText().toString().startsWith("#")).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /**
     * Breadth-first search from the decor view; returns the first match in that order, or null
     * when no view matches.
     */
    private static View find(InspirationActivity activity, java.util.function.Predicate<View> match) {
        ArrayDeque<View> queue = new ArrayDeque<>();
        queue.add(activity.getWindow().getDecorView());
        while (!queue.isEmpty()) {
            View v = queue.poll();
            if (match.test(v)) return v;
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) queue.add(((ViewGroup) v).getChildAt(i));
            }
        }
        return null;
    }
}
