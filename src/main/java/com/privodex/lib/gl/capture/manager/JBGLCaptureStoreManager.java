/*
 * Stores camera-capture settings in the app's default SharedPreferences, with every key taken from
 * the Key enum. The constructor writes defaults according to the stored install version. A static
 * holder is filled by newManager and serves getManager callers until releaseManager clears it.
 * Each typed getter and setter has a "StoreNamed" variant that adds a store name from
 * JBGLCameraDefaults, so one setting can be kept apart per store. Maps are flattened into one
 * string, and getDefaultOptionsSetDefaultCameraPosition builds the startup camera options from the
 * stored values.
 */
package com.privodex.lib.gl.capture.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.privodex.lib.gl.camera.JBGLCameraApiFeature;
import com.privodex.lib.gl.camera.JBGLCameraDefaults;
import com.privodex.lib.gl.capture.model.JBGLCaptureFeature;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JBGLCaptureStoreManager {

	private final static String		TAG			= "JBGLCaptureStoreManager";

	private SharedPreferences pref;

	/**
	 * Null until newManager runs and again after releaseManager; releaseManager called while it is
	 * null throws NullPointerException.
	 */
	private static JBGLCaptureStoreManager sharedInstance;

	public boolean useOrientation = true;

	/**
	 * Saved as VERSION; a stored 0 marks a fresh install and a stored 1 marks an install to bump
	 * to this value.
	 */
	private final static float		DEFAULT_VERSION											= 1.1f;

	// Shared Preference Key 종류
	public static enum Key {

		// 설치버전
		VERSION,

		// 3x3 그리드 노출 여부
		GRID,

		// 타이머 사용 여부
		TIMER,

		// GPS
		GEO_TAG,

		// 전면 카메라 좌우 반전
		FRONT_REVERSE,

		// 필터 적용 원본 저장
		SAVE_ORIGINAL,

		// 사진 자동 저장
		SAVE_AUTO,

		// 사진 찍었을 때 노티 표시 여부
		NOTIFICATION,

		// 사진은 정사각형 모드만 적용
		SQUARE_MODE,

		// 플래시 모드
		FLASH_MODE,

		// 화이트 밸런스 모드
		WHITE_BALANCE_MODE,

		// 무음으로 사진 찍기
		SILENT_MODE,

		// 전면,후면 선택
		CAMERA_POSITION,

		// 스무스 효과 강도
		SMOOTH_STRENGTH,
		
		// 블러 사용
		BLUR,

		// 인터벌
		INTERVAL,

        // 선택한 필터 스타일
        FILTER,

		// 선택한 레이아웃 스타일
		LAYOUT,

		// 다운받은 에셋 레이아웃 컬렉션 스타일
		LAYOUT_COLLECTION,

		// 기본 레이아웃 스타일
		LAYOUT_DEFAULT,

		;

		@Override
		public final String toString() {
			// Every stored key gets this prefix, so Key.GRID is stored as "GL_CAPTURE_KEY_GRID";
			// changing it would orphan all saved values.
			return "GL_CAPTURE_KEY_" + super.toString();
		}

	}

	public JBGLCaptureStoreManager(Context context) {
		pref = PreferenceManager.getDefaultSharedPreferences(context);

		// getFloat returns 0 when VERSION is absent, so 0 here means nothing was ever written.
		float version = getFloat(Key.VERSION);
		SharedPreferences.Editor edit = pref.edit();

		// 저장된 버전이 없다면 새로 설치한 것
		if(version == 0) {

			// These defaults go under the plain keys, so CAMERA_POSITION here is kept apart from
			// the store-named position once a store name is set.
			edit.putFloat(Key.VERSION.toString(), DEFAULT_VERSION);

			edit.putBoolean(Key.GRID.toString(), false);

			edit.putBoolean(Key.FRONT_REVERSE.toString(), true);

			edit.putBoolean(Key.GEO_TAG.toString(), true);

			edit.putBoolean(Key.BLUR.toString(), false);

			edit.putString(Key.FLASH_MODE.toString(), JBGLCameraApiFeature.FlashMode.OFF.toString());
			edit.putInt(Key.WHITE_BALANCE_MODE.toString(), JBGLCameraApiFeature.WhiteBalanceMode.AUTO.asInt());

			edit.putInt(Key.CAMERA_POSITION.toString(), 0);

			edit.putBoolean(Key.NOTIFICATION.toString(), true);

			edit.putBoolean(Key.SAVE_AUTO.toString(), true);

		}

		// A stored 1.0 only has its version raised to 1.1 and does not get the fresh-install
		// defaults; any other stored value is left alone.
		if(version == 1) {
			edit.putFloat(Key.VERSION.toString(), DEFAULT_VERSION);
		}

		// INTERVAL and SILENT_MODE are filled whenever they are absent, whatever the version, so
		// existing values are never overwritten.
		if(!pref.contains(Key.INTERVAL.toString())) {
			edit.putFloat(Key.INTERVAL.toString(), 0);
		}

		if(!pref.contains(Key.SILENT_MODE.toString())) {
			edit.putBoolean(Key.SILENT_MODE.toString(), false);
		}

		edit.commit();

	}

	public static JBGLCaptureStoreManager getManager() {
		return sharedInstance;
	}

	/**
	 * Joins entries as key ":=:" value, separated by ":&:", so {a=1, b=2} becomes "a:=:1:&:b:=:2"
	 * in HashMap iteration order; an empty map gives "".
	 */
	private String getMapString(Map<String, String> map) {
		StringBuffer saveData = new StringBuffer("");
		try {

			Iterator<String> iter = map.keySet().iterator();
			int count = 0;
			while (iter.hasNext()) {

				String key = iter.next();
				if (count != 0) {
					saveData.append(":&:");
				}

				saveData.append(key).append(":=:").append(map.get(key));
				count++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return saveData.toString();
	}
	
	/**
	 * Reverses getMapString; null or "" gives an empty map.
	 */
	private Map<String, String> getStringMap(String mapString) {
		Map<String, String> map = new HashMap<String, String>();
		
		try {
			
			if(mapString != null) {
				if(mapString.length() > 0) {
					
					String[] dataList = mapString.split(":&:");
					
					for (String data : dataList) {
						// A limit of -1 keeps an empty value, so "a:=:" gives key "a" and value
						// "". An entry without ":=:" makes info[1] throw, and the catch then
						// returns the entries parsed before it.
						String[] info = data.split(":=:", -1);
						map.put(info[0], info[1]);
					}
				}
			}
	
		} catch (Exception e) {
			e.printStackTrace();
		}

		return map;
	}

	// ----------------------------------------------------------------------------------------------------
	// MARK: - Public 
	// ----------------------------------------------------------------------------------------------------

	public static void newManager(Context context) {
		sharedInstance = new JBGLCaptureStoreManager(context);
	}

	public static void releaseManager() {
		sharedInstance.release();
		sharedInstance = null;
	}

	public boolean contains(Key key) {
		return (pref.contains(key.toString()));
	}

	public boolean contains(String key) {
		return (pref.contains(key));
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	public void release() {
	}

	public boolean getBoolean(Key key) {
		return pref.getBoolean(key.toString(), false);
	}

	public boolean getBooleanStoreNamed(Key key) {
		return pref.getBoolean(getStoreNamedKey(key), false);
	}

	/**
	 * Picks the device position in three tiers. A "cameraPosition" default always wins and is
	 * saved. Otherwise a saved store-named position is reused. Otherwise "defaultCameraPosition"
	 * is used and saved, so the next call takes the second tier.
	 */
	public Map getDefaultOptionsSetDefaultCameraPosition() {

		int defaultPosition = JBGLCameraDefaults.getInt("defaultCameraPosition");

		Map options = new HashMap();
		if(JBGLCameraDefaults.contains("cameraPosition")) {
			defaultPosition = JBGLCameraDefaults.getInt("cameraPosition");
			options.put("devicePosition", defaultPosition);

			// 저장
			setIntStoreNamed(defaultPosition, Key.CAMERA_POSITION);
		}
		else {
			if(contains(getStoreNamedKey(Key.CAMERA_POSITION))) {

				options.put("devicePosition", getIntStoreNamed(Key.CAMERA_POSITION));
			}
			else {
				options.put("devicePosition", defaultPosition);

				// 저장
				setIntStoreNamed(defaultPosition, Key.CAMERA_POSITION);
			}
		}

		boolean useBlur = getBoolean(Key.BLUR);
		options.put("useBlur", useBlur);

		JBGLCameraApiFeature.FlashMode flashMode = getFlashMode();
		options.put("flashMode", flashMode);

		JBGLCameraApiFeature.WhiteBalanceMode whiteBalanceMode = getWhiteBalanceMode();
		options.put("whiteBalanceMode", whiteBalanceMode);

		return options;
	}

	public JBGLCameraApiFeature.FlashMode getFlashMode() {
		// Enum.valueOf throws IllegalArgumentException unless FLASH_MODE holds a constant name, as
		// written by setFlashMode or the fresh-install defaults; the empty default for a missing
		// key also throws.
		return JBGLCameraApiFeature.FlashMode.valueOf(
				getString(Key.FLASH_MODE));
	}

	public float getFloat(Key key) {
		return pref.getFloat(key.toString(), 0);
	}

	public float getFloatStoreNamed(Key key) {
		return pref.getFloat(getStoreNamedKey(key), 0);
	}

	public int getInt(Key key) {
		return pref.getInt(key.toString(), 0);
	}

	public int getIntStoreNamed(Key key) {
		return pref.getInt(getStoreNamedKey(key), 0);
	}

	public Map<String, String> getMap(Key key) {
		return getStringMap(pref.getString(key.toString(), ""));
	}

	public Map<String, String> getMapStoreNamed(Key key) {
		return getStringMap(pref.getString(getStoreNamedKey(key), ""));
	}


	public JBGLCaptureFeature.ShutterType getShutterType() {

        // TIMER reads false when it was never saved, so the plain capture shutter is the fallback.
        if(getBoolean(Key.TIMER)) {
			return JBGLCaptureFeature.ShutterType.TIMER;
        }

        return JBGLCaptureFeature.ShutterType.CAPTURE;
	}

	/**
	 * With a store name "x", CAMERA_POSITION maps to "GL_CAPTURE_KEY_CAMERA_POSITION-x"; with no
	 * store name it equals the plain key, so both variants share one entry.
	 */
	public String getStoreNamedKey(Key key) {
		String storeName = JBGLCameraDefaults.getStoreName();
		if(storeName != null) {
			return key.toString() + "-" + storeName;
		}
		else {
			return key.toString();
		}
	}

	public String getString(Key key) {
		return pref.getString(key.toString(), "");
	}

	public String getStringStoreNamed(Key key) {
		return pref.getString(getStoreNamedKey(key), "");
	}

	public JBGLCameraApiFeature.WhiteBalanceMode getWhiteBalanceMode() {
		return JBGLCameraApiFeature.WhiteBalanceMode.fromInt(
				getInt(Key.WHITE_BALANCE_MODE));
	}

	public void setBoolean(boolean value, Key key) {
		// Each setter commits on its own, writing to storage synchronously on every call.
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean(key.toString(), value);
		edit.commit();
	}

	public void setBooleanStoreNamed(boolean value, Key key) {
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean(getStoreNamedKey(key), value);
		edit.commit();
	}

	public void setFlashMode(JBGLCameraApiFeature.FlashMode flashMode) {
		setString(flashMode.toString(), Key.FLASH_MODE);
	}

	public void setFloat(float value, Key key) {
		SharedPreferences.Editor edit = pref.edit();
		edit.putFloat(key.toString(), value);
		edit.commit();
	}

	public void setFloatStoreNamed(float value, Key key) {
		SharedPreferences.Editor edit = pref.edit();
		edit.putFloat(getStoreNamedKey(key), value);
		edit.commit();
	}

	public void setInt(int value, Key key) {
		SharedPreferences.Editor edit = pref.edit();
		edit.putInt(key.toString(), value);
		edit.commit();
	}

	public void setIntStoreNamed(int value, Key key) {
		SharedPreferences.Editor edit = pref.edit();
		edit.putInt(getStoreNamedKey(key), value);
		edit.commit();
	}

	public void setMap(Map<String, String> value, Key key) {
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(key.toString(), getMapString(value));
		edit.commit();
	}

	public void setMapStoreNamed(Map<String, String> value, Key key) {
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(getStoreNamedKey(key), getMapString(value));
		edit.commit();
	}

	public void setString(String value, Key key) {
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(key.toString(), value);
		edit.commit();
	}

	public void setStringStoreNamed(String value, Key key) {
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(getStoreNamedKey(key), value);
		edit.commit();
	}

	public void setWhiteBalanceMode(JBGLCameraApiFeature.WhiteBalanceMode whiteBalanceMode) {
		setInt(whiteBalanceMode.asInt(),
				Key.WHITE_BALANCE_MODE);
	}

}
