/*
 * Keeps the static shared state and bitmap helpers of the gallery picker. bucket_list orders the
 * folder names and picture_list maps each name to its pictures; adapters index folders by their
 * position in bucket_list. The position-based picture lookups resolve through selected_folder, so
 * it must be a valid index before they run. cell_list holds the collage cells, and selected_cell
 * points at the cell that will next receive a picture. Thumbnails come from MediaStore by picture
 * id, previews are decoded from the file path, and both are rotated by the stored orientation,
 * with the intermediate bitmap recycled.
 */
package com.privodex.Moldiv.gallery.sub;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.provider.MediaStore;
import android.widget.Toast;

import com.privodex.Moldiv.others.Common;

import java.util.ArrayList;
import java.util.HashMap;

import velderex.photomixer.photoeditor.collagemaker.R;

public class GalleryUtils {

    public static final int PREVIEW_MAX_SIZE_LARGE_HEAP = 800;
    public static final int PREVIEW_MAX_SIZE_LARGE_FOR_SLOTVIEW = 700;
    public static final int PREVIEW_MAX_SIZE_SMALL_HEAP = 640;
    public static final int PHOTOSTAMP_MAX_SIZE = 800;
    /**
     * The folder order used by the adapters; each entry is a key of picture_list.
     */
    public static ArrayList<String> bucket_list = new ArrayList<String>();
    public static HashMap<String, ArrayList<PictureInfo>> picture_list = new HashMap<String, ArrayList<PictureInfo>>();
    /**
     * -1 means no folder is chosen; the per-picture lookups in this class need a valid index
     * instead.
     */
    public static int selected_folder = -1;
    public static int selected_cell = 0;
    public static boolean cancelled = false;
    public static ArrayList<CellListUtils> cell_list = new ArrayList<CellListUtils>();

    public static boolean checkBrokenImage(int position) {
        // Reads the flag that setBrokenImage sets once a thumbnail load has returned null.
        return picture_list.get(bucket_list.get(selected_folder)).get(position).isBrokenImage;
    }

    //セルデータを削除
    public static void clearCellList() {
        // Recycles each cell's bitmaps before the cells are dropped.
        for (int i = 0; i < cell_list.size(); i++) {
            cell_list.get(i).clear();
        }
        cell_list.clear();
    }

    public static void clearPictureList() {
        bucket_list.clear();
        picture_list.clear();
    }

    /**
     * Moves selected_cell to the next empty cell after it, wrapping to the start, and leaves it
     * unchanged if no other cell is empty. With cells 1 and 3 empty and selected_cell at 1, it
     * picks 3; with selected_cell at 3, it checks 0, 1 and 2 in turn and picks 1.
     */
    public static void countingSelectedCellPosition() {
        //次の空セルを検索
        int next_search = selected_cell;
        // The pre-increment starts the search at selected_cell + 1.
        for (int i = ++next_search; i < cell_list.size(); i++) {
            if (!cell_list.get(i).hasPicturePath()) {
                GalleryUtils.selected_cell = i;
                return;
            }
        }
        //無かったら最初から検索
        for (int i = 0; i < selected_cell; i++) {
            if (!cell_list.get(i).hasPicturePath()) {
                GalleryUtils.selected_cell = i;
                break;
            }
        }
    }

    public static long getPictureIdForLong(int position) {
        return picture_list.get(bucket_list.get(GalleryUtils.selected_folder)).get(position).id_long;
    }

    public static PictureInfo getPictureInfo(int position) {
        return picture_list.get(bucket_list.get(GalleryUtils.selected_folder)).get(position);
    }

    public static int getPictureOrientationInt(int position) {
        return picture_list.get(bucket_list.get(GalleryUtils.selected_folder)).get(position).orientation;
    }

    public static String getPicturePathForString(int position) {
        return picture_list.get(bucket_list.get(GalleryUtils.selected_folder)).get(position).path;
    }

