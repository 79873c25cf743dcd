/*
 * Starts the photo picker under Robolectric with the manifest's application, and fills a test
 * media store with small JPEG files written into a temporary folder. The first test checks album
 * order and photo counts, opens an album, taps its newest photo, and follows the started intent
 * into the collage editor. The other two tests check that the picker's background threads end when
 * the activity is destroyed, and that album covers beyond the tenth still load. The picker and its
 * threads post work to the main looper, so each test polls in a bounded loop that sleeps and idles
 * the looper until the expected state appears.
 */
package com.privodex.lib.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.privodex.lib.gallery.manager.JBGalleryViewManager;
import com.privodex.lib.gallery.ui.JBGalleryAlbumListItemLayout;
import com.privodex.lib.gallery.ui.JBGalleryPhotoListItemLayout;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFeature;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import unnamed.CollageEditView;
import unnamed.CollageItemView;
import unnamed.CollageUtils;
import velderex.photomixer.photoeditor.collagemaker.activity.CollageEditActivity;
import velderex.photomixer.photoeditor.collagemaker.activity.TestMediaStore;

/** The photo picker with the manifest's application, which registers its target at start-up. */
@RunWith(RobolectricTestRunner.class)
public class JBGalleryActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each test replaces this with a freshly installed store before adding photos. addPhoto uses
     * it, so install has to come first.
     */
    private TestMediaStore media;

    /**
     * Writes a 60x40 solid-colour JPEG into a folder named after the album. It then registers the
     * file with the album's hash code and name, the added time and the orientation. A larger added
     * value makes the photo newer.
     */
    private File addPhoto(String album, String name, int orientation, long added) throws Exception {
        File dir = new File(folder.getRoot(), album);
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(0xff336699);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return media.addFile(file, album.hashCode(), album, added, orientation);
    }

    @Before
    public void waitForDeviceFigures() throws Exception {
        // the application registers the screen figures on a thread at start-up
        for (int i = 0; i < 200 && JBDevice.getScreenType() == null; i++) {
            Thread.sleep(10);
        }
    }

    /**
     * Collects matching views depth-first, including the root itself, so it works on a list view
     * or on any container.
     */
    private static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(find(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    @Test
    public void listsAlbumsOwnFirstAndTapOpensTargetWithThePhoto() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        media = TestMediaStore.install();
        // Camera gets two photos and the other albums get one each. The Camera photo added at 300
        // is the newest and the only one with a rotation of 90, so the intent checks below can
        // tell it apart.
        addPhoto("Camera", "old.jpg", 0, 100);
        addPhoto("Download", "d.jpg", 0, 150);
        addPhoto(JBFeature.getAppName(), "mine.jpg", 0, 200);
        File newest = addPhoto("Camera", "new.jpg", 90, 300);

        JBGalleryActivity activity = Robolectric.buildActivity(JBGalleryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // albums: the app's own first, then by name, each with its photo count
        List<JBGalleryAlbumListItemLayout> albums = find(JBGalleryViewManager.getManager().getAlbumListView(), JBGalleryAlbumListItemLayout.class);
        assertEquals(3, albums.size());
        assertEquals(JBFeature.getAppName(), albums.get(0).albumName.getText().toString());
        assertEquals("Camera", albums.get(1).albumName.getText().toString());
        assertEquals("2", albums.get(1).albumCount.getText().toString());
        assertEquals("Download", albums.get(2).albumName.getText().toString());

        // Camera's photos, newest first
        albums.get(1).performClick();
        // the list waits on a thread for its first measure, then slides in
        for (int i = 0; i < 100 && JBGalleryViewManager.getManager().getListMode() != JBGalleryViewManager.ListMode.PHOTO; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(JBGalleryViewManager.ListMode.PHOTO, JBGalleryViewManager.getManager().getListMode());
        JBGalleryPhotoListItemLayout first = null;
        int shown = 0;
        for (JBGalleryPhotoListItemLayout cell : find(JBGalleryViewManager.getManager().getPhotoListView(), JBGalleryPhotoListItemLayout.class)) {
            // A cell's tag holds its photo position. Only tags of 0 or more are counted as shown,
            // and the cell tagged 0 is the newest Camera photo.
            if ((Integer) cell.getTag() >= 0) shown++;
            if ((Integer) cell.getTag() == 0) first = cell;
        }
        assertEquals(2, shown);
        assertNotNull(first.getPictureImageView().getDrawable());

        first.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(CollageEditActivity.class.getName(), opened.getComponent().getClassName());
        // The intent must carry the file URI and rotation of the newest photo. This checks that
        // the sort order and the orientation passed through from the media store.
        assertEquals(Uri.fromFile(newest), opened.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(90, opened.getIntExtra("Orientation", 0));

        // the editor shows the tapped photo in the first cell of the collage (layout 0 after a start)
        CollageUtils.layoutIndex = 0;
        Robolectric.buildActivity(CollageEditActivity.class, opened).setup();
        ViewGroup cells = CollageEditView.collageView;
        // The tapped photo fills cell 0, so that cell's select container is hidden, while cell 1
        // still shows its container.
        assertEquals(View.GONE, ((CollageItemView) cells.getChildAt(0)).selectContainer.getVisibility());
        assertEquals(View.VISIBLE, ((CollageItemView) cells.getChildAt(1)).selectContainer.getVisibility());
    }

    /**
     * Position 9 is the tenth and last photo. This is false until its cell exists and has a
     * picture.
     */
    private static boolean lastPhotoShown() {
        if (JBGalleryViewManager.getManager().getPhotoListView() == null) return false;
        for (JBGalleryPhotoListItemLayout cell : find(JBGalleryViewManager.getManager().getPhotoListView(), JBGalleryPhotoListItemLayout.class)) {
            if ((Integer) cell.getTag() == 9) return cell.getPictureImageView().getDrawable() != null;
        }
        return false;
    }

    @Test
    public void closingThePickerEndsThePhotoListThreads() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        media = TestMediaStore.install();
        for (int i = 0; i < 10; i++) {
            addPhoto("Camera", "p" + i + ".jpg", 0, i);
        }

        ActivityController<JBGalleryActivity> controller = Robolectric.buildActivity(JBGalleryActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Takes a snapshot of the threads that exist before the album is opened, so that the
        // difference afterwards holds only threads started by the photo list.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        find(JBGalleryViewManager.getManager().getAlbumListView(), JBGalleryAlbumListItemLayout.class).get(0).performClick();
        // past the first two rows the pictures come from the loading thread and its pool
        for (int i = 0; i < 100 && !lastPhotoShown(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(lastPhotoShown());
        Set<Thread> started = new HashSet<>(Thread.getAllStackTraces().keySet());
        started.removeAll(before);

        controller.pause().stop().destroy();
        for (Thread thread : started) {
            // a decode task may still be waiting for the main thread to show its picture
            for (int i = 0; i < 100 && thread.isAlive(); i++) {
                thread.join(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertFalse(thread.getName(), thread.isAlive());
        }
    }

    @Test
    public void coversPastTheTenthAlbumLoadInTheBackground() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        media = TestMediaStore.install();
        for (int i = 0; i < 12; i++) {
            // Twelve albums named AlbumA to AlbumL with one photo each. Sorted by name, index 9 is
            // the tenth album and index 11 is the last.
            addPhoto("Album" + (char) ('A' + i), "p.jpg", 0, i);
        }

        Robolectric.buildActivity(JBGalleryActivity.class).setup();
        List<JBGalleryAlbumListItemLayout> albums = find(JBGalleryViewManager.getManager().getAlbumListView(), JBGalleryAlbumListItemLayout.class);
        assertEquals(12, albums.size());
        // the first ten covers are decoded at once, the rest by the loading thread
        for (int i = 0; i < 100 && albums.get(11).albumTitleImageView.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(albums.get(9).albumTitleImageView.getDrawable());
        assertNotNull(albums.get(11).albumTitleImageView.getDrawable());
    }
}
