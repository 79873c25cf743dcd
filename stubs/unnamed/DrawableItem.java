/*
 * Stand-in for the sticker layer library com.xiaopo.flying:sticker, which no registry serves.
 * Replaces the library's drawable sticker under the name the editors import.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import com.xiaopo.flying.sticker.DrawableSticker;

public class DrawableItem extends DrawableSticker {
    public DrawableItem(Drawable drawable) {
        super(drawable);
    }
}
