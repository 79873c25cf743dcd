package unnamed;

import android.view.MotionEvent;
import android.view.View;

import unnamed.MaskEditView.LoadMaskTask;

final class SelectMaskThreeListener implements View.OnTouchListener {
     final LoadMaskTask loadTask;
     SelectMaskThreeListener(LoadMaskTask loadMaskTask) {
          this.loadTask = loadMaskTask;
     }

     @Override
     public final boolean onTouch(View v, MotionEvent event) {
          // Marks slot 3 as selected for the dialog and the swap labels. Every event of a gesture
          // flips dialogToggle only on its down event, and returning false passes the event on to the view.
          CollageUtils.psKey = "ivMaskImage2";
          CollageUtils.sourceBitmap = MaskEditView.maskView3.getImageBitmap();
          if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
               return false;
          }
          if (this.loadTask.maskEditView.dialogToggle) {
               this.loadTask.maskEditView.dialogToggle = false;
               this.loadTask.maskEditView.showDialog();
          } else {
               this.loadTask.maskEditView.dialogToggle = true;
               this.loadTask.maskEditView.dialog.dismiss();
          }

          return false;
     }
}
