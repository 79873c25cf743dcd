package unnamed;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Shows an effect applied to a source image; refresh() applies it again after a setting changed.
 */
public class ImageTool {
    protected ImageView view;
    protected Bitmap source;
    protected ImageEffect effect;

    public void refresh() {
        if (view == null || source == null || effect == null) {
            return;
        }
        try {
            view.setImageBitmap(effect.processWithFallback(source));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
