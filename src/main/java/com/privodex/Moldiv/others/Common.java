/*
 * Holds process-wide static settings: a memory figure, texture sizes, thumbnail sizes and
 * preference handles, plus the DialogIndex enum that names dialog kinds. MAX_MEMORY starts at 0,
 * so until it is assigned, both size getters take their smaller branch.
 */
package com.privodex.Moldiv.others;

import android.content.SharedPreferences;

public class Common {

    public static int API_VERSION;
    public static int MAX_MEMORY;

    /**
     * ImageSet.getSampleSize uses MEMORY_STANDARD_SIZE as its low-memory threshold, while the
     * preview and collage size getters use the 512 constant instead.
     */
    public static final int MEMORY_STANDARD_SIZE	= 256;					/// 메모리 기준 사이즈 (256MB 혹은 512MB)
    public static final int MEMORY_STANDARD_SIZE_FOR_PREVIEW = 512;
    /**
     * Both getters compare MAX_MEMORY with 512: a value of 300 yields 500 and 640, while 512 or
     * more yields 640 and 800.
     */
    public static float getCollageItemStandardSize()
    {
        if (Common.MAX_MEMORY < Common.MEMORY_STANDARD_SIZE_FOR_PREVIEW)	{	return 500.0f;	}
        else																{	return 640.0f;	}
    }
    public static int getPreviewSize()
    {
        if (Common.MAX_MEMORY < Common.MEMORY_STANDARD_SIZE_FOR_PREVIEW)	{	return 640;	}
        else																{	return 800;	}
    }


    public static int DEVICE_OPENGL_TEXTURE_SIZE;
    public static int DEVICE_OPENGL_TEXTURE_SIZE_SMALL = 2048;

    public static boolean	isViewSquareResolution;
    public static boolean	isAnimationWorking;


    public static float thumbStitchSize;
    public static float thumbCollageSize;
    public static float thumbTextSize;
    public static String stitchThumbText;
    public static String collageThumbText;
    public static SharedPreferences pref;
    public static SharedPreferences.Editor editor;
    public static boolean thumbStitchSizeInitialized = false;
    public static boolean thumbCollageSizeInitialized = false;
    public static boolean thumbTextSizeInitialized = false;
    public static String language;

    public enum DialogIndex{
        SDCard,
        FilterPack,
        UpgradePack,
        FramePack,
        BgPack,
        AllReset,

        EscapeGallery,

        Save_ShareSNS,
        Save_ShareSNSPost,
        Save_RateReview,		/// 앱 별점을 주는 팝업
        ToFrame,			/// 메인에서 프레임으로 넘어가는 팝업
        ToMagazine,
        SNS_SharePost,
        AmazonNetworkError,		/// 아마존 네트워크 초기화 에러

        NETWORK_DISCONNECTED,

        VUNGLE,
        VUNGLE_AD_FIN,
        VUNGLE_NO_AD
    }
}
