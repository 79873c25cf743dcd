package unnamed;

import android.view.MotionEvent;
import android.view.View;

import unnamed.MaskEditView.LoadMaskTask;

final class SelectMaskOneListener implements View.OnTouchListener {
     final LoadMaskTask loadTask;
     SelectMaskOneListener(LoadMaskTask loadMaskTask) {
          this.loadTask = loadMaskTask;
     }

     @Override
     public final boolean onTouch(View v, MotionEvent event) {
          // Marks slot 1 as selected for the dialog and the swap labels. onTouch runs for every
          // event of a gesture; only the down event flips dialogToggle. Returning false lets the view
          // handle it too.
          CollageUtils.psKey = "ivMaskImage";
          CollageUtils.sourceBitmap = MaskEditView.maskView1.getImageBitmap();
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
