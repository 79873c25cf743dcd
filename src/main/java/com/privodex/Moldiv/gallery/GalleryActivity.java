/*
 * Lets the user fill the slots of the current collage or stitch layout with photos from the
 * device's MediaStore, then opens the next screen. onCreate groups every image into buckets in the
 * static GalleryUtils maps and builds one cell per slot from LayoutManager and SlotManager. It
 * shows the folders, as a grid on tablets and a list on phones. Tapping a folder swaps in its
 * photo grid. Tapping a photo flies a copy of its thumbnail to the selected cell of the horizontal
 * bar and stores the picture there, and the delete icon clears a cell. Apply or back ends in
 * finish(boolean), which picks the next activity from intent extras. The static GalleryUtils
 * fields and the Common.isAnimationWorking flag are shared by all handlers, and that flag blocks
 * input while any transition runs.
 */
package com.privodex.Moldiv.gallery;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.Moldiv.collage.CollageActivity;
import com.privodex.Moldiv.edit.EditActivity;
import com.privodex.Moldiv.gallery.sub.CellListUtils;
import com.privodex.Moldiv.gallery.sub.FolderGridAdapter;
import com.privodex.Moldiv.gallery.sub.FolderListAdapter;
import com.privodex.Moldiv.gallery.sub.FolderPictureAdapter;
import com.privodex.Moldiv.gallery.sub.GalleryUtils;
import com.privodex.Moldiv.gallery.sub.HorizontialPhotoListAdapter;
import com.privodex.Moldiv.gallery.sub.PictureInfo;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.LayoutThumbnailCreator;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.Moldiv.main.sub.HorizontalListView;
import com.privodex.Moldiv.others.Common;
import com.privodex.Moldiv.others.Constants;
import com.privodex.Moldiv.others.ImageManager;
import com.privodex.Moldiv.others.Util;
import com.privodex.Util.OSVersionException;
import com.privodex.Util.SystemStringSize;
import com.privodex.Util.animation.ViewScaleTranslateAnimation;
import com.privodex.lib.control.app.JBCActivity;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFeature;

import java.util.ArrayList;
import java.util.List;

import velderex.photomixer.photoeditor.collagemaker.R;

/**
 * Implements the delete-icon callback, so the cell bar adapter can clear a slot through
 * setOnDeleteIconListener.
 */
public class GalleryActivity extends JBCActivity implements HorizontialPhotoListAdapter.DeleteIconListener
{
    /**
     * On tablets this is built over the still-empty folderList; on phones it is built over every
     * image path, newest first.
     */
    ImageGalleryAdapter adapter ;
    SelectedPhotoAdapter adapter_selectedPhoto;
    private static final String TAG = "GalleryActivity";
    /**
     * Static, so the same selection list is seen by every instance of this activity; removeImage
     * edits it and pushes it to adapter_selectedPhoto.
     */
    public static ArrayList<Uri> mSelectedImages  = new ArrayList<Uri>();
    private FolderGridAdapter folder_gridAdapter;
    private FolderListAdapter folder_listAdapter;
    private FolderPictureAdapter picture_adapter;
    private HorizontialPhotoListAdapter horizontialPhotoListAdapter;

    private HorizontalListView cell_listview;
    private GridView folder_gridview;
    private GridView folder_listview;
    private GridView photo_gridview;
    private LinearLayout navi_item_layout;
    private TextView cell_count_msg;

    private ImageView cell_apply_button;

    private TextView navi_folder_txt;
    private TextView navi_item_txt;
    private TextView navi_folder_but;
    private TextView navi_item_count_txt;
    private RelativeLayout gallery_navi_folders;
    private RelativeLayout gallery_navi_items;

    private View.OnClickListener apply_listener = new ApplyButtonListener();
    private RelativeLayout gallery_full_layout;
    private AdapterView.OnItemClickListener cell_listener = new CellItemClickListener();
    private AdapterView.OnItemClickListener folder_listener = new FolderItemClickListener();

    /**
     * Read from the layout in setCellInfo. Stitch controls whether apply is allowed, and Stitch or
     * Collage makes setCellInfo compact and pad the cells.
     */
    private Layout.LayoutType type;
    /**
     * Set once a photo is placed or removed; while it is true, back on the folder page asks before
     * discarding.
     */
    private boolean isChangedState = false;
    /**
     * Set at the start of finish(boolean), so apply clicks and item-page animations that arrive
     * afterwards are ignored.
     */
    private boolean isFinished = false;
    /**
     * Shared by both "back to folders" controls: the view dims to half alpha while the finger is
     * on it, and it returns to the folder page only when the finger lifts inside it.
     */
    private View.OnTouchListener navigationTouch_listener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false leaves the event unconsumed, so no navigation can begin while a page
            // transition or photo flight is running.
            if (Common.isAnimationWorking) {
                return false;
            }