    /**
     * Decodes the cell's picture so that its longer side is at most Common.getPreviewSize(): it
     * samples during decoding, then scales and rotates, and records the final size on the cell's
     * PictureInfo. Unlike the overload below, it does not catch a failed decode.
     */
    public static Bitmap getPreviewFromPath(Context context, int cell_position) {
        int preview_size = Common.getPreviewSize();

        String path = cell_list.get(cell_position).getPath();
        int orientation = cell_list.get(cell_position).getOrientation();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = getSampleSize(path, preview_size);
        Bitmap bitmap_preview = BitmapFactory.decodeFile(path, opts);

        int w = bitmap_preview.getWidth();
        int h = bitmap_preview.getHeight();
        // Sampling reaches only 1, 2 or 4, so a 3000 px image with a limit of 800 decodes at 1500
        // px and is then scaled to 800.
        if (Math.max(w, h) > preview_size)
            bitmap_preview = scaleBitmapForPreview(preview_size, bitmap_preview, w, h);

        if (orientation != 0) {
            bitmap_preview = rotate(bitmap_preview, orientation);
        }

        cell_list.get(cell_position).getPictureInfo().setPreviewSize(bitmap_preview.getWidth(), bitmap_preview.getHeight());

        return bitmap_preview;
    }

    //プレビューをリサイズして返す
    public static Bitmap getPreviewFromPath(Context context, int preview_size, PictureInfo info) {
        try {
            String path = info.path;

            // This full decode's result is discarded; only the sampled decode below is used.
            BitmapFactory.decodeFile(path);
            int orientation = info.orientation;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = getSampleSize(path, preview_size);
            Bitmap bitmap_preview = BitmapFactory.decodeFile(path, opts);

            int w = bitmap_preview.getWidth();
            int h = bitmap_preview.getHeight();

            if (Math.max(w, h) > preview_size)
                bitmap_preview = scaleBitmapForPreview(preview_size, bitmap_preview, w, h);

            if (orientation != 0) {
                bitmap_preview = rotate(bitmap_preview, orientation);
            }
            info.setPreviewSize(bitmap_preview.getWidth(), bitmap_preview.getHeight());
            return bitmap_preview;
        } catch (NullPointerException e) {
            Toast.makeText(context, context.getString(R.string.and_bitmap_create_error), Toast.LENGTH_SHORT).show();
            return null;
        }
    }

