/*
 * Gathers static helpers for UI and resource code. They cover unit conversion from display
 * metrics, construction of dialogs and state drawables, resource and drawable lookups that branch
 * on API level, and recursive folder removal that also deletes matching MediaStore image rows. The
 * only shared mutable state is the atomic counter behind the view id fallback; noneListener is a
 * single shared touch listener.
 */
package com.privodex.Util.old;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Debug;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.privodex.Util.Executor;
import com.privodex.Util.Size;

import java.io.File;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

public class Utils {

    // Counter for view ids on devices without View.generateViewId()
    private static final AtomicInteger nextGeneratedId = new AtomicInteger(1);

    // Generate Random Int
    public static int RandomInt(int exceptionNumber, int maxNumber) {

        // Collects 0 through maxNumber-1 without exceptionNumber, shuffles them, and takes the
        // first. For example, (2, 4) picks from {0, 1, 3}. If nothing is left, such as when
        // maxNumber is 0, get(0) throws IndexOutOfBoundsException.
        ArrayList<Integer> intList = new ArrayList<Integer>();

        for (int i = 0; i < maxNumber; i++) {
            if(i != exceptionNumber) {
                intList.add(i);
            }
        }

        Collections.shuffle(intList);

        return intList.get(0);
    }

    public static boolean arrayContainsNum(ArrayList<Integer> array, int targetNum){
        boolean result = false;

        for (int i = 0; i < array.size(); i++) {
            // Each element is unboxed for the comparison, so a null element throws
            // NullPointerException.
            if(targetNum == array.get(i)) {
                result = true;
                break;
            }
        }

        return result;
    }
	
    public static float changeDipToPixels(Context mContext, int dip){
        // Scales by the display density. For example, 10 dp at density 2.0 gives 20 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, mContext.getResources().getDisplayMetrics());
    }
	
    public static float changePixelToDip(Context mContext, float pixel) {
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        int DENSITY = displayMetrics.densityDpi;
        // The divider is densityDpi / 160. For example, 480 dpi gives 3, so 90 px becomes 30 dp.
        float divider = (float) DENSITY / DisplayMetrics.DENSITY_DEFAULT;
        return pixel / divider;
    }
	
    public static float changePixelsToSp(Context mContext, Float pixels){
        final float scale;
        scale = mContext.getResources().getDisplayMetrics().scaledDensity;
        // scaledDensity includes the user's font scale. A null pixels argument throws on unboxing.
        return (pixels / scale);
    }
    
