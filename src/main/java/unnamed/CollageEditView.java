/*
 * Builds the collage editing screen. It inflates the editor layout, creates a CollageLayoutView
 * for the chosen cell layout, places it in the panel, then routes toolbar input to it. Color boxes
 * set the frame background, the two seek bars set border proportion and corner rounding, apply
 * calls finishEditing, and both cancel and the back key go through onExitRequested. The static
 * editing flag gates all clicks: it is set on construction and cleared when editing finishes or
 * the view is removed. The static panel, collageView and appContext are shared by all instances,
 * so each new instance replaces them.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import velderex.photomixer.photoeditor.collagemaker.R;
import velderex.photomixer.photoeditor.collagemaker.activity.CollageEditActivity;
import velderex.photomixer.photoeditor.collagemaker.view.colorView.PhotoColorView;
import velderex.photomixer.photoeditor.collagemaker.view.seekbar.PhotoCustomSeekBar;

public final class CollageEditView extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	public static FrameLayout panel;
	public static BorderFrameView collageView;
	/**
	 * Gates onClick, so once it is false every toolbar click is ignored.
	 */
	public static boolean editing = true;
	public static Context appContext;
	private CollageEditActivity activity;
	private View applyButton;
	private View cancelButton;
	private LinearLayout colorToolbar;
	private PhotoCustomSeekBar borderSeekBar;
	private PhotoCustomSeekBar cornerSeekBar;

	public CollageEditView(Context context, int photoArraysIndex) {
		super(context);
		initViews(photoArraysIndex);
	}

	public static void finishEditing() {
		// Finishing only succeeds when no cell's select container is still visible; otherwise
		// nothing changes and editing stays on.
		if (collageView.isAllVisible()) {
			editing = false;
			CollageUtils.isPremium = true;
		}
	}

	private FrameLayout bannerAd;
	private View toolbar;

	private void initViews(int photoArraysIndex) {
		// Inflating into this view makes the layout's widgets its children, so the findViewById
		// calls below find them.
		LayoutInflater.from(getContext()).inflate(R.layout.photo_view_edit_collage, this); 
		appContext = getContext();
		editing = true;
		bannerAd = (FrameLayout) findViewById(R.id.relative_banner_ad);

		// photoArraysIndex picks one cell layout from PanelLayouts.AllLayouts, and the frame gets
		// one item view per region in it.
		collageView = new CollageLayoutView(getContext(), PanelLayouts.AllLayouts[photoArraysIndex]); 
		panel = (FrameLayout) findViewById(R.id.collage_panel);

		colorToolbar = (LinearLayout) findViewById(R.id.toolbar_colors);
		toolbar = findViewById(R.id.toolbar);
		cancelButton = findViewById(R.id.tool_cancel);
		applyButton = findViewById(R.id.tool_applay);
		borderSeekBar = (PhotoCustomSeekBar) findViewById(R.id.seekBar);
		cornerSeekBar = (PhotoCustomSeekBar) findViewById(R.id.seekBarCorners);
		// Every child of the color toolbar gets this listener, but onClick only acts on the ones
		// that are PhotoColorView.
		for (int i = 0; i < colorToolbar.getChildCount(); i++) {
			View child = colorToolbar.getChildAt(i);
			child.setOnClickListener(this);
		}
		applyButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		borderSeekBar.setOnSeekBarChangeListener(this);
		cornerSeekBar.setOnSeekBarChangeListener(this);
		toolbar.startAnimation(AnimationUtils.loadAnimation(this.getContext(), R.anim.up));
		// The collage view fills the panel, then squares itself and sits centered.
		panel.addView(collageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
	}

	private void onExitRequested() {
		// Unsaved changes bring up a confirm dialog, where exit runs DiscardListener and cancel
		// only dismisses; with no changes the editor closes at once.
		if (collageView.isDirty()) {
			DialogInterface.OnClickListener cancelListener = new CancelListener();
			DialogInterface.OnClickListener discardListener = new DiscardListener();
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setTitle(R.string.edit_collage_exit_dialog_title);
			builder.setMessage(R.string.edit_collage_exit_dialog_message);
			builder.setNegativeButton(R.string.edit_collage_exit_dialog_button_exit, discardListener);
			builder.setNeutralButton(R.string.edit_collage_exit_dialog_button_cancel, cancelListener);
			builder.show();
		} else {
			removeFromParent();
		}
	}

	private void removeFromParent() {
		// Cleared first so that any click still arriving after removal is ignored by onClick.
		editing = false;
		if (getParent() instanceof ViewGroup) {
			((ViewGroup)getParent()).removeView(this);
		}
	}

	@Override
	public final boolean dispatchKeyEvent(KeyEvent event) {
		// Only the back key-down is consumed. Every other key event returns false without reaching
		// super.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			onExitRequested();
			return true;
		}
		return false;
	}

	@Override
	public final void onClick(View view) {
		if (editing) {
			if (applyButton == view) {
				finishEditing();
			}
			if (cancelButton == view) {
				onExitRequested();
			}
			if (view instanceof PhotoColorView) {
				PhotoColorView colorBox = (PhotoColorView)view;
				collageView.setBackgroundColor(colorBox.getColor());
			}
		}
	}

	@Override
	protected final void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (seekBar == borderSeekBar) {
			// Scales progress to the range 0 to 1 before the frame applies it, so 25 out of a max
			// of 100 gives 0.25.
			collageView.setBorderProportion((double) progress / seekBar.getMax());
		}
		if (seekBar == cornerSeekBar) {
			collageView.setCorners((double) progress / seekBar.getMax());
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// Consumes every touch so that none reaches the views beneath the editor.
		return true;
	}

	public final void setActivity(CollageEditActivity activity) {
		this.activity = activity;
	}

	public final void setBitmap(Bitmap bitmap) {
		collageView.setBitmap(bitmap);
	}

	final class CancelListener implements DialogInterface.OnClickListener {

		@Override
		public final void onClick(DialogInterface dialogInterface, int index) {
			dialogInterface.dismiss();
		}

	}

	final class DiscardListener implements DialogInterface.OnClickListener {

		@Override
		public final void onClick(DialogInterface dialogInterface, int index) {
			dialogInterface.dismiss();
			// Clears the flag, then closes the editor the same way an exit without changes does.
			collageView.setDirty(false);
			removeFromParent();
		}

	}

}
