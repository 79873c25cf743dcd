/*
 * Applies a list of preset functions to an engine image, one step at a time, and returns the final
 * result. processedImage keeps three stages as it goes: the current image, the input of the
 * previous step and the input of the step before that. The two older stages let the opacity steps
 * fade out earlier steps. Generic steps store their output in cacheMap and their value in
 * cacheValues under the function type, and the next run with the same values reuses a copy.
 * refreshTextureWithFilter puts texture bitmaps into a function's valueDict, where processedImage
 * looks before loading assets, and clearCaches, clearCachewithFunction and release free the cached
 * engine images.
 */
package com.privodex.Moldiv.main.filter;

import android.graphics.Bitmap;

import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.engine.JBImage;
import com.privodex.lib.engine.model.BlendMode;
import com.privodex.lib.engine.model.TextureMode;
import com.privodex.lib.engine.model.TextureTransform;
import com.privodex.lib.engine.preset.JBPresetFilter;
import com.privodex.lib.engine.preset.JBPresetFunction;
import com.privodex.lib.engine.preset.JBPresetTheme;
import com.privodex.lib.gl.model.JBGLBlendMode;
import com.privodex.lib.others.util.JBAssetUtil;
import com.privodex.lib.others.util.JBTransformUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Runs a preset's function chain over a bitmap and keeps per-function results and values so
 * unchanged leading steps take their result from the cache on later runs.
 */
public class FilterManager {
	
	private static final String TAG = "FilterManager";
	
	/**
	 * Clarity results from initClarityBitmapInfo, stored under the theme's clarity string and
	 * freed by clearCaches.
	 */
	private HashMap<String, Object> cacheClarityMap = new HashMap<>();
	/**
	 * Function type mapped to a per-step HashMap whose "image" entry is the engine copy made for
	 * that step.
	 */
	private HashMap<String, Object> cacheMap = new HashMap<>();
	/**
	 * Function type mapped to the value its cached image was made with, as parsed back from the
	 * "%f" text in processedImage.
	 */
	private HashMap<String, Float> cacheValues= new HashMap<>();
	
	private Iterator<String> textureIterator;
	
	/**
	 * Static, so every instance shares the list that refreshTextureWithFilter last built or
	 * removed.
	 */
	private static ArrayList textureMutableImages;
	
	/**
	 * Makes release run its clearing once, even when finalize calls it again after an explicit
	 * release.
	 */
	private boolean release = false;
	
	/**
	 * Matches exact classes only, so a subclass of any listed type falls through. Engine bitmap
	 * infos are released and Bitmaps recycled; a HashMap has each of its values cleared and is
	 * emptied; ArrayList values are left as they are.
	 */
	private void clearCacheValue (Object cacheValue) {
		if (cacheValue != null){
			if (cacheValue.getClass() == JBBitmapInfo.class) {
				JBImage.releaseBitmapInfo((JBBitmapInfo) cacheValue);
			} else if (cacheValue.getClass() == Bitmap.class) {
				((Bitmap)cacheValue).recycle();
			} else if (cacheValue.getClass() == ArrayList.class) {

			} else if (cacheValue.getClass() == HashMap.class) {
				// Recurses so that nested step maps in cacheMap release their "image" entries.
				for (Object value : ((HashMap) cacheValue).values()) {
					clearCacheValue(value);
				}
				((HashMap) cacheValue).clear();
			}
		}
	}
	