    /**
     * Decide the sampling ratio value when pictures decoded
     */
    public static int getSampleSize(String path, int size_limit) {
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            //  Set inJustDecodeBounds to true, decode not bit map, only get, etc.. more information on the picture
            options.inJustDecodeBounds = true;
            options.inSampleSize = 1;
            BitmapFactory.decodeFile(path, options);

            // For a 4000x3000 picture and a limit of 800, 4000 is at least 3200, so the method
            // returns 4 and the decode comes out near 1000x750. A longer side below twice the
            // limit decodes at full size.
            int value = Math.max(options.outWidth, options.outHeight);
            if (value >= size_limit * 4) {
                return 4;
            } else if (value >= size_limit * 2) {
                return 2;
            } else {
                return 1;
            }
        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * Builds a folder's thumbnail from the folder's first picture at MINI_KIND size, rotated. Any
     * exception is logged and gives null.
     */
    public static Bitmap getThumbFromPath(Context context, int folder_position) {
        long id = GalleryUtils.picture_list.get(bucket_list.get(folder_position)).get(0).id_long;

        int orientation = GalleryUtils.picture_list.get(bucket_list.get(folder_position)).get(0).orientation;

        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), id, MediaStore.Images.Thumbnails.MINI_KIND, null);
            // depending on the orientation of the picture, in the screen, rotate properly
            if (orientation != 0) {
                // if the orientation is different from 0 means, rotate image
                bitmap = rotate(bitmap, orientation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * isCellList chooses whether position indexes cell_list or the pictures of the selected
     * folder. Only the folder path reads and sets the broken flag, so a picture that once returned
     * null is later skipped without a MediaStore query.
     */
    public static Bitmap getThumbFromPath(Context context, int position, boolean isCellList) {
        long id = 0;
        if (isCellList) {
            id = cell_list.get(position).getIdLong();
        } else {
            if (checkBrokenImage(position)) {
                //壊れたデータ
                return null;
            }
            id = getPictureIdForLong(position);
        }
        int orientation;
        if (isCellList) {
            orientation = cell_list.get(position).getOrientation();
        } else {
            orientation = getPictureOrientationInt(position);
        }

        Bitmap bitmap = null;
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // RGB_565 uses half the memory per pixel of ARGB_8888 and drops alpha.
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            opt.inScaled = false;
            bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), id, MediaStore.Images.Thumbnails.MINI_KIND, opt);
            // depending on the orientation of the picture, in the screen, rotate properly
            if (orientation != 0) {
                // if the orientation is different from 0 means, rotate image
                bitmap = rotate(bitmap, orientation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!isCellList && bitmap == null) {
            //壊れたデータ
            setBrokenImage(position);
        }

        return bitmap;
    }


    /**
     * Works like the folder version but takes the picture directly, and does not touch the broken
     * flag.
     */
    public static Bitmap getThumbFromPath(Context context, PictureInfo info) {
        long id = info.id_long;
        int orientation = info.orientation;
        Bitmap bitmap = null;
        try {

            bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), id, MediaStore.Images.Thumbnails.MINI_KIND, null);
            // depending on the orientation of the picture, in the screen, rotate properly
            if (orientation != 0) {
                // if the orientation is different from 0 means, rotate image
                bitmap = rotate(bitmap, orientation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Uses the smaller MICRO_KIND thumbnail, for filter previews.
     */
    public static Bitmap getThumbFromPathForFilter(Context context, PictureInfo info) {
        long id = info.id_long;
        int orientation = info.orientation;
        Bitmap bitmap = null;
        try {

            bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
            // A picture that MediaStore has no thumbnail for is read from its path instead,
            // sampled down to about micro size (96 px).
            if (bitmap == null) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inSampleSize = getSampleSize(info.path, 96);
                bitmap = BitmapFactory.decodeFile(info.path, opts);
            }
            // depending on the orientation of the picture, in the screen, rotate properly
            if (orientation != 0) {
                // if the orientation is different from 0 means, rotate image
                bitmap = rotate(bitmap, orientation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    //回転したbitmapを新たに作り、元のbitmapは破棄する
    public static Bitmap rotate(Bitmap bitmap, int orientation) {
        // A zero orientation or a null bitmap returns the input unchanged; otherwise the input is
        // recycled, so callers must not use it afterwards.
        if (orientation != 0 && bitmap != null) {
            Matrix matrix = new Matrix();

            // The rotation pivots on the centre, and createBitmap sizes the result to the rotated
            // bounds, so 90 degrees swaps width and height.
            matrix.setRotate(orientation, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);

            try {
                Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                bitmap.recycle();
                return result;
            } catch (OutOfMemoryError e) {
                throw e;
            }
        }
        return bitmap;
    }

    private static Bitmap scaleBitmapForPreview(int size, Bitmap bitmap, int w, int h) {
        // The ratio fits the longer side to size: 1500x1125 with a size of 800 gives a ratio of
        // about 0.533 and a result of 800x600.
        float ratio = (float) size / (float) Math.max(w, h);
        Bitmap scaled = Bitmap.createBitmap((int) ((float) w * ratio), (int) ((float) h * ratio), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scaled);
        canvas.scale(ratio, ratio);
        canvas.drawBitmap(bitmap, 0, 0, new Paint());
        // The source is recycled, so only the scaled copy remains usable.
        bitmap.recycle();
        return scaled;
    }

    /**
     * Marks the picture in the selected folder as broken; getThumbFromPath calls this when a
     * thumbnail comes back null.
     */
    public static void setBrokenImage(int position) {
        picture_list.get(bucket_list.get(GalleryUtils.selected_folder)).get(position).isBrokenImage = true;
    }

}
