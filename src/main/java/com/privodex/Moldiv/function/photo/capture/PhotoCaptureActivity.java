/*
 * Runs the photo capture screen on top of JBGLCaptureActivity. onPreCreate installs
 * PhotoCaptureDefaults, and onCreate starts ThemeLayoutLoader once for each group of live
 * instances; the shared static initialized flag reports when the theme and layout XML are applied.
 * A confirmed preview is saved to a temporary JPEG and handed to CollageActivity. A cancel or an
 * unhandled back press goes to CollageHomeActivity through finishToMainActivity. The isCanceled
 * field ties the cancel event to that routing, so a cancel skips the first-action and camera logs.
 */
package com.privodex.Moldiv.function.photo.capture;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.privodex.Moldiv.collage.CollageActivity;
import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.control.JBCLog;
import com.privodex.lib.control.app.JBCActivity;
import com.privodex.lib.gl.camera.JBGLCamera;
import com.privodex.lib.gl.camera.JBGLCameraDefaults;
import com.privodex.lib.gl.capture.JBGLCaptureActivity;
import com.privodex.lib.gl.capture.manager.JBGLCaptureControlManager;
import com.privodex.lib.gl.capture.manager.JBGLCaptureThemeManager;
import com.privodex.lib.gl.capture.manager.JBGLCaptureViewManager;
import com.privodex.lib.gl.capture.service.JBGLCaptureLogService;
import com.privodex.lib.gl.preview.manager.JBGLCapturePreviewManager;
import com.privodex.lib.layout.JBLayoutManager;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBThread;

import java.io.File;
import java.util.Map;

import velderex.photomixer.photoeditor.collagemaker.activity.CollageHomeActivity;

public class PhotoCaptureActivity extends JBGLCaptureActivity
{
    // Define
    private static final String TAG = "PhotoCaptureActivity";
    
    
    // Va
    private static volatile boolean initialized = false;
    /**
     * Counts live instances of the class: onCreate adds one, onDestroy removes one, and only the
     * drop to zero clears initialized. For example, create A, create B, then destroy A leaves 1,
     * so B keeps the loaded XML.
     */
    private static int instanceCount = 0;
    /**
     * Set by the cancel control event before routing; once it is true, finishToMainActivity sends
     * no logs.
     */
    private boolean isCanceled = false;
    
    //--------------------------------------------------------------------------------
    //
    // Activity Callback
    //
    //--------------------------------------------------------------------------------
    
    @Override
    public void onPreCreate()
    {
        // Replaces the library-wide camera defaults with this screen's button classes, service
        // classes, log routes and store settings.
        JBGLCameraDefaults.setDefaults( new PhotoCaptureDefaults() );
    }

    @Override
    public boolean isInitialized()
    {
        // Reads the static flag that ThemeLayoutLoader sets from the thread it runs on; the field
        // is volatile, so this read sees that write.
        return initialized;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Counted even when the XML is already loaded, so the count matches the onDestroy calls
        // that decrement it.
        instanceCount++;
        if ( !initialized )
        {
            // Only an instance created while the flag is false starts the loader; while
            // initialized stays true, later instances reuse the themes and layouts already set.
            JBThread.runAsync( new ThemeLayoutLoader(), JBThread.Type.NEW );
        }
        
        super.onCreate(savedInstanceState);

        // NOTE : Basic Cancel Event Value.
        setBasicCancelEventValue("Gallery");
    }
    
    //--------------------------------------------------------------------------------
    //
    // Loader
    //
    //--------------------------------------------------------------------------------

    class ThemeLayoutLoader implements Runnable
    {
        @Override
        public void run()
        {
            // Both XML sets are applied before the flag flips, so isInitialized never reports true
            // with only one of them loaded.
            JBGLCaptureThemeManager.setThemes( "xml/capture_themes_photo.xml" );
            JBLayoutManager.setLayouts( "xml/capture_layouts_photo.xml" );
            
            initialized = true;
        }
    }