    /**
     * leftBtn becomes the positive button and rightBtn the negative. A null label leaves that
     * button out, and either click runs its Executor if one is set, then dismisses. The builder is
     * returned, so the caller creates or shows the dialog.
     */
    public static AlertDialog.Builder createDialog(Context context, String title, String content, String leftBtn, String rightBtn, 
												   final Executor leftRunnable, final Executor rightRunnable ) {
    	
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        if (title != null) {
            builder.setTitle(title);
        }

        if (content != null) {
            builder.setMessage(content);
        }
        
        if (leftBtn != null) {
            builder.setPositiveButton(leftBtn, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	if (leftRunnable != null) {
                		leftRunnable.execute();
                	}
                	dialog.dismiss();
                }
            });
        }
        
        if (rightBtn != null) {
            builder.setNegativeButton(rightBtn, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {                    
                	if (rightRunnable != null) {
                		rightRunnable.execute();
                	}
                	dialog.dismiss();
                }
            });
        }

        builder.create();

        return builder;
    }    
    
    public static Dialog createDialog(Context context, String title, String content, String button, final Executor runnable) {
        return new AlertDialog.Builder(context)
		        .setTitle(title)
		        .setMessage(content)
		        .setPositiveButton(button, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	// Unlike the builder overload, this runnable is called without a null
		            	// check.
		            	runnable.execute();
		            	dialog.dismiss();
		            }
		        }).create();
    }
    
    public static StateListDrawable createStateListDrawable(Drawable normalDrawable, Drawable disabledDrawable, Drawable selectedDrawable) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        // StateListDrawable uses the first entry whose states match, so order decides the result.
        // A selected view shows selectedDrawable, a disabled view that is not selected shows
        // disabledDrawable, and any other view that is not selected falls to normalDrawable.
        if (selectedDrawable != null)   stateListDrawable.addState(new int[] { android.R.attr.state_selected }, selectedDrawable);
        if (disabledDrawable != null)   stateListDrawable.addState(new int[] {-android.R.attr.state_enabled  }, disabledDrawable);
        if (normalDrawable != null)     stateListDrawable.addState(new int[] {-android.R.attr.state_selected }, normalDrawable);
        return stateListDrawable;
    }
    
    // OS 버전이 올라간다면 사용한다.
    @SuppressLint("NewApi")
	public static int generateViewId() {
    	
        // API 17 and later use the platform generator. Older devices use the local counter below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return View.generateViewId();
        } else {
            for (;;) {
                // The compare-and-set loop retries if another thread moved the counter between get
                // and compareAndSet. Ids wrap to 1 above 0x00FFFFFF, which keeps them out of the
                // aapt resource id range, where the top byte is nonzero.
                final int result = nextGeneratedId.get();
                int newValue = result + 1;
                if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
                if (nextGeneratedId.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        }
    }

	public static void getAppKeyHash(Context mContext)
	{
	    try {
	        PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
	        for (Signature signature : info.signatures) {
	            MessageDigest md = MessageDigest.getInstance("SHA");
	            md.update(signature.toByteArray());
	            String hashKey = new String(Base64.encode(md.digest(), 0));
	        }
	    } catch (Exception e) {
	    }
	}
	
    public static int getColor(Context context, int id) {
        // API 23 added the theme-aware overload; null applies no theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        	return context.getResources().getColor(id, null);
        } else {
        	return context.getResources().getColor(id);
        }
    }
    
    public static float getDensity(Context context) {
    	DisplayMetrics metrics = context.getResources().getDisplayMetrics();

    	return metrics.density;
    }
    
	public static Size<Integer> getDisplaySize(Context context) {
		
		Resources resources = context.getResources();
		
		int W = resources.getDisplayMetrics().widthPixels;
		int H = resources.getDisplayMetrics().heightPixels;
		
		Size<Integer> result = new Size<Integer> ();
		result.set(W, H);
		
		// When the platform defines navigation_bar_height, its pixel size is added to the height
		// whether or not a bar is on screen. For example, 1920 plus 126 gives 2046.
		int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		
		if(id > 0) {
			result.set(W , H + resources.getDimensionPixelSize(id));
		}
		return result;
	}
	
	public static Drawable getDrawable(Context context, int id) {
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	        return context.getResources().getDrawable(id, context.getTheme());
	    } else{
	        return context.getResources().getDrawable(id);
	    }
	}	

	@SuppressLint("NewApi")
	public static Size<Integer> getDrawableSize(Context context, int id) {
		Drawable drawable;
		
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
			drawable = context.getResources().getDrawable(id);
		} else {
			drawable = context.getResources().getDrawable(id, null);
		}
		
		Size<Integer> size = new Size<Integer>();
		
		// Drawables with no intrinsic size, such as plain colors, report -1 here.
		size.width = drawable.getIntrinsicWidth();
		size.height = drawable.getIntrinsicHeight();
		
		return size;
	}
	
	public static int getLayoutThumbnailSize(Context context, int displayWidth, float tabNum, int borderSize, int marginSize) {

		// tabNum thumbnails need tabNum+1 borders plus two margins. For example, width 1080, 3
		// tabs, 2 dp border and 8 dp margin at density 3 gives (1080 - 6·4 - 24·2) / 3 = 336 px.
		return (int)((displayWidth - Utils.changeDipToPixels(context, borderSize) * (1 + tabNum) - Utils.changeDipToPixels(context, marginSize) * 2) / tabNum);
	}

	public static int getResourceId(Context context, String typeName, String name) {

		// getIdentifier returns 0 when no resource has that name and type in this package.
		return context.getResources().getIdentifier(name, typeName, context.getPackageName());

	}

	public static Integer getResourceIdFromFileName(Context context, String fileName, String type) {

		// Same lookup as getResourceId with the arguments in a different order; the int result is
		// boxed.
		return context.getResources().getIdentifier(fileName, type, context.getPackageName());

	}
	
	public static void logHeap() {
	  Double allocated = new Double(Debug.getNativeHeapAllocatedSize())/(1048576);
	  Double available = new Double(Debug.getNativeHeapSize())/1048576.0;
	  Double free = new Double(Debug.getNativeHeapFreeSize())/1048576.0;
	  DecimalFormat df = new DecimalFormat();
	  df.setMaximumFractionDigits(2);
	  df.setMinimumFractionDigits(2);
	}
	
	public static void removeFolder(Context context, String path) {
		
		// Deletes depth-first, so a directory is deleted only after its contents. Each file also
		// removes the external MediaStore image rows whose display name matches its file name,
		// wherever those images sit.
		File dir = new File(path);
		
		if(dir.exists()) {
			File[] fileList = dir.listFiles();
			
			for(File file : fileList) {
				if(file.isDirectory()) {
					removeFolder(context, file.getAbsolutePath());
				} else {
					
					String where = "_DISPLAY_NAME=?";
					
					context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, new String[] { file.getName() });
					
					file.delete();
				}
			}
			dir.delete();
		}
		
	}
    static class ConsumeTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true consumes every touch event, so the view's own click and long-click
            // handling never run.
            return true;
        }
    }

    /**
     * One shared instance serves any view that should swallow touches.
     */
    public static View.OnTouchListener noneListener = new ConsumeTouchListener();
	
}