	/**
	 * Handles three cases. A non-null list is stored as given. With a null list and no texture
	 * names, the stored list is removed, recycled and null is returned. Otherwise each named
	 * texture is loaded: TEXTURE, LIGHT_LEAK and TTV get a transformed copy with the source
	 * recycled, FILM_GRAIN keeps the loaded bitmap, and any other type adds nothing. The result is
	 * whatever now sits under "textureImages".
	 */
	public static ArrayList<Bitmap> refreshTextureWithFilter (JBPresetFilter pFilter, JBPresetFunction pFunction, JBAssetUtil.BitmapType pType, TextureTransform pTransform, ArrayList pTextureImages) {
		if (pTextureImages != null) {
			pFunction.valueDict.put("textureImages", pTextureImages);
		} else {
			if (pFilter.textureNameList == null) {
				textureMutableImages = (ArrayList) pFunction.valueDict.remove("textureImages");
				for(int i = 0; textureMutableImages != null && i < textureMutableImages.size(); i++) {
					Bitmap bitmap = (Bitmap) textureMutableImages.get(i);
					// Recycled because the function no longer holds them, so processedImage falls
					// back to loading textures from asset names.
					bitmap.recycle();
				}
				return null;
			} else {
				textureMutableImages = new ArrayList<Bitmap>();
				for (String textureName : pFilter.textureNameList) {
					Bitmap textureImage = JBAssetUtil.getTextureBitmap(textureName, pType);
					if (pFunction.functionType.equals(JBPresetFunction.FunctionType.TEXTURE.asString()) || pFunction.functionType.equals(JBPresetFunction.FunctionType.LIGHT_LEAK.asString()) || pFunction.functionType.equals(JBPresetFunction.FunctionType.TTV.asString())) {
						// The transform output is sized from the source texture, and the source is
						// recycled right after because only the copy is kept.
						textureMutableImages.add(JBTransformUtil.getTextureImage(textureImage, pTransform, textureImage.getWidth(), textureImage.getHeight()));
						textureImage.recycle();
					} else if (pFunction.functionType.equals(JBPresetFunction.FunctionType.FILM_GRAIN.asString())) {
						textureMutableImages.add(textureImage);
					}
				}
				pFunction.valueDict.put("textureImages", textureMutableImages);
			}
		}
		return (ArrayList<Bitmap>) pFunction.valueDict.get("textureImages");
	}

	/**
	 * Releases every cached image, including those nested in step maps, and empties the values so
	 * the next processedImage recomputes each step.
	 */
	public void clearCaches() {
        clearCacheValue(cacheMap);
        clearCacheValue(cacheClarityMap);
		cacheValues.clear();
	}
	
	/**
	 * Removing one type's image and value forces that step, and every step after it, to recompute
	 * on the next run.
	 */
	public void clearCachewithFunction(JBPresetFunction pFunction) {
		if (cacheMap.containsKey(pFunction.functionType)) {
			clearCacheValue(cacheMap.remove(pFunction.functionType));
		}
		if (cacheValues.containsKey(pFunction.functionType)) {
			clearCacheValue(cacheValues.remove(pFunction.functionType));
		}
	}

	@Override
	protected void finalize() throws Throwable {
		release();
		super.finalize();
	}
	
	/**
	 * pValues holds [0] a number passed to Clarity, [1] a sigma fraction of the longer side and
	 * [2] a string passed straight to Clarity. The blur runs on a 0.49-scaled copy and is scaled
	 * back. For 2000x1500 with sigma 0.05: factor 2000, sigma 100, radius (int)(100*0.49)=49 on
	 * 980x735. With sigma 0.2, the value 400 is capped to 250, giving radius 122.
	 */
	public JBBitmapInfo getClarityBitmapInfo (JBBitmapInfo pBitmapInfo, ArrayList<String> pValues) {
		
		float pxValue = Float.valueOf(pValues.get(0));
		float sigmaValue = Float.valueOf(pValues.get(1));
		
		int factor = pBitmapInfo.getWidth() > pBitmapInfo.getHeight() ? pBitmapInfo.getWidth() : pBitmapInfo.getHeight();
		
		float fixedSigma = (factor * sigmaValue > 250 ? 250 : factor * sigmaValue);
		
		float engineScale = 0.49f; 
		
		JBBitmapInfo smallBitmapInfo = JBImage.ResizeBitmap((int)(pBitmapInfo.getWidth() * engineScale), (int)(pBitmapInfo.getHeight() * engineScale), pBitmapInfo);
		JBBitmapInfo blurBitmapInfo = JBImage.BlurImage((int)(fixedSigma * engineScale), smallBitmapInfo);
		// Each intermediate is released once used, and only the returned image belongs to the
		// caller.
		JBImage.releaseBitmapInfo(smallBitmapInfo);
		JBBitmapInfo blurBitmapScaleInfo = JBImage.ResizeBitmap(pBitmapInfo.getWidth(), pBitmapInfo.getHeight(), blurBitmapInfo);
		JBImage.releaseBitmapInfo(blurBitmapInfo);
		
		JBBitmapInfo bitmapInfo = JBImage.Clarity(pBitmapInfo, blurBitmapScaleInfo, pValues.get(2), pxValue);
		
		JBImage.releaseBitmapInfo(blurBitmapScaleInfo);
		
		return bitmapInfo;
	}
	
