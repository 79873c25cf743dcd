/*
 * Holds the state of one collage cell: an on bitmap and an off bitmap chosen by selection, an
 * optional picture with the folder it was picked from, an image key and a new-item flag.
 * setPictureInfo records GalleryUtils.selected_folder at the moment of assignment and marks the
 * cell filled, and removePicturePath undoes that. clear also recycles both bitmaps. The picture
 * getters dereference pictureInfo, so setPictureInfo must have run before them.
 */
package com.privodex.Moldiv.gallery.sub;

import android.graphics.Bitmap;

public class CellListUtils {
    /**
     * -1 means no folder; removePicturePath resets the field to it.
     */
    private int folder_position = -1;
    private boolean hasPicturePath;
    private boolean isNewItem;
    private int imageKey=0;
    private Bitmap cell_icon_on;
    private Bitmap cell_icon_off;

    private PictureInfo pictureInfo;

    /**
     * Both bitmaps stay referenced after recycling, so setCellBitmap must replace them before
     * getCellBitmap hands them out for drawing again.
     */
    public void clear() {
        if (cell_icon_on != null) {
            cell_icon_on.recycle();
        }

        if (cell_icon_off != null) {
            cell_icon_off.recycle();
        }

        removePicturePath();
    }

    public Bitmap getCellBitmap(boolean isSelected) {
        if (isSelected)
            return cell_icon_on;
        else
            return cell_icon_off;
    }

    public int getCellBitmapSize() {
        // Reads only the selected bitmap's height, and throws if that bitmap was never set.
        return cell_icon_on.getHeight();
    }

    public int getFolder() {
        return folder_position;
    }

    public long getIdLong() {
        return pictureInfo.id_long;
    }

    public int getImageKey() {
        return imageKey;
    }

    public int getOrientation() {
        return pictureInfo.orientation;
    }

    public String getPath() {
        return pictureInfo.path;
    }

    public PictureInfo getPictureInfo() {
        return pictureInfo;
    }

    public boolean hasPicturePath() {
        return hasPicturePath;
    }

    public boolean isNewItem() {
        return isNewItem;
    }

    public void removePicturePath() {
        folder_position = -1;
        pictureInfo = null;
        hasPicturePath = false;
    }

    public void setCellBitmap(boolean isSelected, Bitmap bmp) {
        if (isSelected)
            cell_icon_on = bmp;
        else
            cell_icon_off = bmp;
    }

    public void setImageKey(int imageKey) {
        this.imageKey = imageKey;
    }

    public void setNewItemFlagOff() {
        isNewItem=false;
    }

    public void setNewItemFlagOn() {
        isNewItem=true;
    }

    public void setPictureInfo(PictureInfo pictureInfo) {
        // The folder is read from global state at call time, so it must be set to the source
        // folder before the picture is assigned.
        this.folder_position = GalleryUtils.selected_folder;
        this.pictureInfo = pictureInfo;
        hasPicturePath = true;
    }
}
