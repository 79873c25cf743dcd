/*
 * Lets the user cut a shape out of a gallery photo and save it as a PNG photo stamp for the
 * editor. onCreate opens the gallery picker, and onActivityResult loads the chosen picture through
 * loadFromGallery. ViewSetupHandler then waits 500 ms for layout before building the drawing view
 * and the magnifier over the picture, and sets isViewSet, which the shape list, Apply and
 * onConfigurationChanged check first. Apply crops the bitmap with the drawn shape, saves it,
 * registers it with MediaStore, and appends a StampControlView to DecoLayout.deco_list. Every exit
 * path goes back to EditActivity and finishes.
 */
package com.privodex.Moldiv.deco;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.privodex.Moldiv.deco.clipping.HorizontialFigureListAdapter;
import com.privodex.Moldiv.deco.clipping.MagnifyView;
import com.privodex.Moldiv.deco.clipping.StampUserDrawView;
import com.privodex.Moldiv.deco.sticker.stamp.StampControlView;
import com.privodex.Moldiv.deco.sticker.stamp.StampInfo;
import com.privodex.Moldiv.deco.sticker.stamp.ThumbnailController;
import com.privodex.Moldiv.deco.text.TextSeekbarSpoidView;
import com.privodex.Moldiv.deco.ui.DecoControlView;
import com.privodex.Moldiv.edit.EditActivity;
import com.privodex.Moldiv.gallery.sub.GalleryUtils;
import com.privodex.Moldiv.gallery.sub.PictureInfo;
import com.privodex.Moldiv.main.sub.HorizontalListView;
import com.privodex.Moldiv.others.Common;
import com.privodex.Moldiv.others.Constants;
import com.privodex.Util.Intent_function;
import com.privodex.Util.OSVersionException;
import com.privodex.Util.animation.AnimationCreator;
import com.privodex.lib.control.JBCLog;
import com.privodex.lib.others.JBDevice;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import velderex.photomixer.photoeditor.collagemaker.R;

public class PhotoStampActivity extends Activity {

	private RelativeLayout photostamp_layout;
	private View.OnClickListener apply_listener = new ApplyButtonClickListener();
	private final float basicSeekBarProgress = 20f; // 20 / 10 = 2.0
	private View.OnClickListener cancel_listener = new CancelButtonClickListener();
	private int displayHeight;
	/**
	 * Smaller of the display width and height, set in onCreate; the magnifier's side length is
	 * derived from it.
	 */
	private int displayShortLength;
	private int displayWidth;
	private ImageView empty_view;
	private View.OnClickListener color_listener = new ColorButtonClickListener();

	// Stamp形ID
	private int current_stamp;
	/**
	 * Border thickness shown to the user, equal to the seekbar progress divided by 10; 0 means no
	 * border line.
	 */
	private float curProgress;
	private ImageView stamp_button_apply;
	private ImageView stamp_button_cancel;
	private ImageView stamp_button_color;
	private ImageView stamp_button_figure;
	private SeekBar line_thickness_seekbar;
	private TextView line_thickness_value;
	private ImageView line_type_icon_1;
	private ImageView line_type_icon_2;
	private LinearLayout sub_color_layout;
	private HorizontalListView sub_figure_list;
	private AdapterView.OnItemClickListener figure_item_listener;
	private View.OnClickListener figure_listener;
	private TextSeekbarSpoidView sub_spoidView;
	/**
	 * Runs the one-time view setup posted by loadFromGallery; goBack removes that pending message.
	 */
	private final Handler handler = new ViewSetupHandler();
	private View.OnClickListener help_listener;
	private View.OnTouchListener none_listener;
	private View tutorial_layout;
	private ImageView tutorial_button;

	private View.OnClickListener icon_listener;
	private RelativeLayout frm_layout;

	private final float magnifyViewSizeRatio = 0.35f;
	private int bitmapWidth;
	private int bitmapHeight;
	/**
	 * First-run flag read from the "isStampFirst" preference, which defaults to true; while it is
	 * true the tutorial overlay is shown.
	 */
	private boolean isPhotoStampFirst;;

	/**
	 * Record which sub-menus setSubMenuPosition(false) hid, so that setSubMenuPosition(true) shows
	 * only those again.
	 */
	private boolean isSubMenuColorHide;
	private boolean isSubMenuFigureHide;
	/**
	 * False until ViewSetupHandler has created stampUserDrawView and magnifyView; Apply clears it
	 * again so a second tap does nothing.
	 */
	private boolean isViewSet;

