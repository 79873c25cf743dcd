/*
 * Exchanges the photo in slot 3 with the one in the slot CollageUtils.psKey currently names, when
 * label3 is clicked in switch mode. Only the maskView fields of MaskEditView change, so
 * photoBitmap3, the other photo fields and CollageUtils.sourceBitmap keep what they held. It then
 * hides the labels of the current magazineTemplateIndex band, or shows a toast for one-slot
 * templates, and closes the option dialog of the view that the load task refers to.
 */
package unnamed;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import unnamed.MaskEditView.LoadMaskTask;

/**
 * One instance per completed LoadMaskTask, set as label3's click listener in onPostExecute.
 */
final class SwapMaskThreeListener implements View.OnClickListener {
     /**
      * Used to reach the enclosing view's context and dialog.
      */
     final LoadMaskTask loadTask;
     SwapMaskThreeListener(LoadMaskTask loadMaskTask) {
          this.loadTask = loadMaskTask;
     }

     @Override
     public final void onClick(View v) {
          // Holds the selected slot's old bitmap, since that slot is overwritten before slot 3
          // receives it.
          Bitmap bitmap = null;
          // Example: with slot 1 selected, psKey is "ivMaskImage", so slot 1 gets slot 3's photo
          // and slot 3 gets slot 1's saved photo below.
          if (CollageUtils.psKey.equals("ivMaskImage")) {
               bitmap = MaskEditView.maskView1.getImageBitmap();
               MaskEditView.maskView1.setImageBitmap(MaskEditView.maskView3.getImageBitmap());
          } else if (CollageUtils.psKey.equals("ivMaskImage1")) {
               bitmap = MaskEditView.maskView2.getImageBitmap();
               MaskEditView.maskView2.setImageBitmap(MaskEditView.maskView3.getImageBitmap());
          } else if (CollageUtils.psKey.equals("ivMaskImage2")) {
               // Slot 3 selected: it gets its own bitmap twice, so nothing moves.
               bitmap = MaskEditView.maskView3.getImageBitmap();
               MaskEditView.maskView3.setImageBitmap(MaskEditView.maskView3.getImageBitmap());
          } else if (CollageUtils.psKey.equals("ivMaskImage3")) {
               bitmap = MaskEditView.maskView4.getImageBitmap();
               MaskEditView.maskView4.setImageBitmap(MaskEditView.maskView3.getImageBitmap());
          } else if (CollageUtils.psKey.equals("ivMaskImage4")) {
               bitmap = MaskEditView.maskView5.getImageBitmap();
               MaskEditView.maskView5.setImageBitmap(MaskEditView.maskView3.getImageBitmap());
          } else {
               // Unrecognised psKey values act as slot 1, matching showDialog and the remove
               // option.
               bitmap = MaskEditView.maskView1.getImageBitmap();
               MaskEditView.maskView1.setImageBitmap(MaskEditView.maskView3.getImageBitmap());
          }
          // Written last, after the selected slot took slot 3's bitmap. A null saved bitmap is
          // passed on unchanged.
          MaskEditView.maskView3.setImageBitmap(bitmap);
          // The swap has already happened in every case. The magazineTemplateIndex band only chooses which
          // labels to hide, matching those the switch action showed, and one-slot bands get a
          // toast instead. From 155 up the method returns before dismissing, so the dialog stays
          // open.
          if (CollageUtils.magazineTemplateIndex < 12) {
               Toast.makeText(this.loadTask.maskEditView.context, "You can't Switch Image ", Toast.LENGTH_SHORT).show();
          } else if (CollageUtils.magazineTemplateIndex >= 12 && CollageUtils.magazineTemplateIndex < 24) {
               MaskEditView.label1.setVisibility(View.GONE);
               MaskEditView.label2.setVisibility(View.GONE);
          } else if (CollageUtils.magazineTemplateIndex >= 24 && CollageUtils.magazineTemplateIndex < 36) {
               MaskEditView.label1.setVisibility(View.GONE);
               MaskEditView.label2.setVisibility(View.GONE);
               MaskEditView.label3.setVisibility(View.GONE);
          } else if (CollageUtils.magazineTemplateIndex >= 36 && CollageUtils.magazineTemplateIndex < 48) {
               MaskEditView.label1.setVisibility(View.GONE);
               MaskEditView.label2.setVisibility(View.GONE);
               MaskEditView.label3.setVisibility(View.GONE);
               MaskEditView.label4.setVisibility(View.GONE);
          } else if (CollageUtils.magazineTemplateIndex >= 48 && CollageUtils.magazineTemplateIndex < 57) {
               MaskEditView.label1.setVisibility(View.GONE);
               MaskEditView.label2.setVisibility(View.GONE);
               MaskEditView.label3.setVisibility(View.GONE);
               MaskEditView.label4.setVisibility(View.GONE);
               MaskEditView.label5.setVisibility(View.GONE);
          } else if (CollageUtils.magazineTemplateIndex >= 57 && CollageUtils.magazineTemplateIndex < 99) {
               Toast.makeText(this.loadTask.maskEditView.context, "You can't Switch Image ", Toast.LENGTH_SHORT).show();
          } else if (CollageUtils.magazineTemplateIndex >= 99 && CollageUtils.magazineTemplateIndex < 136) {
               MaskEditView.label1.setVisibility(View.GONE);
               MaskEditView.label2.setVisibility(View.GONE);
          } else if (CollageUtils.magazineTemplateIndex >= 136 && CollageUtils.magazineTemplateIndex < 151) {
               MaskEditView.label1.setVisibility(View.GONE);
               MaskEditView.label2.setVisibility(View.GONE);
               MaskEditView.label3.setVisibility(View.GONE);
          } else if (CollageUtils.magazineTemplateIndex >= 151 && CollageUtils.magazineTemplateIndex < 155) {
               MaskEditView.label1.setVisibility(View.GONE);
               MaskEditView.label2.setVisibility(View.GONE);
               MaskEditView.label3.setVisibility(View.GONE);
               MaskEditView.label4.setVisibility(View.GONE);
          } else {
               return;
          }
          // Dismisses the dialog that showDialog built last. dialogToggle keeps its value.
          this.loadTask.maskEditView.dialog.dismiss();
     }
}