	public void initClarityBitmapInfo (JBBitmapInfo pBitmapInfo, ArrayList<JBPresetTheme> pThemes) {
		for (JBPresetTheme theme : pThemes) {
			if (theme.functionAtIndex(0).functionType.equals(JBPresetFunction.FunctionType.CLARITY)) { 
				// Size key such as "{2000,1500}" for a 2000x1500 image.
				String sizeKey = String.format("{%1$d,%2$d}", pBitmapInfo.getWidth(), pBitmapInfo.getHeight());	
				if (!cacheClarityMap.containsKey(String.format("%1$s-%2$s", sizeKey, theme.info.get("clarity")))) {
					
					// The clarity string holds '|'-separated fields, in the order
					// getClarityBitmapInfo reads them.
					String[] values = theme.info.get("clarity").split("\\|");
					ArrayList<String> list = new ArrayList<String>();
					list.addAll(Arrays.asList(values));
					JBBitmapInfo bmInfo = getClarityBitmapInfo(pBitmapInfo, list);
					
					cacheClarityMap.put(theme.info.get("clarity"), bmInfo);
				}
			}
		}
	}
	
	/**
	 * Returns a new image that the caller must release; pBitmapInfo is copied, not consumed. With
	 * pUseCache false, every generic step recomputes and nothing is stored. pThumbnail skips
	 * smoothing and clarity and uses thumbnail textures. An empty function list returns a copy of
	 * the input.
	 */
	public JBBitmapInfo processedImage (JBBitmapInfo pBitmapInfo, JBPresetFilter pFilter, ArrayList<JBPresetFunction> pFunctions, boolean pUseCache, boolean pThumbnail) {
		
		JBBitmapInfo bitmapInfo = null;
		
		HashMap<String, Object> cacheData = null;
		
		JBBitmapInfo lowerBitmapInfo = null;
		JBBitmapInfo currentBitmapInfo = JBImage.Copy(pBitmapInfo);
		JBBitmapInfo upperBitmapInfo = null;
		
		boolean changed = false;
		
		for(JBPresetFunction function : pFunctions) {
			
			String functionKey = String.format("%1$s", function.functionType);
			// "%f" keeps six decimals, so 0.5 becomes "0.500000", and values equal to six decimals
			// count as unchanged.
			String functionValue = String.format("%1$f", function.value);
			
			// Once set, changed stays true, so every function after the first changed or uncached
			// one is recomputed.
			if (changed || !cacheValues.containsKey(functionKey) || !Float.valueOf(functionValue).equals(cacheValues.get(functionKey))) {
				changed = true;
			} else {
				changed =false;
			}

			// A fresh map each step, so a map stored in cacheMap is never reused by a later step.
			cacheData = new HashMap<String, Object>();
			bitmapInfo = null;
				
			// FILTER, OPACITY, OPACITY2, SMOOTHING, EXPOSURE and VIGNETTING run on every call;
			// only the final else branch reads or writes cacheMap.
			if (function.functionType.equals(JBPresetFunction.FunctionType.FILTER.asString())) {
				bitmapInfo = pFilter.getFilteredBitmap(currentBitmapInfo);
			} else if (function.functionType.equals(JBPresetFunction.FunctionType.OPACITY.asString())) {
				// lowerBitmapInfo is the previous step's input, so 0 undoes that step and 0.5
				// mixes it half back. It is only set once a step has run before this one.
				if (function.value == 1.0) {
					bitmapInfo = JBImage.Copy(currentBitmapInfo);
				} else if (function.value == 0.0) {
					bitmapInfo = JBImage.Copy(lowerBitmapInfo);
				} else {
					bitmapInfo = JBImage.BlendImage(lowerBitmapInfo, currentBitmapInfo, JBGLBlendMode.NORMAL.asString(), function.value);
				}
			} else if (function.functionType.equals(JBPresetFunction.FunctionType.OPACITY2.asString())) {
				// upperBitmapInfo is the input from two steps back, so this fades the previous two
				// steps together.
				if (function.value == 1.0) {
					bitmapInfo = JBImage.Copy(currentBitmapInfo);
				} else if (function.value == 0.0) {
					bitmapInfo = JBImage.Copy(upperBitmapInfo);
				} else {
					bitmapInfo = JBImage.BlendImage(upperBitmapInfo, currentBitmapInfo, JBGLBlendMode.NORMAL.asString(), function.value);
				}
			} else if (function.functionType.equals(JBPresetFunction.FunctionType.SMOOTHING.asString())) {
				// Skipped cases leave bitmapInfo null, which the copy after the branch turns into
				// a no-op.
				if (!pThumbnail && function.value != function.initValue) {
					bitmapInfo = JBImage.Smoothing(function.value, currentBitmapInfo);
				}
			} else if (function.functionType.equals(JBPresetFunction.FunctionType.EXPOSURE.asString())) {
				if (function.value != function.initValue) {
					bitmapInfo = JBImage.Brighten(function.value, currentBitmapInfo);
				}
			} else if (function.functionType.equals(JBPresetFunction.FunctionType.VIGNETTING.asString())) {
				if (function.value != function.initValue) {
					// Strength is scaled down, for example a value of 1.0 is applied as 0.8.
					bitmapInfo = JBImage.Vignetting3(function.value * 0.8f, currentBitmapInfo);
				}
			} else {
				if (!pUseCache || changed || !cacheMap.containsKey(functionKey)) {

					boolean processed = false;

					// Entered when the value equals its initial value, or when the type is not a
					// texture type. A texture step left at its initial value therefore ends as a
					// plain copy.
					if (function.value == function.initValue || !(function.functionType.equals(JBPresetFunction.FunctionType.TEXTURE.asString()) || function.functionType.equals(JBPresetFunction.FunctionType.LIGHT_LEAK.asString()) || function.functionType.equals(JBPresetFunction.FunctionType.TTV.asString()) || function.functionType.equals(JBPresetFunction.FunctionType.FILM_GRAIN.asString()))) {
						if (function.functionType.equals(JBPresetFunction.FunctionType.CLARITY.asString()) || function.functionType.equals(JBPresetFunction.FunctionType.CLARITY2.asString())) { 
							if (!pThumbnail && function.value != function.initValue) {
								
								String sizeKey = String.format("{%1$d,%2$d}", currentBitmapInfo.getWidth(), currentBitmapInfo.getHeight());	
								
								// Only CLARITY may take the stored clarity result; CLARITY2 always
								// recomputes.
								if (cacheClarityMap.containsKey(String.format("%1$s-%2$s", sizeKey, pFilter.getTheme().info.get("clarity"))) && function.functionType.equals(JBPresetFunction.FunctionType.CLARITY.asString())) {
									bitmapInfo = (JBBitmapInfo) cacheClarityMap.get("clarity");
								} else {
									String clarityString = pFilter.getTheme().info.get("clarity");
									String[] values = clarityString.split("\\|");
									ArrayList<String> list = new ArrayList<String>();
									list.addAll(Arrays.asList(values));
									bitmapInfo = getClarityBitmapInfo(currentBitmapInfo, list);
								}
								processed = true;
							}
						} else if (function.functionType.equals(JBPresetFunction.FunctionType.OVERLAY.asString())) {
							if (function.value != function.initValue) {
								// Blends the image over itself in overlay mode, with the step
								// value as strength.
								bitmapInfo = JBImage.BlendImage(currentBitmapInfo, currentBitmapInfo, BlendMode.OVERLAY.asString(), function.value);
								processed = true;
							}
						}
					} else {
						Bitmap bitmap = null;
						ArrayList<Bitmap> bitmapsList = new ArrayList<Bitmap>();

						// Stored textures from refreshTextureWithFilter win; otherwise thumbnail
						// or full-size asset names are loaded.
						if (function.valueDict.containsKey("textureImages")) {
							bitmapsList.addAll((ArrayList<Bitmap>) function.valueDict.get("textureImages"));
						} else if (pThumbnail) {
							textureIterator = pFilter.textureThumbNameList.iterator();
							while(textureIterator.hasNext()) {
								bitmap = JBAssetUtil.getTextureBitmap(textureIterator.next());
								bitmapsList.add(bitmap);
							}
						} else {
							textureIterator = pFilter.textureNameList.iterator();
							while(textureIterator.hasNext()){
								bitmap = JBAssetUtil.getTextureBitmap(textureIterator.next());
								bitmapsList.add(bitmap);
							}
						}

						bitmapInfo = JBImage.Copy(currentBitmapInfo);
						for (int i = 0; i < bitmapsList.size(); i++) {
							// The i-th fill-mode string pairs with the i-th texture and serves
							// both as texture mode and blend mode; a null texture is skipped.
							final JBBitmapInfo textureBitmapInfo = JBTransformUtil.textureTransform(bitmapsList.get(i), TextureMode.fromString(pFilter.textureFillModeList.get(i)), currentBitmapInfo.getWidth(), currentBitmapInfo.getHeight());
							if (textureBitmapInfo != null) {
								JBBitmapInfo blendedBitmapInfo = JBImage.BlendImage(bitmapInfo, textureBitmapInfo, pFilter.textureFillModeList.get(i), function.value);
								// The previous result is released after each blend, so only one
								// accumulated image stays live.
								JBImage.releaseBitmapInfo(bitmapInfo);
								bitmapInfo = blendedBitmapInfo;
								JBImage.releaseBitmapInfo(textureBitmapInfo);
							}
						}
						// Bitmaps loaded from asset names are owned here; stored texture images are not.
						if (!function.valueDict.containsKey("textureImages")) {
							for (Bitmap textureBitmap : bitmapsList) {
								if (textureBitmap != null) textureBitmap.recycle();
							}
						}
						processed = true;
					}
				
					if (!processed) {
						// An unprocessed step still yields its own copy, which is cached so later
						// runs can skip it.
						bitmapInfo = JBImage.Copy(currentBitmapInfo);
					}

					if (pUseCache) {
						// The cache keeps its own copy, as the chain and the caller release theirs.
						cacheData.put("image", JBImage.Copy(bitmapInfo));
						cacheMap.put(functionKey, cacheData);
						cacheValues.put(functionKey, Float.valueOf(functionValue));
					}
				} else {
					// other functions take a copy of their image from the cache
					bitmapInfo = JBImage.Copy((JBBitmapInfo) ((HashMap) cacheMap.get(functionKey)).get("image"));
				}
			}
			
			if (bitmapInfo == null) {
				bitmapInfo = JBImage.Copy(currentBitmapInfo);
			}
			// The oldest stage is about to drop out of the window. After steps 1 to 3 on input I0,
			// I0 is freed and the window holds step 1's output, step 2's output and step 3's
			// output as current.
			if (upperBitmapInfo != null) {
				JBImage.releaseBitmapInfo(upperBitmapInfo);
			}
				
			upperBitmapInfo = lowerBitmapInfo;
			lowerBitmapInfo = currentBitmapInfo;
			currentBitmapInfo = bitmapInfo;
		}
		
		// Both older stages are released; only the current image leaves the method.
		if (upperBitmapInfo != null) JBImage.releaseBitmapInfo(upperBitmapInfo);
		if (lowerBitmapInfo != null) JBImage.releaseBitmapInfo(lowerBitmapInfo);

		return currentBitmapInfo;
	}
	
	/**
	 * Idempotent through the release flag, so finalize may call it again.
	 */
	public void release() {
		if (!release) {
			release = true;
			clearCaches();
		}
	}
}