    //--------------------------------------------------------------------------------
    //
    // Device Callback
    //
    //--------------------------------------------------------------------------------

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Reset when no instance remains, so the next instance loads the theme and layout XML again.
        if ( --instanceCount == 0 )
        {
            initialized = false;
        }
    }

    @Override
    public boolean onDoBackPressed()
    {
        // NOTE : Check sub views. if called then return true.
        if ( !super.onDoBackPressed() )
        {
            // NOTE : it instead of cancel.
            finishToMainActivity();
        }

        // Always reports the press as handled, whether a sub view took it or the screen was routed
        // away.
        return true;
    }

    //--------------------------------------------------------------------------------
    //
    // Event Callback
    //
    //--------------------------------------------------------------------------------
    
    @Override
    public void onControlEvent(JBGLCaptureControlManager.EventType eventType, Object data)
    {
        super.onControlEvent(eventType, data);

        if ( JBGLCaptureControlManager.EventType.CANCEL == eventType )
        {
            // If cancel button pushed, then stop camera immediately.
            JBGLCamera.getCamera().stop();

            // Recorded before either route, so finishToMainActivity, when reached directly below,
            // skips its logs.
            this.isCanceled = true;

            // With the layout from getWbLayout shown, the screen leaves at once; otherwise the
            // cancel goes through onBackPressed, like a hardware back press.
            if ( JBGLCaptureViewManager.getManager().getWbLayout().shown == true )
            {
                finishToMainActivity();
            }
            else
            {
                onBackPressed();
            }
        }
    }

    @Override
    public void onPreviewConfirmed(final JBGLCapturePreviewManager manager)
    {
        // NOTE : When user click the complete button,
        //      Camera is released.

        JBGLCamera.getCamera().destroyCamera();
        JBGLCamera.getCamera().release();
        manager.showIndicatorView(this);

        // Input stays blocked from here until the main-thread runnable below ends it, which
        // happens after the save callback.
        JBCInteraction.beginIgnoringAllEvents();

        JBThread.runAsync( new Runnable() {
            @Override
            public void run() {

                // The same fixed file name in the temp directory is used on every confirm.
                final String bitmapPath = JBFeature.getTempPath() + "/original.jpg";
                manager.getMetadata().saveBitmapAndMetadata( manager.getBitmap(), bitmapPath, false, null, new Runnable() {
                    @Override
                    public void run() {

                        // The bitmap is freed only inside the save callback, after
                        // saveBitmapAndMetadata has been given it.
                        manager.releaseBitmap();

                        Uri uri = Uri.fromFile(new File(bitmapPath));
                        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        shareIntent.setType("image/jpeg");
                        // An ACTION_SEND intent made explicit with setClass, so it opens
                        // CollageActivity directly, with the file in EXTRA_STREAM and Camera set
                        // to 1.
                        shareIntent.setClass(PhotoCaptureActivity.this, CollageActivity.class);
                        shareIntent.putExtra("Camera", 1);
                        // Releasing events, starting the next activity and finishing are posted to
                        // the main thread because they act on the UI.
                        JBThread.runAsyncOnMain( new Runnable() {
                            @Override
                            public void run() {
                                JBCInteraction.endIgnoringAllEvents();
                                startActivity(shareIntent);
                                finish(JBCActivity.TransitionType.FADE_IN);
                            }
                        } );
                    }
                });
            }
        }, JBThread.Type.NEW );
    }

    //--------------------------------------------------------------------------------
    //
    // Activity Routing
    //
    //--------------------------------------------------------------------------------
    private void finishToMainActivity()
    {
        // Logs only for exits not caused by the cancel control; both logs carry the basic cancel
        // event value, which onCreate sets to Gallery.
        if ( !isCanceled )
        {
            Map<String, String> firstLog = JBCLog.getParam("FirstAction", getBasicCancelEventValue());
            JBGLCaptureLogService.getService().logEventFirstAction(firstLog);

            Map<String, String> logData = JBCLog.getParam("Camera", getBasicCancelEventValue());
            JBGLCaptureLogService.getService().logEventCameraBasic( logData );
        }

        Intent intent = null;

        // Marks the route with start=camera, then finishes this activity right after starting
        // CollageHomeActivity.
        intent = new Intent( this, CollageHomeActivity.class );
        intent.putExtra("start", "camera");

        startActivity( intent );
        finish();
    }
}