	/**
	 * The decoded picture being cut. Apply replaces it with the cropped result; removeBitmap
	 * recycles it and sets it to null.
	 */
	public Bitmap bitmap;
	private Bitmap magnifyViewBitmap;
	/**
	 * Static, so it outlives the activity instance; intentFailAction clears it.
	 */
	private static Uri pictureUri;

	private SeekBar.OnSeekBarChangeListener progress_Listener;
	private ImageView stamp_picture;
	/**
	 * Posted 300 ms after a tablet configuration change, so it runs once the views have their new
	 * sizes.
	 */
	private final Handler refresh_handler;
	private View.OnTouchListener spoid_default_listener;
	private StampUserDrawView stampUserDrawView;
	public static float density;
	public static int densityDPI;
	public MagnifyView magnifyView;
	public ThumbnailController thumbnailController;
	private Intent_function intent_function;
	/**
	 * Preview size passed in the launching intent as "PreviewW" and "PreviewH".
	 */
	private int shownW;
	private int shownH;

	public PhotoStampActivity() {
		this.help_listener = new HelpButtonClickListener();
		this.none_listener = new ConsumeTouchListener();
		this.icon_listener = new View.OnClickListener() {

			public void onClick(View view) {
				// With thickness 0, picking a line type sets the seekbar to 20. onProgressChanged
				// turns that into thickness 2.0, so the choice shows up as a visible border.
				if (curProgress == 0f)
					line_thickness_seekbar.setProgress(20);
			}
		};

		this.progress_Listener = new LineThicknessSeekBarListener();
		this.refresh_handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				// Tells both views that the layout changed before they are resized and given a new
				// bitmap.
				stampUserDrawView.isOrientationChange = true;
				magnifyView.isOrientationChange = true;

				// Recomputes the displayed picture size from the bitmap size and the ImageView's
				// size after the new layout.
				thumbnailController.setScaleShownSize(bitmapWidth, bitmapHeight,
						stamp_picture.getWidth(), stamp_picture.getHeight());
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						frm_layout.getWidth(), frm_layout.getHeight());
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				stampUserDrawView.setLayoutParams(params);
				stampUserDrawView.setVisibility(View.VISIBLE);

