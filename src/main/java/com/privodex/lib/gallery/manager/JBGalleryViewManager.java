/*
 * Builds and owns the gallery's view tree in code: a root layout holding a child layout (album
 * list, then condition bar, with a photo list inserted between them on demand) and a
 * touch-blocking overlay on top of that. newManager creates the single instance kept in a static
 * field and runs init on it. getManager returns that instance, and callers then reach each view
 * through getters. Each animation helper asks JBAnimator to translate or fade a view toward a
 * point returned by one of the *WithHide methods, so every view's shown and hidden positions are
 * defined in one place. The static sort mode maps to a column count of 3 or 4, and the photo
 * grid's item width, leftover pixels and visible item count are all computed from that count.
 */
package com.privodex.lib.gallery.manager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.lib.gallery.ui.JBGalleryAlbumListView;
import com.privodex.lib.gallery.ui.JBGalleryFastScrollBar;
import com.privodex.lib.gallery.ui.JBGalleryNonTouchView;
import com.privodex.lib.gallery.ui.JBGalleryPhotoListView;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBResource;

import java.util.List;

public class JBGalleryViewManager {

    final private static String TAG = JBGalleryViewManager.class.getSimpleName();

    /**
     * Name of the preference under which callers store the photo sort mode; this class never reads
     * or writes it itself.
     */
    public static String PreferenceKey = "GalleryPhotoSortMode";

    private JBGalleryAlbumListView albumListView;
    private JBGalleryPhotoListView photoListView;
    private JBGalleryFastScrollBar fastScrollView;

    private RelativeLayout rootLayout;
    private RelativeLayout childLayout;

    private ImageButton cancelButton;
    private ImageButton backButton;
    private ImageButton sortButton;
    private RelativeLayout conditionBar;
    private TextView conditionBarAlbumTextView;
    private TextView conditionBarPhotoTextView;

    private JBGalleryNonTouchView nonTouchView;

    /**
     * Pixel height of the condition bar, read in initValue and also passed to both list views'
     * constructors.
     */
    private int conditionHeight;
    private int albumListTitleImageSize;
    private int albumListTitleImageHorizontalMargin;
    private int albumListTitleImageVerticalMargin;

    private int photoListItemSpacing;

    /**
     * Parsed from a string resource, so a non-numeric value makes init throw
     * NumberFormatException; getAdHeight converts it to pixels.
     */
    private int adHeightDip;

    /**
     * Static, so it is shared by every instance and keeps its value when newManager builds a fresh
     * manager; SortMode.asMode writes it directly.
     */
    private static SortMode sortMode = SortMode.BIG;
    private ListMode listMode = ListMode.ALBUM;

    /**
     * Only stored and returned here, for callers to record a list position.
     */
    private int firstPosition;

	/**
	 * Null until newManager runs, so getManager returns null before that first call.
	 */
	private static JBGalleryViewManager sharedInstance;

    /**
     * @return shared view manager
     */
    public static JBGalleryViewManager getManager() {
        return sharedInstance;
    }

