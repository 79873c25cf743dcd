package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;

import velderex.photomixer.photoeditor.collagemaker.R;

/**
 * One cell of a collage grid. The cell made while CollageUtils.currentIndex is n shows the n-th
 * photo of CollageUtils.selectedPaths; a cell without a photo shows its select container. The
 * photo can be moved and zoomed inside the cell, whose padding is the border and whose corners
 * are rounded by the given radius.
 */
public class CollageItemView extends FrameLayout {
    public final View selectContainer;
    private final CropImageView imageView;
    private final Path clipPath = new Path();
    private final RectF clipRect = new RectF();
    private double corners;

    public CollageItemView(Context context) {
        super(context);
        imageView = new CropImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        FrameLayout container = new FrameLayout(context);
        ImageView addIcon = new ImageView(context);
        addIcon.setImageResource(R.drawable.add);
        container.addView(addIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        container.setBackgroundColor(0xFFDDDDDD);
        selectContainer = container;
        addView(selectContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setWillNotDraw(false);

        int index = CollageUtils.currentIndex;
        Bitmap photo = null;
        if (index >= 0 && index < CollageUtils.selectedPaths.size()) {
            File file = new File(CollageUtils.selectedPaths.get(index).replace("file://", ""));
            int side = Math.max(CollageUtils.screenWidth, getResources().getDisplayMetrics().widthPixels) / 2;
            try {
                photo = BitmapUtils.rotateFromExif(file, BitmapUtils.decodeScaledBitmap(file, side, side));
            } catch (Exception e) {
                photo = BitmapUtils.decodeScaledBitmap(file, side, side);
            }
        }
        setBitmap(photo);
    }

    public void setBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        selectContainer.setVisibility(bitmap == null ? View.VISIBLE : View.GONE);
    }

    public void setImagePadding(int left, int top, int right, int bottom) {
        setPadding(left, top, right, bottom);
    }

    public void setCorners(double radius) {
        if (corners != radius) {
            corners = radius;
            invalidate();
        }
    }

    /** The colour behind the photo; the border, outside the clip, shows the frame's background. */
    public void setColor(int color) {
        setBackgroundColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        clipRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        clipPath.reset();
        clipPath.addRoundRect(clipRect, (float) corners, (float) corners, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restore();
    }
}
