/*
 * Reports a failed bitmap write from SessionRefresher and rolls the edit session back to before
 * the failing item. run shows a message with one dismiss button. When the dialog goes away, the
 * session's items from that item onward are removed, its cache is cleared, and the activity
 * refreshes its session.
 */
package velderex.photomixer.photoeditor.collagemaker.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;

import velderex.photomixer.photoeditor.collagemaker.R;

import unnamed.CollageItem;
import unnamed.EditSession;

final class NoSpaceErrorDialog implements Runnable {
    final CollageEditActivity activity;
    /**
     * The only constructor sets this to false, so dismissal takes the roll-back path rather than
     * finish().
     */
    final boolean finishOnDismiss;
    final CollageItem item;

    NoSpaceErrorDialog(CollageEditActivity collageEditActivity, CollageItem collageItem) {
        this.activity = collageEditActivity;
        this.finishOnDismiss = false;
        this.item = collageItem;
    }

    @Override
    public final void run() {
        try {
            // Built and shown inside a try, so a failure to show the dialog is only logged.
            new AlertDialog.Builder(this.activity).setMessage(R.string.edit_no_space_error_message).setPositiveButton(R.string.edit_no_space_error_cancel, null).show().setOnDismissListener(new OnDismissRetry());
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    final class OnDismissRetry implements DialogInterface.OnDismissListener {

        @Override
        public final void onDismiss(DialogInterface dialogInterface) {
            if (NoSpaceErrorDialog.this.finishOnDismiss) {
                NoSpaceErrorDialog.this.activity.finish();
            } else if (NoSpaceErrorDialog.this.item != null) {
                try {
                    EditSession session;
                    if (NoSpaceErrorDialog.this.activity.getSession().isActive()) {
                        session = NoSpaceErrorDialog.this.activity.getSession();
                        // Trimming needs an active session with a non-empty item list and a cache;
                        // otherwise only updateSession runs.
                        if (!(session.items == null || session.cache == null || session.items.size() <= 0)) {
                            int index = session.items.indexOf(NoSpaceErrorDialog.this.item);
                            if (index >= 0 && index < session.items.size()) {
                                // drop the failed item and everything after it
                                for (int i = session.items.size() - 1; i >= index; i--) {
                                    session.items.remove(i);
                                }
                                session.cache.clear();
                            }
                        }
                    }
                    NoSpaceErrorDialog.this.activity.updateSession();
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        }
    }
}
