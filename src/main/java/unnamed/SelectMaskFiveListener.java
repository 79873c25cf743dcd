package unnamed;

import android.view.MotionEvent;
import android.view.View;

import unnamed.MaskEditView.LoadMaskTask;

final class SelectMaskFiveListener implements View.OnTouchListener {
     final LoadMaskTask loadTask;
     SelectMaskFiveListener(LoadMaskTask loadMaskTask) {
          this.loadTask = loadMaskTask;
     }

     @Override
     public final boolean onTouch(View v, MotionEvent event) {
          // Marks slot 5 as selected for the dialog and the swap labels. Only the down event of a
          // gesture flips dialogToggle, and returning false passes the event on to the view.
          CollageUtils.psKey = "ivMaskImage4";
          CollageUtils.sourceBitmap = MaskEditView.maskView5.getImageBitmap();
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