				// The magnifier gets the picture scaled to the displayed size. The temporary
				// bitmap is recycled at once, so magnifyViewBitmap is null outside this step.
				magnifyViewBitmap = Bitmap.createScaledBitmap(bitmap,
						thumbnailController.getShownWidth(), thumbnailController.getShownHeight(), true);
				magnifyView.copyBitmap(magnifyViewBitmap);
				magnifyViewBitmap.recycle();
				magnifyViewBitmap = null;
				// Shows the magnifier again only if the draw view had it visible before
				// onConfigurationChanged hid it.
				if (stampUserDrawView.magnifyViewVisibility == StampUserDrawView.VISIBILITY.VISIBLE) {
					magnifyView.setVisibility(View.VISIBLE);
				}
			}
		};
		this.spoid_default_listener = new View.OnTouchListener() {

			// Sets the border colour from the colour picker at the touch's x position. Returning
			// true keeps MOVE and UP events coming to this view.
			public boolean onTouch(View view, MotionEvent motionEvent) {
				boolean result = true;
				float pos_x = motionEvent.getX();
				switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// As with the line-type icons, choosing a colour while the thickness is 0
					// raises it to 2.0 so the colour is visible.
					if (curProgress == 0f) {
						line_thickness_seekbar.setProgress(20);
					}
					stampUserDrawView.isPaintColorChange = true;
					((TextSeekbarSpoidView) view).touch_move_picker(pos_x);
					stampUserDrawView
							.setLineColor(((TextSeekbarSpoidView) view).pixel_cur);
					magnifyView
							.setLineColor(((TextSeekbarSpoidView) view).pixel_cur);
					break;
				case MotionEvent.ACTION_MOVE:
					// While dragging, both views draw in low quality; ACTION_UP switches it off
					// and applies the final colour.
					stampUserDrawView.isLowQualityProcess = true;
					magnifyView.isLowQualityProcess = true;
					stampUserDrawView.isPaintColorChange = true;
					((TextSeekbarSpoidView) view).touch_move_picker(pos_x);
					stampUserDrawView
							.setLineColor(((TextSeekbarSpoidView) view).pixel_cur);
					magnifyView
							.setLineColor(((TextSeekbarSpoidView) view).pixel_cur);
					break;
				case MotionEvent.ACTION_UP:
					stampUserDrawView.isLowQualityProcess = false;
					magnifyView.isLowQualityProcess = false;
					stampUserDrawView
							.setLineColor(((TextSeekbarSpoidView) view).pixel_cur);
					magnifyView
							.setLineColor(((TextSeekbarSpoidView) view).pixel_cur);
					break;
				}
				return result;
			}
		};

		this.current_stamp = 0;
		this.figure_listener = new FigureButtonClickListener();
		this.figure_item_listener = new AdapterView.OnItemClickListener() {
			// The list position is used directly as the stamp id; ShapeType.fromInt reads ids in
			// the same order (0 FREE, 1 HEART, and so on).
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Taps before ViewSetupHandler has made the draw view are ignored.
				if (!isViewSet)
					return;
				current_stamp = position;
				((HorizontialFigureListAdapter) parent.getAdapter())
						.setSelectedItem(position);
				stampUserDrawView.setCurrentStamp(current_stamp);
			}
		};
		this.thumbnailController = new ThumbnailController();
	}

	private class LineThicknessSeekBarListener implements
			SeekBar.OnSeekBarChangeListener {
		/**
		 * Progress is mapped to a thickness with one decimal place: progress 35 gives 3.5. Both
		 * views update their path properties so the outline and the magnifier match.
		 */
		public void onProgressChanged(SeekBar seekBar, int progress,
									  boolean fromUser) {
			stampUserDrawView.isLowQualityProcess = true;
			magnifyView.isLowQualityProcess = true;
			curProgress = ((float) progress) / 10.0f;
			line_thickness_value.setText(getString(R.string.jb_text_stroke_thickness) + " : "
					+ curProgress);
			stampUserDrawView.setCurrentLineThickness(curProgress);
			magnifyView.setCurrentLineThickness(curProgress);
			stampUserDrawView.setPathProperties();
			magnifyView.setPathProperties();
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
			line_thickness_value.setVisibility(View.VISIBLE);
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
			// The value label is visible only while dragging. When the drag stops it fades out,
			// and both views redraw at full quality.
			line_thickness_value.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.fade_out));
			line_thickness_value.setVisibility(View.INVISIBLE);
			stampUserDrawView.isLowQualityProcess = false;
			magnifyView.isLowQualityProcess = false;

			stampUserDrawView.invalidate();
			magnifyView.invalidate();
		}
	}

	private class ColorButtonClickListener implements View.OnClickListener {

		/**
		 * The colour and shape panels exclude each other: showing one hides the other. Each
		 * button's selected state follows its panel's visibility.
		 */
		public void onClick(View view) {
			if (sub_color_layout.isShown()) {
				sub_color_layout
						.startAnimation(AnimationCreator
								.createMenuAreaHideAnimation(
										300L,
										null));
				sub_color_layout.setVisibility(View.INVISIBLE);
				stamp_button_color.setSelected(false);
			} else {
				sub_color_layout
						.startAnimation(AnimationCreator
								.createMenuAreaShowAnimation(
										300L,
										null));
				sub_color_layout.setVisibility(View.VISIBLE);
				stamp_button_color.setSelected(true);
				if (sub_figure_list.isShown()) {
					sub_figure_list
							.startAnimation(AnimationCreator
									.createMenuAreaHideAnimation(
											300L,
											null));
					sub_figure_list.setVisibility(View.INVISIBLE);
					stamp_button_figure.setSelected(false);
				}
			}
		}
	}

	private class FigureButtonClickListener implements View.OnClickListener {
		/**
		 * Mirror of ColorButtonClickListener, with the roles of the shape list and the colour
		 * panel swapped.
		 */
		public void onClick(View view) {
			if (sub_figure_list.isShown()) {
				sub_figure_list
						.startAnimation(AnimationCreator
								.createMenuAreaHideAnimation(
										300L,
										null));
				sub_figure_list.setVisibility(View.INVISIBLE);
				stamp_button_figure.setSelected(false);
			} else {
				sub_figure_list
						.startAnimation(AnimationCreator
								.createMenuAreaShowAnimation(
										300L,
										null));
				sub_figure_list.setVisibility(View.VISIBLE);
				stamp_button_figure.setSelected(true);
				if (sub_color_layout.isShown()) {
					sub_color_layout
							.startAnimation(AnimationCreator
									.createMenuAreaHideAnimation(
											300L,
											null));
					sub_color_layout.setVisibility(View.INVISIBLE);
					stamp_button_color.setSelected(false);
				}
			}
		}
	}

	private class ApplyButtonClickListener implements View.OnClickListener {
		public void onClick(View view) {
			// Before ViewSetupHandler has run there is no draw view to cut the stamp with.
			if (!isViewSet)
				return;
			// Logs the shape, then the border colour as six hex digits with alpha dropped
			// (0xFF336699 gives "#336699") only when the border is thicker than zero. The ratio
			// change is logged only for shapes other than FREE.
			JBCLog.logEvent("Clipping", JBCLog.getParams("Shape", ShapeType.fromInt(current_stamp).asFlurryString()));
			if (!stampUserDrawView.isZeroFigurePathLineThickness()) {
				JBCLog.logEvent("Clipping", JBCLog.getParams("BorderColor", String.format("#%06X", 0x00FFFFFF & stampUserDrawView.getBorderColor())));
			}
			JBCLog.logEvent("Clipping", JBCLog.getParams("BorderStyle", stampUserDrawView.getBorderStyle()));
			if (ShapeType.fromInt(current_stamp) != ShapeType.FREE) {
				JBCLog.logEvent("Clipping", JBCLog.getParams("RatioChange", (stampUserDrawView.isRatioChanged()) ? "RatioChanged" : "None"));
			}

			// empty_view covers the screen and consumes touches while the stamp is being made.
			empty_view.setVisibility(View.VISIBLE);
			stampUserDrawView.setVisibility(View.INVISIBLE);
			magnifyView.setVisibility(View.INVISIBLE);
			magnifyView.isViewSet = false;
			isViewSet = false;

			// The copy is needed because removeBitmap recycles the field's bitmap.
			// scaleUserDrawStamp then works on the copy, using the shown-to-original ratio and the
			// original size.
			Bitmap old_bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			removeBitmap();

			bitmap = stampUserDrawView.scaleUserDrawStamp(thumbnailController.getShownRatio(),
					bitmapWidth, bitmapHeight, old_bitmap).copy(
					Bitmap.Config.ARGB_8888, true);
			old_bitmap.recycle();

			// saveStampImage reads the cropped bitmap, so it must run before removeBitmap releases
			// it.
			saveStampImage();
			removeBitmap();
			goBack();
		}
	}

	private class CancelButtonClickListener implements View.OnClickListener {

		public void onClick(View view) {
			goBack();
		}
	}

	private class ConsumeTouchListener implements View.OnTouchListener {

		public boolean onTouch(View view, MotionEvent motionEvent) {
			return true;
		}
	}

	private class HelpButtonClickListener implements View.OnClickListener {

		public void onClick(View view) {
			isPhotoStampFirst = false;
			// commit() writes the preference, so the tutorial is not shown on later visits.
			Common.editor.putBoolean("isStampFirst", false);
			Common.editor.commit();
			toggleTutorialLayout(false);
		}
	}

	private class TutorialLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

		public void onGlobalLayout() {
			// Removes itself first, so the overlay is added only once, after the first layout
			// pass.
			OSVersionException.removeOnGlobalLayoutListener(sub_figure_list, this);
			tutorial_layout = LayoutInflater.from(PhotoStampActivity.this).inflate(R.layout.photostamp_tutorial_layout, null);
			tutorial_button = (ImageView) tutorial_layout.findViewById(R.id.tutorial_button);
			JBDevice.getScreenType().isTablet();
			tutorial_layout.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT));
			// Bottom padding equals the height from the top of the shape list to the bottom of the
			// screen, so the overlay leaves the list uncovered. For example, a height of 1800 with
			// the list top at 1500 gives 300 px.
			tutorial_layout.setPadding(0, 0, 0, photostamp_layout.getHeight()
					- sub_figure_list.getTop());
			tutorial_button.setOnClickListener(help_listener);
			photostamp_layout.addView(tutorial_layout);
		}
	}

	private class ViewSetupHandler extends Handler {
		@Override
		public void handleMessage(Message message) {
			// Runs 500 ms after loading, when stamp_picture and frm_layout have their laid-out
			// sizes; a size of 0 here would break the scaling below.
			thumbnailController.setScaleShownSize(bitmapWidth, bitmapHeight,
					stamp_picture.getWidth(), stamp_picture.getHeight());

			// The draw view fills frm_layout and is centred in it, over the picture.
			stampUserDrawView = new StampUserDrawView(
					PhotoStampActivity.this);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					frm_layout.getWidth(), frm_layout.getHeight());
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			stampUserDrawView.setLayoutParams(params);
			frm_layout.addView(stampUserDrawView);

			magnifyView = new MagnifyView(getApplicationContext());
			// The magnifier is a square whose side is 0.35 of the short display side: 1080 px
			// gives 378 px. It stays hidden until the draw view shows it.
			magnifyView
					.setLayoutParams(new RelativeLayout.LayoutParams(
							(int) (displayShortLength * magnifyViewSizeRatio),
							(int) (displayShortLength * magnifyViewSizeRatio)));
			magnifyView.setVisibility(View.INVISIBLE);
			frm_layout.addView(magnifyView);

			magnifyViewBitmap = Bitmap.createScaledBitmap(bitmap,
					thumbnailController.getShownWidth(), thumbnailController.getShownHeight(), true);
			magnifyView.copyBitmap(magnifyViewBitmap);
			magnifyViewBitmap.recycle();
			magnifyViewBitmap = null;

			stamp_picture.setImageBitmap(bitmap);
			// isViewSet gates onConfigurationChanged, Apply and the shape list, which need the views
			// created above.
			isViewSet = true;
		}
	}

	/**
	 * Decodes only the image bounds, so no pixels are loaded, then picks a sample size from the
	 * longer side. A longest side of 1500 gives 1, 2000 gives 2, and 3500 gives 4; any exception
	 * gives 1.
	 */
	public int getOriginalSize(String path) {
		int size = 1;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			options.inSampleSize = 1;
			BitmapFactory.decodeFile(path, options);
			float length = Math.max(options.outWidth, options.outHeight);
			if (length <= 1024 || length <= 1700)
				size = 1;
			else if (length <= 1700 || length >= 3000)
				size = 4;
			else
				size = 2;
			return size;
		} catch (Exception e) {
			return 1;
		}
	}

	/**
	 * Side padding for the colour panel on tablets: 30% of the width in landscape and 20% in
	 * portrait. For example, a width of 2560 in landscape gives 768 px.
	 */
	private int getSubMenuPadding() {
		int length = 0;
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			length = (int) (getResources().getDisplayMetrics().widthPixels * 0.3f);
		} else {
			length = (int) (getResources().getDisplayMetrics().widthPixels * 0.2f);
		}
		return length;
	}

	private void goBack() {
		empty_view.setVisibility(View.VISIBLE);
		// Leaving before ViewSetupHandler has run drops its pending setup, which would use the
		// bitmap released below; the draw and magnifier views do not exist yet then.
		handler.removeMessages(0);
		// The draw and magnifier views are created together, so checking one is enough to know the
		// other exists.
		if (stampUserDrawView != null) {
			stampUserDrawView.isViewSet = false;
			magnifyView.isViewSet = false;
			stampUserDrawView.removeBitmap();
			magnifyView.removeBitmap();
		}
		removeBitmap();
		// Detaching the adapter, clearing intent_function's context and setting
		// EditActivity.shouldStitchScroll to false come before finish(). The fade then replaces
		// the default transition.
		sub_figure_list.setAdapter(null);
		startActivity(new Intent(getApplicationContext(), EditActivity.class));
		intent_function.setContext(null);
		EditActivity.shouldStitchScroll = false;
		finish();
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	/**
	 * Exit path for a cancelled picker or a picture that could not be decoded. It does the same
	 * return to EditActivity as goBack, without releasing views that were never built.
	 */
	private void intentFailAction() {
		pictureUri = null;
		startActivity(new Intent(getApplicationContext(), EditActivity.class));
		intent_function.setContext(null);
		EditActivity.shouldStitchScroll = false;
		finish();
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	private void loadFromGallery(Uri uri) {
		PictureInfo picInfo;

		if (uri.toString().startsWith("file://")) {
			picInfo = new PictureInfo("", "", 0L,
					uri.getPath(), 0);
		} else {
			picInfo = intent_function.setGalleryInfo(uri);
		}

		removeBitmap();
		// The preview is decoded with its size capped at PHOTOSTAMP_MAX_SIZE. A null result ends
		// the activity through intentFailAction.
		bitmap = GalleryUtils.getPreviewFromPath(
				getApplicationContext(), GalleryUtils.PHOTOSTAMP_MAX_SIZE, picInfo);
		if (bitmap == null)
			intentFailAction();
		else {
			bitmapWidth = bitmap.getWidth();
			bitmapHeight = bitmap.getHeight();
			// The 500 ms delay lets the layout finish before ViewSetupHandler reads view sizes.
			handler.sendEmptyMessageDelayed(0, 500L);
		}
	}

	private void removeBitmap() {
		// Each bitmap is removed from its view before being recycled, so no view draws a recycled
		// bitmap. The null checks make repeated calls harmless.
		if (bitmap != null) {
			stamp_picture.setImageBitmap(null);
			bitmap.recycle();
			bitmap = null;
		}

		if (magnifyViewBitmap != null) {
			magnifyView.setImageBitmap(null);
			magnifyViewBitmap.recycle();
			magnifyViewBitmap = null;
		}
	}

	private void saveStampImage() {
		// stampimageを保存するディレクトリの生成
		String basePath = Constants.folderPath;
		File folder = new File(basePath + Constants.stampPath);
		if (!folder.exists()) {
			folder.mkdirs();
		}

		// 最終的な保存場所
		String filename = String.format("Stamp_%d.png",
				System.currentTimeMillis());
		String stamp_path = basePath + Constants.stampPath + "/" + filename;

		// 実際に保存
		OutputStream fOut = null;
		boolean saved = false;
		try {
			File image_file = new File(basePath + Constants.stampPath, filename);

			fOut = new FileOutputStream(image_file);
			if (null != bitmap) {
				// PNG is lossless and keeps the transparency outside the cut shape; the quality
				// argument has no effect for PNG.
				bitmap.compress(Bitmap.CompressFormat.PNG, 85, fOut);
			}
			fOut.close();
			saved = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Only a file that was written is registered with MediaStore and added as a photo stamp
		// view to DecoLayout.deco_list.
		if (saved) {
			// The size is read back from the written file for the MediaStore entry.
			long size = new File(basePath + Constants.stampPath, filename).length();

			ContentResolver cr = this.getContentResolver();
			ContentValues content = new ContentValues();
			content.put(MediaStore.Images.Media.DATA, stamp_path);
			content.put(MediaStore.Images.Media.TITLE,
					getString(R.string.and_app_name));
			content.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
			content.put(MediaStore.Images.Media.ORIENTATION, 0);
			content.put(MediaStore.Images.Media.DATE_TAKEN,
					System.currentTimeMillis());
			content.put(MediaStore.Images.Media.SIZE, size);
			content.put("vnd.android.cursor.dir/image", "SampleVendor");
			cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, content);

			// Stamp model および stamp_view を作る
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			int shorter_length = Math.min(shownW, shownH);
			int longer_length = Math.max(width, height);
			StampInfo stampInfo = new StampInfo();
			stampInfo.setStampInfo(StampInfo.Type.PHOTO_STAMP, "photoStampPath",
					stamp_path);
			// The stamp view's drawable is loaded from the saved file, not from the in-memory
			// bitmap. It is then appended to DecoLayout.deco_list.
			StampControlView stampView = new StampControlView(
					getApplicationContext(), DecoControlView.STAMP_ITEM, stampInfo,
					new BitmapDrawable(getResources(), stamp_path));
			stampView.stamp_path = stamp_path;
			stampView.setPhotoStampFlag();
			DecoLayout.deco_list.add(stampView);
		}
	}

	private void toggleTutorialLayout(boolean isTutorialShown) {
		// The tutorial is added in a layout listener because its padding depends on the shape
		// list's position. Meanwhile empty_view blocks touches underneath it.
		if (isTutorialShown) {
			empty_view.setVisibility(View.VISIBLE);
			sub_figure_list.getViewTreeObserver().addOnGlobalLayoutListener(
					new TutorialLayoutListener());
		} else {
			empty_view.setVisibility(View.INVISIBLE);
			if (tutorial_layout != null) {
				photostamp_layout.removeView(tutorial_layout);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as a cancelled picker, leaves the activity.
		if (resultCode != RESULT_OK) {
			intentFailAction();
		} else if (requestCode == Constants.REQ_IMAGE_SELECT) {
			if (data != null) {
				pictureUri = data.getData();
				loadFromGallery(pictureUri);
			}
			// The tutorial check runs after the load has started, so the overlay is set up while
			// ViewSetupHandler is still pending.
			isPhotoStampFirst = Common.pref.getBoolean("isStampFirst", true);
			if (isPhotoStampFirst) {
				toggleTutorialLayout(true);
			} else {
				toggleTutorialLayout(false);
			}
		}
	}



	@Override
	public void onBackPressed() {
		goBack();
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		// Only tablets reach this, because onCreate locks phones to portrait. It is also skipped
		// before setup, when the draw view does not exist yet.
		if (JBDevice.getScreenType().isTablet() && isViewSet) {
			int padding_size = getSubMenuPadding();
			sub_color_layout.setPadding(padding_size,
					sub_color_layout.getPaddingTop(), padding_size, 0);
			sub_figure_list.reset();
			// Both views are hidden until refresh_handler resizes them, so they are never drawn
			// with the old layout.
			stampUserDrawView.setVisibility(View.INVISIBLE);
			magnifyView.setVisibility(View.INVISIBLE);
			refresh_handler.sendEmptyMessageDelayed(0, 300);
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		densityDPI = dm.densityDpi;
		density = dm.density;
		displayWidth = dm.widthPixels;
		displayHeight = dm.heightPixels;
		// For example, 1080×1920 gives 1080.
		displayShortLength = displayWidth >= displayHeight ? displayHeight
				: displayWidth;
		if (!JBDevice.getScreenType().isTablet()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// requestWindowFeature must be called before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.photostamp_layout);
		photostamp_layout = (RelativeLayout) findViewById(R.id.photostamp_layout);
		frm_layout = (RelativeLayout) findViewById(R.id.frm_layout);
		stamp_picture = (ImageView) findViewById(R.id.stamp_picture);
		empty_view = (ImageView) findViewById(R.id.empty_view);
		stamp_button_cancel = (ImageView) findViewById(R.id.stamp_button_cancel);
		stamp_button_figure = (ImageView) findViewById(R.id.stamp_button_figure);
		stamp_button_color = (ImageView) findViewById(R.id.stamp_button_color);
		stamp_button_apply = (ImageView) findViewById(R.id.stamp_button_apply);
		sub_figure_list = (HorizontalListView) findViewById(R.id.sub_figure_list);
		sub_color_layout = (LinearLayout) findViewById(R.id.sub_color_layout);
		sub_spoidView = (TextSeekbarSpoidView) findViewById(R.id.sub_spoidView);
		line_thickness_seekbar = (SeekBar) findViewById(R.id.line_thickness_seekbar);
		line_thickness_value = (TextView) findViewById(R.id.line_thickness_value);
		line_type_icon_1 = (ImageView) findViewById(R.id.line_type_icon_1);
		line_type_icon_2 = (ImageView) findViewById(R.id.line_type_icon_2);
		sub_figure_list.setAdapter(new HorizontialFigureListAdapter(this));
		// empty_view consumes every touch while it is visible; the 0.7 alpha lets the picture show
		// through.
		this.empty_view.setOnTouchListener(this.none_listener);
		this.empty_view.setAlpha(0.7f);
		// The shape list starts visible and selected, and the colour panel's touches are consumed
		// so they do not fall through to the drawing view.
		this.sub_figure_list.setAlign(HorizontalListView.LIST_ALIGN.CENTER_PARENT);
		this.sub_figure_list
				.setOnItemClickListener(this.figure_item_listener);
		if (JBDevice.getScreenType().isTablet()) {
			int padding_size = getSubMenuPadding();
			sub_color_layout.setPadding(padding_size,
					sub_color_layout.getPaddingTop(), padding_size, 0);
		}
		this.stamp_button_figure.setSelected(true);
		this.stamp_button_cancel.setOnClickListener(this.cancel_listener);
		this.stamp_button_figure.setOnClickListener(this.figure_listener);
		this.stamp_button_color.setOnClickListener(this.color_listener);
		this.stamp_button_apply.setOnClickListener(this.apply_listener);
		this.sub_spoidView
				.setOnTouchListener(this.spoid_default_listener);
		this.line_thickness_seekbar
				.setOnSeekBarChangeListener(this.progress_Listener);
		this.line_thickness_seekbar.setThumbOffset(0);
		this.line_type_icon_1.setSelected(true);
		this.line_type_icon_2.setSelected(false);
		this.sub_color_layout.setOnTouchListener(this.none_listener);
		this.line_type_icon_1.setOnClickListener(this.icon_listener);
		this.line_type_icon_2.setOnClickListener(this.icon_listener);
		// The launching intent must carry these extras; getExtras() returns null when it has none.
		shownW = getIntent().getExtras().getInt("PreviewW");
		shownH = getIntent().getExtras().getInt("PreviewH");
		intent_function = new Intent_function(this);
		// The activity opens the gallery at once; loading and view setup continue in
		// onActivityResult.
		startActivityForResult(intent_function.getGalleryIntent(), Constants.REQ_IMAGE_SELECT);
	}

	public static enum ShapeType {
		FREE, HEART, STAR, FLOWER, ROUND, CLOUD, SQUARE, CLASSIC_FRAME, RIGHT_SPEAKING, LEFT_SPEAKING, RIGHT_THINKING, LEFT_THINKING;

		/**
		 * Ids 1 to 11 map to the constants in declaration order. Any other value, including 0,
		 * negative numbers or values above 11, gives FREE.
		 */
		public static ShapeType fromInt(int current_stamp) {
			if (current_stamp == 1) {
				return HEART;
			} else if (current_stamp == 2) {
				return STAR;
			} else if (current_stamp == 3) {
				return FLOWER;
			} else if (current_stamp == 4) {
				return ROUND;
			} else if (current_stamp == 5) {
				return CLOUD;
			} else if (current_stamp == 6) {
				return SQUARE;
			} else if (current_stamp == 7) {
				return CLASSIC_FRAME;
			} else if (current_stamp == 8) {
				return RIGHT_SPEAKING;
			} else if (current_stamp == 9) {
				return LEFT_SPEAKING;
			} else if (current_stamp == 10) {
				return RIGHT_THINKING;
			} else if (current_stamp == 11) {
				return LEFT_THINKING;
			} else {
				return FREE;
			}
		}

		/**
		 * Returns the shape label used in the "Clipping" analytics events.
		 */
		public final String asFlurryString() {
			if (this == HEART) {
				return "Heart";
			} else if (this == STAR) {
				return "Star";
			} else if (this == FLOWER) {
				return "Flower";
			} else if (this == ROUND) {
				return "Round";
			} else if (this == CLOUD) {
				return "Cloud";
			} else if (this == SQUARE) {
				return "Square";
			} else if (this == CLASSIC_FRAME) {
				return "ClassicFrame";
			} else if (this == RIGHT_SPEAKING) {
				return "RightSpeaking";
			} else if (this == LEFT_SPEAKING) {
				return "LeftSpeaking";
			} else if (this == RIGHT_THINKING) {
				return "RightThinking";
			} else if (this == LEFT_THINKING) {
				return "LeftThinking";
			} else {
				return "Free";
			}
		}
	}

	/**
	 * false hides the shown panels and remembers which ones; true shows again only those. Panels
	 * already hidden stay hidden.
	 */
	public void setSubMenuPosition(Boolean visible) {
		if (visible) {
			if (isSubMenuFigureHide) {
				sub_figure_list.setVisibility(View.VISIBLE);
				isSubMenuFigureHide = false;
			}
			if (isSubMenuColorHide) {
				sub_color_layout.setVisibility(View.VISIBLE);
				isSubMenuColorHide = false;
			}
		} else {
			if (sub_figure_list.isShown()) {
				sub_figure_list.setVisibility(View.INVISIBLE);
				isSubMenuFigureHide = true;
			}
			if (sub_color_layout.isShown()) {
				sub_color_layout.setVisibility(View.INVISIBLE);
				isSubMenuColorHide = true;
			}
		}
	}

}