            // Raw coordinates and the global visible rect are both in screen space, so they can be
            // compared directly to tell whether the finger is still over the view.
            int X = (int)event.getRawX();
            int Y = (int)event.getRawY();
            Rect rect = new Rect();
            v.getGlobalVisibleRect(rect);
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    v.setAlpha(0.5f);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (rect.contains(X, Y)) {
                        v.setAlpha(0.5f);
                    } else {
                        v.setAlpha(1.0f);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    v.setAlpha(1.0f);
                    break;
                case MotionEvent.ACTION_UP:
                    // Releasing the finger outside the view cancels the press; releasing it inside
                    // runs the same steps as onBackPressed does on the photo page.
                    if (rect.contains(X, Y)) {
                        if (JBDevice.getScreenType().isTablet()) {
                            ((FolderGridAdapter)folder_gridview.getAdapter()).notifyDataSetChanged();
                        }
                        // -1 means no folder is open; the picture adapter is refreshed with that
                        // value before the photo grid is hidden.
                        setFolderPosition(-1);
                        if (JBDevice.getScreenType().isTablet()) {
                            folder_gridview.setVisibility(View.VISIBLE);
                        } else {
                            folder_listview.setVisibility(View.VISIBLE);
                        }
                        photo_gridview.setVisibility(View.INVISIBLE);
                        startAnimationFolderPage();
                    }
                    v.setAlpha(1.0f);
                    break;
                default :

            }
            // Consuming ACTION_DOWN is what makes the later MOVE and UP events reach this
            // listener.
            return true ;
        }
    };
    private AdapterView.OnItemClickListener picture_listener = new PictureItemClickListener();
    private List<Uri> folderList = new ArrayList<Uri>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only phones are locked to portrait. Tablets may rotate, and onConfigurationChanged
        // recomputes their column counts.
        if (!JBDevice.getScreenType().isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.gallery_layout);
        cell_listview = (HorizontalListView) findViewById(R.id.cell_listview);
        folder_gridview = (GridView) findViewById(R.id.folder_gridview);
        folder_listview = (GridView) findViewById(R.id.folder_listview);
        photo_gridview = (GridView) findViewById(R.id.photo_gridview);
        navi_item_layout = (LinearLayout) findViewById(R.id.navi_item_layout);
        cell_count_msg = (TextView) findViewById(R.id.cell_count_msg);
        cell_apply_button = (ImageView) findViewById(R.id.cell_apply_button);
        navi_folder_txt = (TextView) findViewById(R.id.navi_folder_txt);
        navi_item_txt = (TextView) findViewById(R.id.navi_item_txt);
        navi_folder_but = (TextView) findViewById(R.id.navi_folder_but);
        navi_item_count_txt = (TextView) findViewById(R.id.navi_item_count_txt);
        gallery_navi_folders = (RelativeLayout) findViewById(R.id.gallery_navi_folders);
        gallery_navi_items = (RelativeLayout) findViewById(R.id.gallery_navi_items);
        // Fills GalleryUtils.bucket_list and picture_list before any folder or picture adapter is
        // created in the lines below.
        getPictureList();
        picture_adapter = new FolderPictureAdapter(this);
        photo_gridview.setNumColumns(FolderPictureAdapter.COLUMN_COUNT);
        photo_gridview.setAdapter(picture_adapter);
        photo_gridview.setOnItemClickListener(picture_listener);
        gallery_navi_items.setOnTouchListener(Util.none_listener);
        navi_folder_but.setOnTouchListener(navigationTouch_listener);
        navi_item_layout.setOnTouchListener(navigationTouch_listener);
        // Text widths and grid padding depend on the measured navigation bar, so they are set in a
        // one-shot global layout listener instead of here.
        navi_item_layout.getViewTreeObserver().addOnGlobalLayoutListener(new NaviLayoutListener());
        gallery_full_layout = (RelativeLayout) findViewById(R.id.gallery_full_layout);

        if (JBDevice.getScreenType().isTablet()) {
            folder_gridAdapter = new FolderGridAdapter(this);
            folder_gridview.setNumColumns(FolderGridAdapter.COLUMN_COUNT);
            folder_gridview.setAdapter(folder_gridAdapter);
            folder_gridview.setOnItemClickListener(folder_listener);
            adapter = new ImageGalleryAdapter(this, folderList);
        } else {
             folderList = getImagesFromGallary(this);
             adapter = new ImageGalleryAdapter(this, folderList);
            // The phone list shows the folders (with a spacer row on top) as the tablet grid
            // does; a tap opens the folder's pictures.
            folder_listview.setAdapter(new FolderListAdapter(this));
            folder_listview.setOnItemClickListener(folder_listener);
        }
        // The picks (mSelectedImages), as thumbnails the height of the cell bar.
        adapter_selectedPhoto = new SelectedPhotoAdapter(this, (int) Util.changeDipToPixels(this, 80));
        cell_apply_button.setOnClickListener(apply_listener);

        // The caller may name the slot to fill first; without the extra the first slot is used. A
        // value of -1 makes setCellInfo choose the first empty cell.
        GalleryUtils.selected_cell = getIntent().hasExtra(Constants.EXTRA_SELECTED_SLOT) ? getIntent().getExtras().getInt(Constants.EXTRA_SELECTED_SLOT) : 0;

        // If the layout lookup yields null, setCellCountText throws on getNumberOfSlots. Any such
        // failure sends the user to CollageActivity and closes this screen.
        try {
            setCellInfo();
            cell_count_msg.getViewTreeObserver().addOnGlobalLayoutListener(new CellCountLayoutListener());
            cell_count_msg.setText(setCellCountText());
        } catch (Exception e) {
            startActivity(new Intent(GalleryActivity.this, CollageActivity.class));
            this.finish();
        }

        horizontialPhotoListAdapter = new HorizontialPhotoListAdapter(this);
        horizontialPhotoListAdapter.setDelegate(this);
        cell_listview.setAlign(HorizontalListView.LIST_ALIGN.LEFT);
        cell_listview.setAdapter(horizontialPhotoListAdapter);
        cell_listview.setOnItemClickListener(cell_listener);
        cell_listview.isMove = true;
        // Sets move_position to two cells before the selected one; for example, selected cell 5
        // gives 3.
        cell_listview.move_position = GalleryUtils.selected_cell - 2;
        // Posted so the layout request runs after the view has been attached and the values above
        // are in place.
        cell_listview.post(new RequestLayoutRunnable());
        // The flag is static and may have been left set elsewhere, so it is cleared to let touches
        // through on this new screen.
        Common.isAnimationWorking = false;
    }


    /**
     * Re-queries the flat path list. It reuses the existing adapter when there is one, so any view
     * holding it sees the new data after notifyDataSetChanged.
     */
    public void refreshGallery(Context context) {
        List<Uri> list = getImagesFromGallary(context);

        if (adapter == null) {
            adapter = new ImageGalleryAdapter(context, list);
        } else {
            // adapter is loaded with new data
            adapter.clear();
            adapter.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the file paths (the DATA column) of all external images, newest first by DATE_ADDED,
     * each parsed into a Uri. Any failure, including a null cursor, is caught and whatever was
     * read so far is returned, which may be an empty list. The cursor is closed in the finally
     * block on every path.
     */
    public List<Uri> getImagesFromGallary(Context context) {
        List<Uri> imageUris = new ArrayList<Uri>();
        Cursor cursor = null;
        try {
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String columns[] = new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION };
            cursor = context.getApplicationContext().getContentResolver().query(uri, columns, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");

            while (cursor.moveToNext()) {
                Uri path = Uri.parse(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
                imageUris.add(path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return imageUris;
    }

    /**
     * Drops the Uri from the static selection, then refreshes both the selection strip and the
     * gallery adapter.
     */
    public void removeImage(Uri filePathUri){
        mSelectedImages.remove(filePathUri);
        adapter_selectedPhoto.updateItems(mSelectedImages);
        int selected_images_count = mSelectedImages.size();
        adapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the folder model from scratch. bucket_list keeps folder names in first-seen order,
     * and picture_list maps each name to its pictures. Rows are walked from last to first, so a
     * folder's first entry is the last row the provider returned.
     */
    private void getPictureList() {
        if (!GalleryUtils.bucket_list.isEmpty()) {
            GalleryUtils.bucket_list.clear();
        }

        if (!GalleryUtils.picture_list.isEmpty()) {
            GalleryUtils.picture_list.clear();
        }

        String[] projection = new String[] {
                BaseColumns._ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.ORIENTATION
        };
        final Cursor cursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "", null, "");
        // moveToLast is false for an empty result, and in that case both lists stay empty.
        if (cursor.moveToLast()) {
            int cus_bucket = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int cus_date = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
            int cus_id = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            int cus_data = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            int cus_orientation = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
            do {
                String bucket = cursor.getString(cus_bucket);
                String date = cursor.getString(cus_date);
                long id = cursor.getLong(cus_id);
                String fullPath = cursor.getString(cus_data);
                int degree = cursor.getInt(cus_orientation);

                String capitalBucket = bucket.toUpperCase();

                // The folder is the path up to the last slash; for example,
                // /sdcard/DCIM/Camera/a.jpg gives /sdcard/DCIM/Camera. A path without a slash is
                // used whole.
                int position = fullPath.lastIndexOf("/");
                String folderPath = (position != -1) ? fullPath.substring(0, position) : fullPath;

                // An exact name match joins the existing bucket. Otherwise a row joins the
                // upper-case key only when that bucket's first picture lies in the same folder,
                // ignoring case. Otherwise it starts a new bucket, so two different folders whose
                // names differ only in case stay apart.
                if (GalleryUtils.picture_list.containsKey(bucket)) {
                    GalleryUtils.picture_list.get(bucket).add(new PictureInfo(bucket, date, id, fullPath, degree));
                } else if (GalleryUtils.picture_list.containsKey(capitalBucket) && GalleryUtils.picture_list.get(capitalBucket).get(0).folderPath.equalsIgnoreCase(folderPath)) {
                    GalleryUtils.picture_list.get(capitalBucket).add(new PictureInfo(capitalBucket, date, id, fullPath, degree));
                } else {
                    // When the name passes both comparisons, the bucket is stored under its
                    // upper-case form, and the branch above then matches it for later rows.
                    if (bucket.equalsIgnoreCase("moldiv") && bucket.equalsIgnoreCase(JBFeature.getAppName())) {
                        bucket = capitalBucket;
                    }

                    GalleryUtils.bucket_list.add(bucket);

                    ArrayList<PictureInfo> pictures = new ArrayList<PictureInfo>();
                    pictures.add(new PictureInfo(bucket, date, id, fullPath, degree));
                    GalleryUtils.picture_list.put(bucket, pictures);
                }
            } while (cursor.moveToPrevious());
        }
        cursor.close();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (JBDevice.getScreenType().isTablet()) {
            if (photo_gridview != null) {
                photo_gridview.setNumColumns(picture_adapter.refreshAdapterState());
                picture_adapter.notifyDataSetChanged();
            }

            if (folder_gridview != null) {
                folder_gridview.setNumColumns(folder_gridAdapter.refreshAdapterState());
                folder_gridAdapter.notifyDataSetChanged();
            }
        }
        cell_listview.reset();
    }

    /**
     * Rebuilds GalleryUtils.cell_list with one cell per layout slot. It copies the source picture
     * of any slot that already holds an image, and it gives each cell a normal and a selected
     * 120-pixel thumbnail of its slot. For Stitch and Collage, empty cells are dropped and the
     * list is padded back to nine. For example, four slots with slots 1 and 3 filled become two
     * filled cells followed by seven empty ones, and a selected_cell of -1 becomes 2.
     */
    private void setCellInfo() {
        if (!GalleryUtils.cell_list.isEmpty()) {
            GalleryUtils.cell_list.clear();
        }
        // A cached layout number of -1 means none is cached, so the current layout is used.
        // setCellCountText repeats this lookup, and the two must stay the same so that the limit
        // shown matches these cells.
        int selectedLayoutNumber = LayoutManager.sharedInstance().getCachedLayoutNumber();
        Layout layout = ((selectedLayoutNumber != -1) ? LayoutManager.sharedInstance().layoutAt(selectedLayoutNumber) : LayoutManager.sharedInstance().getCurrentLayout());
        if (layout != null) {
            type = layout.getType();
            int numOfSlots = layout.getNumberOfSlots();
            for (int index = 0 ; index < numOfSlots ; index++) {
                GalleryUtils.cell_list.add(index, new CellListUtils());
                int imageKey = SlotManager.sharedInstance().getSlot(index).getImageKey();
                // Image key 0 marks an empty slot; only non-zero keys are resolved through
                // ImageManager.
                if (imageKey != 0) {
                    GalleryUtils.cell_list.get(index).setPictureInfo(ImageManager.sharedInstance().getImage(imageKey).getSourceInfo());
                    GalleryUtils.cell_list.get(index).setImageKey(imageKey);
                }
                Bitmap normalBitmap = LayoutThumbnailCreator.createLayoutThumbnail(layout, LayoutThumbnailCreator.ThumbnailType.ALBUM_NORMAL, index, 120);
                Bitmap selectedBitmap = LayoutThumbnailCreator.createLayoutThumbnail(layout, LayoutThumbnailCreator.ThumbnailType.ALBUM_SELECTED, index, 120);
                GalleryUtils.cell_list.get(index).setCellBitmap(true, normalBitmap);
                GalleryUtils.cell_list.get(index).setCellBitmap(false, selectedBitmap);
            }
            boolean isFirst = (GalleryUtils.selected_cell == -1) ? true : false;
            if (type == Layout.LayoutType.Stitch || type == Layout.LayoutType.Collage) {
                ArrayList<CellListUtils> removeList = new ArrayList<CellListUtils>();
                for (CellListUtils cell : GalleryUtils.cell_list) {
                    if (!cell.hasPicturePath()) {
                        removeList.add(cell);
                    }
                }

                GalleryUtils.cell_list.removeAll(removeList);
                if (isFirst) {
                    // Selects the first empty cell, capped at index 8. With nine or more filled
                    // cells the padding loop below adds nothing.
                    GalleryUtils.selected_cell = (GalleryUtils.cell_list.size() <= 8) ? GalleryUtils.cell_list.size() : 8;
                }

                for (int index = GalleryUtils.cell_list.size() ; index < 9 ; index++) {
                    GalleryUtils.cell_list.add(index, new CellListUtils());
                    Bitmap normalBitmap = LayoutThumbnailCreator.createLayoutThumbnail(layout, LayoutThumbnailCreator.ThumbnailType.ALBUM_NORMAL, index, 120);
                    Bitmap selectedBitmap = LayoutThumbnailCreator.createLayoutThumbnail(layout, LayoutThumbnailCreator.ThumbnailType.ALBUM_SELECTED, index, 120);
                    GalleryUtils.cell_list.get(index).setCellBitmap(true, normalBitmap);
                    GalleryUtils.cell_list.get(index).setCellBitmap(false, selectedBitmap);
                }
            }

            setApplyButtonState();
        }
    }

    @Override
    public void onBackPressed() {
        if (Common.isAnimationWorking) {
            return ;
        }

        if (photo_gridview != null && photo_gridview.isShown()) {
            if (JBDevice.getScreenType().isTablet()) {
                ((FolderGridAdapter)folder_gridview.getAdapter()).notifyDataSetChanged();
            } else {
                ((FolderListAdapter)folder_listview.getAdapter()).notifyDataSetChanged();
            }
            setFolderPosition(-1);
            if (JBDevice.getScreenType().isTablet()) {
                folder_gridview.setVisibility(View.VISIBLE);
            } else {
                folder_listview.setVisibility(View.VISIBLE);
            }
            photo_gridview.setVisibility(View.INVISIBLE);
            startAnimationFolderPage();
        } else if (isChangedState) {
            createDialog(Common.DialogIndex.EscapeGallery).show();
        } else {
            finish(true);
        }
    }

    /**
     * Stores the open folder index in the shared GalleryUtils.selected_folder and redraws the
     * picture grid for it.
     */
    private void setFolderPosition(int folder_index) {
        GalleryUtils.selected_folder = folder_index;
        picture_adapter.notifyDataSetChanged();
    }

    /**
     * Builds text such as the singular form for 0 or 1 picture and the plural form for 2 or more,
     * followed by the maximum in parentheses. The maximum is the layout's slot count, not the size
     * of cell_list, which padding can raise to nine.
     */
    private String setCellCountText() {
        int pic_count = getCellPictureCount();
        int selectedLayoutNumber = LayoutManager.sharedInstance().getCachedLayoutNumber();
        Layout layout = ((selectedLayoutNumber != -1) ? LayoutManager.sharedInstance().layoutAt(selectedLayoutNumber) : LayoutManager.sharedInstance().getCurrentLayout());
        int cell_limit = layout.getNumberOfSlots();

        String selected_msg = (pic_count <= 1) ?
                String.format(getString(R.string.cp_photo_count_singular), pic_count) : String.format(getString(R.string.cp_photo_count_plural), pic_count);
        String limit_msg = String.format(getString(R.string.cp_photo_max), cell_limit);
        return selected_msg.concat(" (").concat(limit_msg).concat(")");
    }

    /**
     * Counts cells that hold a picture; padded and cleared cells do not count.
     */
    private int getCellPictureCount() {
        int count = 0;
        for (int index = 0 ; index < GalleryUtils.cell_list.size() ; index++) {
            if (GalleryUtils.cell_list.get(index).hasPicturePath()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Only Stitch layouts change the icon: it is active when at least one cell holds a picture and
     * inactive otherwise. Other layout types keep the icon they have.
     */
    private void setApplyButtonState() {
        if (type == Layout.LayoutType.Stitch) {
            for (int index = 0 ; index < GalleryUtils.cell_list.size() ; index++) {
                if (GalleryUtils.cell_list.get(index).hasPicturePath()) {
                    cell_apply_button.setImageResource(R.drawable.gallery_load_apply_switch);
                    return;
                }
            }
            cell_apply_button.setImageResource(R.drawable.gallery_load_apply_inactive);
        }
    }

    /**
     * Plays the 300 ms header transition back to the folder page. The listener on the item
     * header's slide-out holds isAnimationWorking for the length of the transition and hides the
     * item header when it ends.
     */
    private void startAnimationFolderPage() {
        Animation fade_in_anim_obj = AnimationUtils.loadAnimation(this, R.anim.gallerynavi_fade_in);
        fade_in_anim_obj.setDuration(300);
        navi_folder_but.startAnimation(fade_in_anim_obj);

        Animation folder_anim_obj = AnimationUtils.loadAnimation(this, R.anim.gallerynavi_push_right_in);
        folder_anim_obj.setDuration(300);
        navi_folder_txt.startAnimation(folder_anim_obj);
        gallery_navi_folders.setVisibility(View.VISIBLE);

        Animation item_anim_obj = AnimationUtils.loadAnimation(this, R.anim.gallerynavi_push_right_out);
        item_anim_obj.setDuration(300);
        item_anim_obj.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                gallery_navi_items.setVisibility(View.INVISIBLE);
                Common.isAnimationWorking = false;
            }
            @Override
            public void onAnimationRepeat(Animation animation) { }
            @Override
            public void onAnimationStart(Animation animation) {
                Common.isAnimationWorking = true;
            }
        });
        gallery_navi_items.startAnimation(item_anim_obj);
    }

    /**
     * The mirror of startAnimationFolderPage for opening a folder. Here the listener sits on the
     * folder title's slide-out, and this method does nothing once finish has started.
     */
    private void startAnimationItemPage() {
        if (isFinished)
            return;

        Animation fade_out_anim_obj = AnimationUtils.loadAnimation(this, R.anim.gallerynavi_fade_out);
        fade_out_anim_obj.setDuration(300);
        navi_folder_but.startAnimation(fade_out_anim_obj);

        Animation item_anim_obj = AnimationUtils.loadAnimation(this, R.anim.gallerynavi_push_left_in);
        item_anim_obj.setDuration(300);
        gallery_navi_items.startAnimation(item_anim_obj);
        gallery_navi_items.setVisibility(View.VISIBLE);

        Animation folder_anim_obj = AnimationUtils.loadAnimation(this, R.anim.gallerynavi_push_left_out);
        folder_anim_obj.setDuration(300);
        folder_anim_obj.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                gallery_navi_folders.setVisibility(View.INVISIBLE);
                Common.isAnimationWorking = false;
            }
            @Override
            public void onAnimationRepeat(Animation animation) { }
            @Override
            public void onAnimationStart(Animation animation) {
                Common.isAnimationWorking = true;
            }
        });
        navi_folder_txt.startAnimation(folder_anim_obj);
    }

    /**
     * Detaches every adapter from its view and drops the references before the activity is left.
     */
    private void cleanUpAdapter() {
        if (photo_gridview != null) {
            photo_gridview.setAdapter(null);
        }
        picture_adapter = null;

        if (folder_gridview != null) {
            folder_gridview.setAdapter(null);
            folder_gridAdapter = null;
        }

        if (folder_listview != null) {
            folder_listview.setAdapter(null);
            folder_listAdapter = null;
        }

        if (cell_listview != null) {
            cell_listview.setAdapter(null);
        }
        horizontialPhotoListAdapter = null;
    }

    /**
     * Only EscapeGallery produces a dialog; any other index returns null. Confirming leaves as a
     * cancel, which restores nothing.
     */
    private Dialog createDialog(Common.DialogIndex index) {
        switch (index) {
            case EscapeGallery:
                return new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.cp_discard_changes))
                        .setPositiveButton(getString(R.string.jbiap_m_ok),new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish(true);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(getString(R.string.jbiap_m_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();
            default:
                return null;
        }
    }

    /**
     * Returns the drawing cache of the whole gallery layout, or null when that layout was never
     * found.
     */
    private Bitmap takeScreenShot() {
        if (gallery_full_layout == null) {
            return null;
        }
        gallery_full_layout.buildDrawingCache();
        return gallery_full_layout.getDrawingCache();
    }


    /**
     * Leaves the gallery. A cancel marks GalleryUtils.cancelled, hides the navigation on the next
     * screen and targets EXTRA_RETURN_ACTIVITY. Applying commits any cached layout choice to
     * LayoutManager and to CollageActivity's frame positions, shows the navigation only in that
     * case, and targets EXTRA_APPLY_ACTIVITY.
     */
    private void finish(boolean isCanceled) {
        isFinished = true;
        boolean shouldShowNavi = true;

        // Used when no extra names a target. Class.forName needs a fully qualified name, so this
        // value falls through to the EditActivity fallback below.
        String activityName = EditActivity.class.getSimpleName();
        if (isCanceled) {
            GalleryUtils.cancelled = true;
            shouldShowNavi = false;
            if (getIntent().hasExtra(Constants.EXTRA_RETURN_ACTIVITY)) {
                activityName = getIntent().getExtras().getString(Constants.EXTRA_RETURN_ACTIVITY);
            }

        } else {
            int selectedLayoutNumber = LayoutManager.sharedInstance().getCachedLayoutNumber();
            if (selectedLayoutNumber != -1) {
                CollageActivity.cachedFrameItemPosition = -1;
                CollageActivity.selectedFramePagePosition = 0;
                CollageActivity.selectedFrameItemPosition = selectedLayoutNumber;
                LayoutManager.sharedInstance().setCachedLayoutNumber(-1);
                LayoutManager.sharedInstance().selectLayout(selectedLayoutNumber);
            } else {
                shouldShowNavi = false;
            }

            if (getIntent().hasExtra(Constants.EXTRA_APPLY_ACTIVITY)) {
                activityName = getIntent().getExtras().getString(Constants.EXTRA_APPLY_ACTIVITY);
            }
        }


        Class<?> activity_class = null;
        // Any exception here replaces the class with EditActivity. That includes a failed class
        // lookup and a missing EXTRA_RETURN_ACTIVITY, whose null string throws on
        // equalsIgnoreCase.
        try {
            activity_class = Class.forName(activityName);
            if (getIntent().getExtras().getString(Constants.EXTRA_RETURN_ACTIVITY).equalsIgnoreCase(CollageActivity.class.getName())) {
                CollageActivity.cachedFrameItemPosition = -1;
                LayoutManager.sharedInstance().setCachedLayoutNumber(-1);
            }
        } catch (Exception e) {
            activity_class = EditActivity.class;
        }

        Intent main_intent = new Intent(GalleryActivity.this, activity_class);
        main_intent.putExtra(Constants.EXTRA_SHOULD_SHOW_NAVI, shouldShowNavi);
        if (isCanceled) {
            EditActivity.shouldStitchScroll = false;
        }

        // A full-size snapshot of the screen is laid on top, so the adapters can be detached
        // without the grids visibly emptying before the exit transition.
        ImageView fullLayerView = new ImageView(GalleryActivity.this);
        fullLayerView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        fullLayerView.setImageBitmap(takeScreenShot());

        ((RelativeLayout)findViewById(R.id.gallery_full_layout)).addView(fullLayerView);

        cleanUpAdapter();
        startActivity(main_intent);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.push_down_out);
    }

    /*
     * ◈ Custom Listeners ◈
     */
    class NaviLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        /**
         * Removes itself first, so it runs only once. The title width is the screen width minus
         * 2.2 times the navigation item's width; for example, 1080 − 2.2 × 200 = 640 pixels.
         */
        @SuppressWarnings("deprecation")
        @Override
        public void onGlobalLayout() {
            OSVersionException.removeOnGlobalLayoutListener(navi_item_layout, this);

            int navigationItemWidth = (int)(getResources().getDisplayMetrics().widthPixels - (navi_item_layout.getWidth() * 2.2f));
            navi_folder_txt.setMaxWidth(navigationItemWidth);
            navi_item_txt.setMaxWidth(navigationItemWidth);

            // The top padding grows by the navigation height, so the first photo row starts below
            // the header. With clipToPadding off, rows still scroll under it.
            int padding = photo_gridview.getPaddingLeft();
            photo_gridview.setClipToPadding(false);
            photo_gridview.setPadding(padding, navi_item_layout.getHeight() + padding, padding, padding);
        }
    }

    /**
     * One-shot listener that sizes the count text once the view has its measured size.
     */
    class CellCountLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            OSVersionException.removeOnGlobalLayoutListener(cell_count_msg, this);
            SystemStringSize.setGallerySelectedMsgSize(cell_count_msg, GalleryActivity.this);
        }
    }

    class RequestLayoutRunnable implements Runnable {
        @Override
        public void run() {
            cell_listview.requestLayout();
        }
    }

    /**
     * Tapping a cell makes it the target for the next photo; the bar is redrawn to show the new
     * selection.
     */
    class CellItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (Common.isAnimationWorking) {
                return ;
            }

            GalleryUtils.selected_cell = position;
            horizontialPhotoListAdapter.notifyDataSetChanged();
        }
    }

    class PictureItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tap is ignored during an animation, for a negative position, or when
            // GalleryUtils reports the picture as broken. The flag is set at once, so a second tap
            // cannot start another flight before this one begins.
            if (Common.isAnimationWorking || position < 0) {
                return ;
            }

            if (GalleryUtils.checkBrokenImage(position)) {
                return ;
            }

            Common.isAnimationWorking = true;
            isChangedState = true;

            addPhotoToListAnimation(view, position);
        }
    }

    /**
     * Copies the tapped thumbnail into a new ImageView placed at the item's position, then scales
     * and moves it onto the selected cell of the bar. The target cell is captured first, so a
     * different selection made later cannot redirect where the picture lands. The tapped item view
     * must be an ImageView showing a BitmapDrawable.
     */
    private void addPhotoToListAnimation(final View view, final int position) {
        Common.isAnimationWorking = true;
        final int target_cell = GalleryUtils.selected_cell;
        final float from_centerX = view.getX() + view.getWidth() / 2;
        final float from_centerY = view.getY() + view.getHeight() / 2;
        RelativeLayout.LayoutParams layout_param = new RelativeLayout.LayoutParams(view.getWidth(), view.getHeight());
        layout_param.leftMargin = (int)view.getX();
        layout_param.topMargin = (int)view.getY();
        final ImageView move_view = new ImageView(GalleryActivity.this);
        move_view.setLayoutParams(layout_param);
        move_view.setImageBitmap(((BitmapDrawable)((ImageView)view).getDrawable()).getBitmap());
        move_view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        gallery_full_layout.addView(move_view);
        Rect dist_rect = new Rect();
        cell_listview.getGlobalVisibleRect(dist_rect);
        float padding_size = Util.changeDipToPixels(GalleryActivity.this, 13);
        float margin_size = Util.changeDipToPixels(GalleryActivity.this, 3);
        // The cell centre in bar content coordinates, for example 200 × 2 + 100 = 500 for cell 2
        // at a 200-pixel cell size. Subtracting the bar's scroll offset mCurrentX turns it into an
        // on-screen position.
        float scroll_posX = cell_listview.single_size * GalleryUtils.selected_cell + (cell_listview.single_size / 2);
        float to_x = (scroll_posX - from_centerX) - cell_listview.mCurrentX + margin_size;
        float to_y = (dist_rect.centerY() - from_centerY) + margin_size;

        // Shrinks the copy to the cell size less 13 dp of padding, separately on each axis.
        float scaleX = (cell_listview.single_size - padding_size) / view.getWidth();
        float scaleY = (cell_listview.single_size - padding_size) / view.getHeight();
        float dx = (dist_rect.left - from_centerX);
        float dy = (dist_rect.top - from_centerY);
        // Half the straight-line distance from the item centre to the bar's top-left corner; for
        // example, dx 600 and dy 800 give 1000 / 2 = 500 ms.
        long duration = (long)(Math.sqrt(dx*dx + dy*dy) / 2);

        // keep the duration between 300 and 500 ms
        duration = (duration < 300L) ? 300L : duration > 500L ? 500L : duration;
        ViewScaleTranslateAnimation moveAnimation = new ViewScaleTranslateAnimation(move_view, scaleX, scaleY, to_x, to_y);
        moveAnimation.setInterpolator(AnimationUtils.loadInterpolator(getApplicationContext(), android.R.anim.decelerate_interpolator));
        moveAnimation.setDuration(duration);
        moveAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }
            @Override
            public void onAnimationRepeat(Animation animation) { }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Stores the picture in the captured cell. Key 0 marks it as a new pick rather
                // than an existing image, and countingSelectedCellPosition runs before the range
                // check below reads selected_cell.
                CellListUtils cell = GalleryUtils.cell_list.get(target_cell);
                cell.setPictureInfo(GalleryUtils.getPictureInfo(position));
                cell.setImageKey(0);
                cell.setNewItemFlagOn();

                GalleryUtils.countingSelectedCellPosition();

                horizontialPhotoListAdapter.notifyDataSetChanged();
                int delayedTime = 100;
                // If the selected cell sits at least two cells inside the visible range, the copy
                // stays visible and is removed after 50 ms. Otherwise it is hidden now and removed
                // after 100 ms.
                if (GalleryUtils.selected_cell >= cell_listview.getLeftViewIndex() + 2 &&
                        GalleryUtils.selected_cell <= cell_listview.getRightViewIndex() - 2) {
                    delayedTime = 50;
                } else {
                    move_view.setVisibility(View.INVISIBLE);
                }

                cell_count_msg.setText(setCellCountText());
                cell_count_msg.invalidate();
                setApplyButtonState();
                new MoveViewHandler().sendEmptyMessageDelayed(0, delayedTime);
            }

            // Removes the flying copy and only then clears isAnimationWorking, so no input is
            // accepted between the landing and the cleanup.
            class MoveViewHandler extends Handler {
                @Override
                public void handleMessage(Message msg) {
                    move_view.setImageBitmap(null);
                    gallery_full_layout.removeView(move_view);
                    startExplorePurchasedAnimation(false, 0);
                    Common.isAnimationWorking = false;
                }
            }
        });
        move_view.startAnimation(moveAnimation);
    }

    /**
     * Only when the first argument is true does it scroll the bar so that the given cell starts at
     * the left edge. The scroll is posted to run after pending layout.
     */
    private void startExplorePurchasedAnimation(boolean isGooglePay, final int cell_number) {
        if (isGooglePay) {
            final int scrollX = cell_listview.single_size * cell_number;
            cell_listview.post(new Runnable() {
                @Override
                public void run() {
                    cell_listview.scrollTo(scrollX);
                }
            });
        }
    }

    /**
     * Subtracts the adapter's HIDDEN_COLUMN from the tapped position to get the folder index, so
     * taps on the leading spacer items give a negative index and are ignored. The index is valid
     * in both bucket_list and picture_list because getPictureList fills them together.
     */
    class FolderItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (Common.isAnimationWorking) {
                return ;
            }

            int folderPosition = 0;
            if (JBDevice.getScreenType().isTablet()) {
                folderPosition = position - FolderGridAdapter.HIDDEN_COLUMN;
            } else {
                folderPosition = position - FolderListAdapter.HIDDEN_COLUMN;
            }
            if (folderPosition < 0) {
                return ;
            }

            setFolderPosition(folderPosition);
            // The title is taken from the first picture's bucket name, and the count from the
            // folder's picture list size.
            navi_item_txt.setText(GalleryUtils.picture_list.get(GalleryUtils.bucket_list.get(folderPosition)).get(0).bucket);
            navi_item_count_txt.setText(" (" + GalleryUtils.picture_list.get(GalleryUtils.bucket_list.get(folderPosition)).size() + ")");

            if (JBDevice.getScreenType().isTablet()) {
                folder_gridview.setVisibility(View.INVISIBLE);
            } else {
                folder_listview.setVisibility(View.INVISIBLE);
            }
            photo_gridview.setVisibility(View.VISIBLE);

            // A fresh picture adapter is attached each time a folder opens; it reads the folder
            // index that setFolderPosition stored.
            picture_adapter = new FolderPictureAdapter(GalleryActivity.this);
            photo_gridview.setNumColumns(FolderPictureAdapter.COLUMN_COUNT);
            photo_gridview.setAdapter(picture_adapter);
            startAnimationItemPage();
        }
    }

    /**
     * Leaves as an apply. A Stitch layout needs at least one filled cell; every other type may
     * apply with none. The click is ignored during animations and after finish has started.
     */
    class ApplyButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (Common.isAnimationWorking || isFinished) {
                return ;
            }
            cell_apply_button.setSelected(true);
            boolean isActivated = true;
            if (type == Layout.LayoutType.Stitch) {
                isActivated = false;
                for (int index = 0 ; index < GalleryUtils.cell_list.size() ; index++) {
                    if (GalleryUtils.cell_list.get(index).hasPicturePath()) {
                        isActivated = true;
                        break;
                    }
                }
            }

            if (isActivated) {
                finish(false);
            }
        }
    }

    /**
     * Called by the bar adapter's delete icon: the tapped cell becomes the selected one and is
     * then cleared.
     */
    @Override
    public void setOnDeleteIconListener(int position) {
        GalleryUtils.selected_cell = position;
        deletePictureListener();
    }

    /**
     * Does nothing during an animation or when the cell is already empty. Otherwise it empties the
     * path and the image key, tells the adapter which position was removed, and refreshes the
     * count and the apply button as a new pick does.
     */
    private void deletePictureListener() {
        if (Common.isAnimationWorking || !GalleryUtils.cell_list.get(GalleryUtils.selected_cell).hasPicturePath()) {
            return ;
        }

        isChangedState = true;
        GalleryUtils.cell_list.get(GalleryUtils.selected_cell).removePicturePath();
        GalleryUtils.cell_list.get(GalleryUtils.selected_cell).setImageKey(0);
        horizontialPhotoListAdapter.memRemovePosition(GalleryUtils.selected_cell);
        horizontialPhotoListAdapter.notifyDataSetChanged();
        cell_count_msg.setText(setCellCountText());
        cell_count_msg.invalidate();
        setApplyButtonState();
    }
}
