/*
 * Holds one picked photo: its source info, a downscaled preview, an optional filtered copy of that
 * preview, a thumbnail, and the chosen filter's name, number and opacity. reload loads the
 * previews, and disposePreview or dispose releases them. Drawables wrapping the bitmaps are built
 * lazily and dropped whenever their bitmap is recycled. getSourceImage renders output in one of
 * two ways: from the preview with the filtered preview blended over it, or by decoding the source
 * file, rotating it and running the selected preset filter through FilterService.
 */
package com.privodex.Moldiv.others;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import com.privodex.Moldiv.gallery.sub.GalleryUtils;
import com.privodex.Moldiv.gallery.sub.PictureInfo;
import com.privodex.Moldiv.layout.LayoutSaveImageCreator;
import com.privodex.Moldiv.main.filter.FilterService;
import com.privodex.Util.Size;
import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.engine.JBImage;

public class ImageSet{

    private static final String TAG = "ImageSet";

    private String filterCategoryName = null;
    private String filterName = "None";
    /**
     * The value -1 marks that no filter number was set; getFilterNumber reports it as 0, the first
     * preset.
     */
    private int filterNumber = -1;
    private float filterOpacity = 0.7f;
    private float filterOpacityDefaultValue = 0.7f;
    private BitmapDrawable filteredDrawable	= null;	/// Filtered Preview Drawable (새로 필터링 할 경우 재생성)
    private Bitmap filteredPreview = null;
    /**
     * This starts true, and only makeOld clears it.
     */
    private boolean isNew = true;
    private Bitmap preview = null;
    private BitmapDrawable previewDrawable = null;	/// Preview Drawable (NULL Able)
    private PictureInfo sourceInfo = null;
    private Bitmap thumbnail = null;



    public ImageSet(PictureInfo sourceInfo) {

        this.sourceInfo = sourceInfo;

    }


    public ImageSet(PictureInfo sourceInfo, Bitmap preview, Bitmap thumbnail){

        this.sourceInfo = sourceInfo;
        this.preview = preview;
        this.thumbnail = thumbnail;

    }


    private int getSampleSize(){

        int rawWidth = sourceInfo.getOriginalSize(sourceInfo.orientation).width;
        int rawHeight = sourceInfo.getOriginalSize(sourceInfo.orientation).height;
        // Returns 2, which halves each dimension and keeps a quarter of the pixels, in two cases:
        // above 4,200,000 pixels when MAX_MEMORY is below 256, or above 5,250,000 pixels
        // otherwise. A 2000x2200 photo (4,400,000 pixels) gets 2 on a low-memory device and 1
        // otherwise, while a 3000x2000 photo (6,000,000 pixels) always gets 2.
        if(Common.MAX_MEMORY < Common.MEMORY_STANDARD_SIZE && rawWidth * rawHeight > 4200000){
            return 2;
        } else if (rawWidth * rawHeight >
                5250000){
            return 2;
        } else {
            return 1;
        }

    }


    // Disposing

    public void dispose() {

        // Recycles all three bitmaps and drops the drawables that wrap them, so the getters return
        // null until reload runs again.
        if (preview != null) {

            preview.recycle();
            preview = null;
            previewDrawable = null;

        }

        if(filteredPreview != null){

            filteredPreview.recycle();
            filteredPreview = null;
            filteredDrawable = null;

        }

        if (thumbnail != null) {

            thumbnail.recycle();
            thumbnail = null;

        }

    }


    /**
     * Frees the preview and filtered preview but keeps the thumbnail, so ImageManager can drop
     * previews and reload them later without losing thumbnails.
     */
    public void disposePreview() {

        if (preview != null) {

            preview.recycle();
            preview = null;
            previewDrawable = null;

        }

        if(filteredPreview != null){

            filteredPreview.recycle();
            filteredPreview = null;
            filteredDrawable = null;

        }

    }


    // Getter

    public String getFilterCategoryName() { return filterCategoryName; }

    public String getFilterName() { return filterName; }

    public int getFilterNumber() {

        if (filterNumber == -1) {
            return 0;
        } else {
            return filterNumber;
        }

    }

    public float getFilterOpacity() { return filterOpacity; }

    public float getFilterOpacityDefaultValue() { return filterOpacityDefaultValue; }

    public BitmapDrawable getFilteredDrawable(Resources resources){

        // Returns null while no filtered preview exists. Otherwise the drawable is cached until
        // setFilteredPreview or a dispose clears it.
        if(this.filteredPreview == null){
            return null;
        }

        if(this.filteredDrawable == null){
            this.filteredDrawable = new BitmapDrawable(resources,filteredPreview);
        }

        return this.filteredDrawable;

    }

    public Bitmap getFilteredPreview() { return filteredPreview; }

    public Size<Integer> getOriginalSize() { return sourceInfo.getOriginalSize(sourceInfo.orientation); }

    public Bitmap getPreview() { return preview; }

    public BitmapDrawable getPreviewDrawable(Resources resources){

        if(this.preview == null){
            return null;
        }

        if(this.previewDrawable == null){
            this.previewDrawable = new BitmapDrawable(resources,this.preview);
        }

        return this.previewDrawable;

    }

    /**
     * Preview 사이즈
     */
    public Size<Integer> getPreviewSize() {

        return sourceInfo.getPreviewSize();

    }

