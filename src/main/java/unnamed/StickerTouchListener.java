/*
 * Redraws the static stickerView on every touch of the moby image when one is bound, ignores any
 * failure, and returns false so the touch is not consumed.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import unnamed.MaskEditView.LoadMaskTask;

final class StickerTouchListener implements View.OnTouchListener {
     final LoadMaskTask loadTask;

     StickerTouchListener(LoadMaskTask loadMaskTask) {
          this.loadTask = loadMaskTask;
     }

     @Override
     public final boolean onTouch(View v, MotionEvent event) {
          try {
               if (MaskEditView.stickerView != null)
                    MaskEditView.stickerView.invalidate();
          } catch (Exception e) {
               // a failed redraw does not stop touch handling
          }
          return false;
     }
}