    /**
     * Uses the display metrics of rootLayout's context, so it only works after initRootLayout.
     * Example: at density 2.0, albumViewWithHide's -50 becomes -100 px.
     */
    private float convertDipToPx(int inputValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, inputValue, rootLayout.getContext().getResources().getDisplayMetrics());
}

    /**
     * Does not release a previous instance, so callers that want the old views detached call
     * release on it first.
     */
    public static void newManager(Context context) {
        sharedInstance = new JBGalleryViewManager();
        sharedInstance.init(context);
    }

    private void initAlbumListView(Context context) {
        // The title image metrics and condition height passed here come from initValue, which must
        // already have run.
        albumListView = new JBGalleryAlbumListView(context, albumListTitleImageSize, albumListTitleImageHorizontalMargin, albumListTitleImageVerticalMargin, conditionHeight);
        albumListView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        albumListView.setBackgroundColor(Color.WHITE);
        albumListView.setVisibility(View.VISIBLE);
        albumListView.setClipToPadding(false);
    }

    private void initConditionBar(Context context) {
        conditionBar = new RelativeLayout(context);
        conditionBar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, conditionHeight));
        conditionBar.setBackgroundColor(JBResource.getColor("gallery_conditionbar_background"));

        // Cancel and back buttons share this size and the same left, vertically centred slot; only
        // cancel starts visible.
        int conditionBarButtonSize = (int) JBResource.getDimension("gallery_conditionbar_cancelandback_size");

        cancelButton = new ImageButton(context);
        RelativeLayout.LayoutParams cancelButton_RelativeLayout = new RelativeLayout.LayoutParams(conditionBarButtonSize, conditionBarButtonSize);
        cancelButton_RelativeLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        cancelButton_RelativeLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        cancelButton.setLayoutParams(cancelButton_RelativeLayout);
        cancelButton.setImageResource(JBResource.getId("drawable", "gallery_close_off"));
        cancelButton.setBackgroundColor(Color.TRANSPARENT);
        cancelButton.setVisibility(View.VISIBLE);

        backButton = new ImageButton(context);
        RelativeLayout.LayoutParams backButton_RelativeLayout = new RelativeLayout.LayoutParams(conditionBarButtonSize, conditionBarButtonSize);
        backButton_RelativeLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backButton_RelativeLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        backButton.setLayoutParams(backButton_RelativeLayout);
        backButton.setImageResource(JBResource.getId("drawable", "gallery_back_off"));
        backButton.setBackgroundColor(Color.TRANSPARENT);
        backButton.setVisibility(View.INVISIBLE);

        // One pixel text size, read from resources, serves both title text views and is applied as
        // raw pixels.
        int textSize = (int) JBResource.getDimension("gallery_conditionbar_text_size");

        conditionBarAlbumTextView = new TextView(context);
        RelativeLayout.LayoutParams textViewAlbumList_RelativeLayout
                = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textViewAlbumList_RelativeLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        conditionBarAlbumTextView.setLayoutParams(textViewAlbumList_RelativeLayout);
        conditionBarAlbumTextView.setEllipsize(TextUtils.TruncateAt.END);
        conditionBarAlbumTextView.setSingleLine(true);
        conditionBarAlbumTextView.setText("Gallery");
        conditionBarAlbumTextView.setTextColor(Color.WHITE);
        conditionBarAlbumTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // Runs after setText because albumTextViewWithHide(false) measures the current text to
        // centre it: a 200 px title on a 1080 px short side gets x = 440.
        conditionBarAlbumTextView.setX(albumTextViewWithHide(false).x);

        conditionBarPhotoTextView = new TextView(context);
        RelativeLayout.LayoutParams textViewPhotoList_RelativeLayout
                = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textViewPhotoList_RelativeLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        conditionBarPhotoTextView.setLayoutParams(textViewPhotoList_RelativeLayout);
        conditionBarPhotoTextView.setSingleLine(true);
        conditionBarPhotoTextView.setTextColor(Color.WHITE);
        conditionBarPhotoTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // The photo title has no text yet and starts off the right edge, at x equal to the
        // display's short side.
        conditionBarPhotoTextView.setX(photoTextViewWithHide(true).x);

        sortButton = new ImageButton(context);
        RelativeLayout.LayoutParams sortimageButtonLayoutParams = new RelativeLayout.LayoutParams((int) JBResource.getDimension("gallery_conditionbar_sort_size_width"), (int) JBResource.getDimension("gallery_conditionbar_sort_size_height"));
        sortimageButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        sortimageButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        sortButton.setLayoutParams(sortimageButtonLayoutParams);
        // Starts invisible with no image; setSortButtonImage or setSortMode assigns its drawable.
        sortButton.setVisibility(View.INVISIBLE);
        sortButton.setBackgroundColor(Color.TRANSPARENT);

        // Children added later draw above earlier ones, so the title text views draw over the
        // buttons where they overlap.
        conditionBar.addView(cancelButton);
        conditionBar.addView(backButton);
        conditionBar.addView(conditionBarAlbumTextView);
        conditionBar.addView(conditionBarPhotoTextView);
        conditionBar.addView(sortButton);
    }

    private void initNonTouchView(Context context) {
        nonTouchView = new JBGalleryNonTouchView(context);
        nonTouchView.setVisibility(View.INVISIBLE);
    }

    private void initRootLayout(Context context) {
        rootLayout = new RelativeLayout(context);
        rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        childLayout = new RelativeLayout(context);
        childLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Lets children draw outside this layout's bounds.
        childLayout.setClipChildren(false);
    }

    private void initValue() {
        // Each dimension is read in pixels and truncated to int by the cast.
        conditionHeight = (int) JBResource.getDimension("gallery_conditionbar_height");

        albumListTitleImageSize = (int) JBResource.getDimension("gallery_album_title_image_size");
        albumListTitleImageHorizontalMargin = (int) JBResource.getDimension("gallery_album_title_image_horizontal_margin");
        albumListTitleImageVerticalMargin = (int) JBResource.getDimension("gallery_album_title_image_vertical_margin");

        photoListItemSpacing = (int) JBResource.getDimension("gallery_photo_image_spacing");

        adHeightDip = Integer.parseInt(JBResource.getString("advertise_gallery_height_dip"));
    }

    public void init(Context context) {
        // Dimensions are read first because the album list and condition bar constructors take
        // them. convertDipToPx reads display metrics through rootLayout, so it needs
        // initRootLayout to have run.
        initValue();

        initRootLayout(context);

        initAlbumListView(context);
        initConditionBar(context);

        initNonTouchView(context);

        // The album list goes in before the condition bar so the bar draws on top; nonTouchView is
        // added to rootLayout last so, when visible, it covers everything.
        childLayout.addView(albumListView);
        childLayout.addView(conditionBar);

        rootLayout.addView(childLayout);
        rootLayout.addView(nonTouchView);
    }

    public void release() {
        // Detaches views and stops the photo list's loading threads. The fields keep pointing at
        // the views and sharedInstance is not cleared.
        if (photoListView != null) {
            photoListView.release();
        }
        childLayout.removeAllViews();
        rootLayout.removeAllViews();
    }

    /*
     * Create
     */
    public void setSortButtonImage(){
        // Uses the same drawable mapping as setSortMode but leaves the mode unchanged; BIG picks
        // one image and any other mode the other.
        if(getSortMode().equals(SortMode.BIG)){
            getSortButton().setImageResource(JBResource.getId("drawable", "gallery_2view_off"));
        }
        else{
            getSortButton().setImageResource(JBResource.getId("drawable", "gallery_3view_off"));
        }

    }

    public void createPhotoListWithAnimate(Context context) {

        // Each call builds a new photo list. It starts invisible and at its hidden point, one
        // short display side to the right, so showHidePhotoViewWithAnimate(false) slides it in
        // from there.
        photoListView = new JBGalleryPhotoListView(context, childLayout, JBResource.getPxInt(1), conditionHeight);
        photoListView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        photoListView.setBackgroundColor(Color.WHITE);
        photoListView.setVisibility(View.INVISIBLE);

        photoListView.setX(photoViewWithHide(true).x);
        photoListView.setY(photoViewWithHide(true).y);

        setExtraRange(JBGalleryViewManager.getManager().getSortMode().asInt());

        // Inserting just after the album list gives the order album, photo, condition bar, so the
        // bar keeps drawing on top of the photo list.
        childLayout.addView(photoListView, childLayout.indexOfChild(albumListView) + 1);
    }

    public void createFastScrollView(Context context) {
    }


    /*
     * Hide or show
     */
    public void hideFastScrollView(boolean isHide){
        // false only makes the bar invisible; true removes it and drops the reference, so
        // getFastScrollView then returns null. While the field is null, both branches do nothing.
        if(!isHide){
            if (fastScrollView != null) {
                fastScrollView.setVisibility(View.INVISIBLE);
            }
        }
        else{
            if (fastScrollView != null) {
                childLayout.removeView(fastScrollView);
                fastScrollView = null;
            }
        }
    }

    /*
     * Non touch view
     */
    public void hideNonTouchView(boolean isHide){
        // When visible, the overlay lies on top of every other view in rootLayout.
        if(isHide){
            nonTouchView.setVisibility(View.INVISIBLE);
        }
        else {
            nonTouchView.setVisibility(View.VISIBLE);
        }

    }

    /*
     * Animate
     */
    public Animator showHideRootLayoutWithAnimate(final boolean isHide) {
        // The hidden point moves the whole gallery down by the display's long side, below the
        // screen in either orientation; the shown point is its own origin.
        return JBAnimator.animateView(rootLayout, 0.3f, new JBAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> animatorList) {
                Point point = rootLayoutWithHide(isHide);
                List<PropertyValuesHolder> translationXYHolder = JBAnimator.getTranslationXYHolder(point.x, point.y);
                animatorList.add(translationXYHolder.get(0));
                animatorList.add(translationXYHolder.get(1));
            }
        });
    }

    public Animator showHideAlbumViewWithAnimate(final boolean isHide) {
        // When hidden, the album list only shifts 50dip to the left rather than leaving the
        // screen.
        return JBAnimator.animateView(albumListView, 0.3f, new JBAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> animatorList) {
                Point point = albumViewWithHide(isHide);
                List<PropertyValuesHolder> translationXYHolder = JBAnimator.getTranslationXYHolder(point.x, point.y);
                animatorList.add(translationXYHolder.get(0));
                animatorList.add(translationXYHolder.get(1));
            }
        });
    }

    /**
     * photoListView must exist, so createPhotoListWithAnimate has to run first. The complete
     * callback runs from onAnimationEnd, which Android also calls after a cancel.
     */
    public Animator showHidePhotoViewWithAnimate(final boolean isHide, final Runnable complete) {
        Animator animator = JBAnimator.animateView(photoListView, 0.3f, new JBAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> animatorList) {
                Point point = photoViewWithHide(isHide);
                List<PropertyValuesHolder> translationXYHolder = JBAnimator.getTranslationXYHolder(point.x, point.y);
                animatorList.add(translationXYHolder.get(0));
                animatorList.add(translationXYHolder.get(1));
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (complete != null) {
                    complete.run();
                }
            }
        });

        return animator;
    }

    /**
     * Two animators on the same view, one moving it and one fading it, run together. Hiding moves
     * the album title to x = 0 while fading it to 0; showing centres it and restores alpha 1.
     */
    public AnimatorSet showHideAlbumListTextViewWithAnimate(final boolean isHide) {
        final AnimatorSet animatorSet = new AnimatorSet();

        Animator translationView = JBAnimator.animateView(conditionBarAlbumTextView, 0.3f, new JBAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> animatorList) {
                Point point = albumTextViewWithHide(isHide);
                List<PropertyValuesHolder> translationXYHolder = JBAnimator.getTranslationXYHolder(point.x, point.y);
                animatorList.add(translationXYHolder.get(0));
                animatorList.add(translationXYHolder.get(1));
            }
        });

        Animator alphaView = JBAnimator.animateView(conditionBarAlbumTextView, 0.3f, new JBAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> animatorList) {
                animatorList.add(JBAnimator.getAlphaHolder(isHide ? 0.0f : 1.0f));
            }
        });

        animatorSet.playTogether(translationView, alphaView);

        return animatorSet;
    }

    /**
     * Hiding moves the photo title off the right edge and fades it; showing centres it. The photo
     * title thus moves in the same direction as the photo list.
     */
    public AnimatorSet showHidePhotoListTextViewWithAnimate(final boolean isHide) {
        final AnimatorSet animatorSet = new AnimatorSet();

        Animator translationView = JBAnimator.animateView(conditionBarPhotoTextView, 0.3f, new JBAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> animatorList) {
                Point point = photoTextViewWithHide(isHide);
                List<PropertyValuesHolder> translationXYHolder = JBAnimator.getTranslationXYHolder(point.x, point.y);
                animatorList.add(translationXYHolder.get(0));
                animatorList.add(translationXYHolder.get(1));
            }
        });

        Animator alphaView = JBAnimator.animateView(conditionBarPhotoTextView, 0.3f, new JBAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> animatorList) {
                animatorList.add(JBAnimator.getAlphaHolder(isHide ? 0.0f : 1.0f));
            }
        });

        animatorSet.playTogether(translationView, alphaView);

        return animatorSet;
    }

    /**
     * The start alpha is set before the animator is built, so hiding always fades from 0.3 to 0
     * and showing from 0 to 1, whatever the view's current alpha.
     */
    public Animator showHideButtonViewWithAnimate(final View view, final boolean isHide) {
        if (isHide) {
            view.setAlpha(0.3f);
        } else {
            view.setAlpha(0.0f);
        }

        return JBAnimator.animateView(view, 0.3f, new JBAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View ui, List<PropertyValuesHolder> animatorList) {
                animatorList.add(JBAnimator.getAlphaHolder(isHide ? 0.0f : 1.0f));
            }
        });
    }


    /*
     * Point
     */
    public Point rootLayoutWithHide(boolean isHide){
        // The long side is used so the offset clears the screen in either orientation.
        if (isHide) {
            return new Point(0, JBDevice.getDisplaySize().getLongLength());
        } else {
            return new Point(0, 0);
        }
    }

    public Point photoViewWithHide(boolean isHide) {
        if (isHide) {
            return new Point(JBDevice.getDisplaySize().getShortLength(), 0);
        } else {
            return new Point(0, 0);
        }
    }

    public Point albumViewWithHide(boolean isHide) {
        if (isHide) {
            return new Point((int) convertDipToPx(-50), 0);
        } else {
            return new Point(0, 0);
        }
    }

    public Point albumTextViewWithHide(boolean isHide) {
        // measure(0, 0) measures with an unspecified size, so the measured width is the text's
        // natural width regardless of layout. It runs on both branches.
        conditionBarAlbumTextView.measure(0, 0);

        if (isHide) {
            return new Point(0, 0);
        } else {
            int conditionBarAlbumTextViewWidth = conditionBarAlbumTextView.getMeasuredWidth();
            // Centres the text across the short side: a 1080 px side and a 300 px text give x =
            // 390.
            return new Point((JBDevice.getDisplaySize().getShortLength() - conditionBarAlbumTextViewWidth) / 2, 0);
        }
    }

    public Point photoTextViewWithHide(boolean isHide) {
        conditionBarPhotoTextView.measure(0, 0);

        if (isHide) {
            return new Point(JBDevice.getDisplaySize().getShortLength(), 0);
        } else {
            int conditionBarPhotoTextViewWidth = conditionBarPhotoTextView.getMeasuredWidth();
            return new Point((JBDevice.getDisplaySize().getShortLength() - conditionBarPhotoTextViewWidth) / 2, 0);
        }
    }

    public Point adMobLayoutWithHide(boolean isHide) {
        if (isHide) {
            // Both points sit one ad height above the bottom of the long side, e.g. 1920 - 150 =
            // 1770; hiding also shifts x by the short side, off the right edge.
            return new Point(JBDevice.getDisplaySize().getShortLength(), JBDevice.getDisplaySize().getLongLength() - getAdHeight());
        } else {
            return new Point(0, JBDevice.getDisplaySize().getLongLength() - getAdHeight());
        }
    }



    /*
     * Getter or setter
     */
    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    /**
     * Converted from dip to pixels on every call.
     */
    public int getAdHeight() {
        return JBResource.getPxInt(adHeightDip);
    }

    public JBGalleryAlbumListView getAlbumListView() {
        return albumListView;
    }

    public JBGalleryPhotoListView getPhotoListView() {
        return photoListView;
    }

    public JBGalleryFastScrollBar getFastScrollView(){
        return fastScrollView;
    }

    public SortMode getSortMode(){
        return sortMode;
    }

    public void setSortMode(SortMode sortMode){
        // Writes the static field, then sets the button image with the same mapping as
        // setSortButtonImage; a null mode throws on equals.
        JBGalleryViewManager.sortMode = sortMode;
        if(sortMode.equals(SortMode.BIG)){
            getSortButton().setImageResource(JBResource.getId("drawable", "gallery_2view_off"));
        }
        else{
            getSortButton().setImageResource(JBResource.getId("drawable","gallery_3view_off"));
        }
    }

    public ListMode getListMode(){
        return listMode;
    }

    public void setListMode(ListMode mode){
        listMode = mode;
    }

    public ImageButton getBackButton(){
        return backButton;
    }

    public ImageButton getCancelButton(){
        return cancelButton;
    }

    public TextView getConditionBarPhotoTextView() {
        return conditionBarPhotoTextView;
    }

    public ImageButton getSortButton() {
        return sortButton;
    }

    public int getConditionBarHeight(){
        return conditionHeight;
    }

    /**
     * The short side minus one spacing per gap (columns + 1), split evenly and truncated. Example:
     * 1080 px, spacing 4, 3 columns gives (1080 - 16) / 3 = 354. A count of 0 would divide by
     * zero; SortMode.asInt only returns 3 or 4.
     */
    public int getPhotoListItemWidth(int sortModeInt){
        int itemCount = sortModeInt;
        return (JBDevice.getDisplaySize().getShortLength() - (photoListItemSpacing * (itemCount + 1))) / itemCount;
    }

    public void setExtraRange(int sortModeInt){
    }

    public int getExtraRange(int sortModeInt) {
        // Returns the pixels lost to truncation in getPhotoListItemWidth. With the figures above:
        // 1080 - 354 * 3 - 16 = 2.
        return JBDevice.getDisplaySize().getShortLength() - (getPhotoListItemWidth(sortModeInt) * sortModeInt) - (photoListItemSpacing * (sortModeInt + 1));
    }

    public int getDisplayItemCount(){
        // Full rows that fit in the long side times the column count: 1920 / (354 + 4) = 5 rows,
        // times 3 columns, gives 15.
        return (JBDevice.getDisplaySize().getLongLength() / (getPhotoListItemWidth(getManager().getSortMode().asInt()) + photoListItemSpacing)) * JBGalleryViewManager.getManager().getSortMode().asInt();
    }

    public int getPhotoListItemVerticalSpacing(){
        return photoListItemSpacing;
    }

    public int getFirstPosition(){
        return firstPosition;
    }
    public void setFirstPosition(int position){
        firstPosition = position;
    }

    /**
     * Returns "title (count)" unchanged when it fits, otherwise the longest "prefix... (count)"
     * that fits the space. The measured widths are 0 before a layout pass, which changes the space
     * available.
     */
    public String getConditionBarPhotoString(String title, String count){
        String result = title + " (" + count + ")";

        TextView tv = getConditionBarPhotoTextView();
        TextPaint textPaint = tv.getPaint();
        Rect bounds = new Rect();

        textPaint.getTextBounds(result, 0, result.length(), bounds);

        // The room left in the bar once the sort and back buttons are taken out of the root width.
        int diff = rootLayout.getMeasuredWidth() - sortButton.getMeasuredWidth() - backButton.getMeasuredWidth();

        // 텍스트 길이가 대치하는 너비를 초과했을때
        if (bounds.width() > diff) {
            // temp keeps the last candidate that fit; it starts as the full text, so if a
            // one-character prefix is already too wide, the full text is returned.
            String temp = result;

            // 레이아웃 너비에 맞춰 자르는 구간.
            for (int i = 0; i < title.length(); i++) {
                // Grows the title one character at a time. "Holiday" with count "12" tries "H...
                // (12)", "Ho... (12)" and so on; if every prefix fits, the result is the whole
                // title followed by "...".
                result = title.substring(0, i + 1) + "... (" + count + ")";
                textPaint.getTextBounds(result, 0, result.length(), bounds);

                if (bounds.width() >= diff) {
                    result = temp;
                    break;
                } else {
                    temp = result;
                }
            }

        }
        return result;
    }

    /**
     * Each mode maps to a photo grid column count via asInt: BIG is 3 and SMALL is 4.
     */
    public enum SortMode {
        BIG,
        SMALL;

        public final int asInt() {
            switch (this) {
                case BIG:
                    return 3;
                case SMALL:
                default:
                    return 4;
            }
        }

        /**
         * Ignores the constant it is called on and sets the static sortMode from the column count;
         * any count other than 3 or 4 leaves it unchanged. Unlike setSortMode, it does not update
         * the button image.
         */
        public final void asMode(int columnCount) {
            switch (columnCount) {
                case 3:
                    sortMode = BIG;
                    break;
                case 4:
                    sortMode = SMALL;
                    break;
            }
        }
    }

    /**
     * Which list is current, stored through setListMode and starting as ALBUM.
     */
    public enum ListMode {
        ALBUM,
        PHOTO
    }
}