    /**
     * 미리보기 사진 사이즈와 원본 사진 사이즈의 비율
     */
    public float getPreviewSourceRatio() {

        // Divides the preview width by the oriented original width, e.g. 800 / 4000 = 0.2. This
        // throws if the preview is not loaded.
        return (float)preview.getWidth()/(float)sourceInfo.getOriginalSize(sourceInfo.orientation).width;

    }

    public JBBitmapInfo getSourceImage(LayoutSaveImageCreator.SaveQuality quality) {

        // The thumbnail path draws previewDrawable, which only getPreviewDrawable creates, so
        // getPreviewDrawable must have been called on the current preview first.
        if(quality == LayoutSaveImageCreator.SaveQuality.Thumbnail){					//썸네일
            //풀이미지 기반이 아니라 보여지는 Preview 기반으로 출력

            Bitmap sourceBitmap = Bitmap.createBitmap(this.preview.getWidth(), this.preview.getHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(sourceBitmap);

            previewDrawable.setBounds(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
            previewDrawable.draw(canvas);

            // Only "None" or a missing filtered drawable skips the overlay here; the file path below also skips "Normal".
            if (this.filterName.equalsIgnoreCase("None") || this.filteredDrawable == null){
                //아무것도 하지 않는다.
            }
            else
            {
                // The default opacity of 0.7 gives an alpha of about 178.5, which truncates to
                // 178.
                this.filteredDrawable.setAlpha((int)(this.filterOpacity*255));
                this.filteredDrawable.setBounds(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
                this.filteredDrawable.draw(canvas);
            }

            return JBImage.createBitmapInfoWithBitmap(sourceBitmap);

        }

        /**
         * FullSize or HalfSize
         */

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = getSampleSize();

        Bitmap sourceBitmap = BitmapFactory.decodeFile(sourceInfo.path, options);

        // The bitmap is rotated only when the stored orientation is non-zero, so its pixels match
        // the oriented size that getOriginalSize reports.
        if(sourceInfo.orientation != 0) {
            sourceBitmap = GalleryUtils.rotate(sourceBitmap, sourceInfo.orientation);
        }

        JBBitmapInfo sourceBitmapInfo = JBImage.createBitmapInfoWithBitmap(sourceBitmap);

        {
            if (this.filterName.equalsIgnoreCase("None") || this.filterName.equalsIgnoreCase("Normal")){
                //아무것도 하지 않는다.
            }
            else
            {
                // The preset is looked up through getFilterNumber, so a filterNumber never set
                // from -1 selects preset 0. The filtered result is then blended over the source at
                // filterOpacity.
                JBBitmapInfo filteredImage = FilterService.getService().photoAndNormalPresetFilters.get(getFilterNumber()).getFilteredBitmap(sourceBitmapInfo);
                JBBitmapInfo blendedImage = JBImage.BlendImage(sourceBitmapInfo, filteredImage, "Normal", this.filterOpacity);
                // Both inputs are released after blending, so only blendedImage survives, and the
                // caller owns it.
                JBImage.releaseBitmapInfo(filteredImage);
                JBImage.releaseBitmapInfo(sourceBitmapInfo);
                return blendedImage;
            }
        }

        return sourceBitmapInfo;

    }

    public PictureInfo getSourceInfo() { return sourceInfo; }

    public Bitmap getThumbnail() { return thumbnail; }

    public boolean isNew() { return isNew; }

    public boolean isPng() {

        return false;

    }

    public void makeOld() {

        isNew = false;

    }

    public void reload(Context context) {

        // The old preview and its filtered copy are recycled before decoding starts, so they are
        // gone even if the new decode yields nothing.
        int previewSize = Common.getPreviewSize();

        this.disposePreview();

        this.preview = GalleryUtils.getPreviewFromPath(context, previewSize, this.sourceInfo);

        // Filtering is skipped when the name is "None" or equals the name of preset 0. Otherwise
        // the new preview runs through the chosen preset to refill filteredPreview, and its
        // drawable is rebuilt lazily on the next getFilteredDrawable.
        if(this.filterName.equalsIgnoreCase("None") || this.filterName.equalsIgnoreCase(FilterService.getService().photoAndNormalPresetFilters.get(0).name)){
            //아무것도 하지 않는다.
        }
        else
        {
            this.filteredPreview = FilterService.getService().photoAndNormalPresetFilters.get(this.getFilterNumber()).getFilteredBitmap(JBImage.createBitmapInfoWithBitmap(this.preview)).getBitmap();
        }
    }

    // Setter

    public void setFilterCategoryName(String filterCategoryName) { this.filterCategoryName = filterCategoryName; }

    public void setFilterName(String filterName) { this.filterName = filterName; }

    public void setFilterNumber(int filterNumber) { this.filterNumber = filterNumber; }

    public void setFilterOpacity(float filterOpacity) { this.filterOpacity = filterOpacity; }

    public void setFilterOpacityDefaultValue(float filterOpacityDefaultValue) { this.filterOpacityDefaultValue = filterOpacityDefaultValue; }

    /**
     * Recycles the previous filtered bitmap and drops its cached drawable before taking the new
     * one. Callers therefore hand over ownership of the new bitmap and must not keep using the old
     * one.
     */
    public void setFilteredPreview(Bitmap filteredPreview){

        if(this.filteredPreview != null){
            this.filteredPreview.recycle();
            this.filteredPreview = null;
            this.filteredDrawable = null;
        }

        this.filteredPreview = filteredPreview;

    }

}
