/*
 * Holds the parsed theme list and the selected capture filter, together with the GL process built
 * from that filter, behind a static holder filled by newManager. setCurrentFilter builds the
 * process from the live camera's context, screen orientation and flip. refreshCurrentGLProcess
 * later updates that process's texture transform for a new orientation. shuffleFilter draws a
 * random eligible filter from the themes. A separate caching filter and process are only stored
 * and returned.
 */
package com.privodex.lib.gl.capture.manager;

import android.content.Context;

import com.privodex.lib.gl.camera.JBGLCamera;
import com.privodex.lib.gl.capture.model.JBGLCaptureFilter;
import com.privodex.lib.gl.capture.model.JBGLCaptureTheme;
import com.privodex.lib.gl.capture.service.JBGLCapturePremiumService;
import com.privodex.lib.gl.capture.util.JBGLCaptureThemeParser;
import com.privodex.lib.gl.model.JBGLTransformMode;
import com.privodex.lib.gl.process.JBGLFilterImage;
import com.privodex.lib.gl.process.JBGLProcess;
import com.privodex.lib.gl.process.JBGLProcessGroup;
import com.privodex.lib.others.JBFlip;
import com.privodex.lib.others.JBOrientation;

import java.util.ArrayList;
import java.util.Random;

public class JBGLCaptureThemeManager {
	
	private final String			TAG				= "JBGLCaptureThemeManager";

	private static JBGLCaptureThemeManager sharedInstance;

	/**
	 * Static, so it is shared across manager instances and survives releaseManager; null until
	 * setThemes runs.
	 */
	private static ArrayList<JBGLCaptureTheme> themes = null;
	private JBGLCaptureFilter           currentFilter;
	private JBGLProcessGroup            currentGLProcess;
	private JBGLCaptureFilter           cachingFilter;
	private JBGLProcess                 cachingGLProcess;

	// ----------------------------------------------------------------------------------------------------
	// MARK: - Life cycle 
	// ----------------------------------------------------------------------------------------------------

	public JBGLCaptureThemeManager(Context context) {
	}

	public static JBGLCaptureThemeManager getManager() {
		return sharedInstance;
	}

	// ----------------------------------------------------------------------------------------------------
	// MARK: - Public 
	// ----------------------------------------------------------------------------------------------------

	public static void newManager(Context context) {
		sharedInstance = new JBGLCaptureThemeManager(context);
	}

	public static void releaseManager() {
		sharedInstance.release();
		sharedInstance = null;
	}

	public static ArrayList<JBGLCaptureTheme> getThemes() {
		return themes;
	}

	public static void setThemes(String themesString) {
		themes = JBGLCaptureThemeParser.parse(themesString);
	}

	public void release() {
	}

	public JBGLCaptureFilter getCachingFilter() {
		return this.cachingFilter;
	}

	public JBGLProcess getCachingGLProcess() {
		return this.cachingGLProcess;
	}

	public JBGLCaptureFilter getCurrentFilter() {
		return this.currentFilter;
	}

	public String getCurrentFilterName() {
		// Throws NullPointerException when no filter is selected.
		return this.currentFilter.name;
	}

	public JBGLProcess getCurrentGLProcess() {
		return this.currentGLProcess;
	}

	public void refreshCurrentGLProcess(JBOrientation orientation) {

		// Built with no flip and the rotation transform, so only rotation follows the new
		// orientation.
		JBGLTransformMode transformMode = JBGLTransformMode.getTransformMode(orientation, JBFlip.NONE, JBGLTransformMode.TEXTURE_TRANSFORM_ROTATION, JBGLTransformMode.DEFAULT_MULTIPLY);

		// Only a process group is walked, and any other process is left as it is; inside the
		// group, only filter images with useTextureTransformMode set are updated.
		if(this.currentGLProcess instanceof JBGLProcessGroup) {

			for(JBGLProcess process : this.currentGLProcess.getProcesses()) {
				if(process instanceof JBGLFilterImage) {

					JBGLFilterImage filterImage = (JBGLFilterImage)process;
					if(filterImage.useTextureTransformMode) {
						filterImage.textureTransformMode = transformMode;
					}
				}
			}
		}

	}

	public void setCachingFilter(JBGLCaptureFilter filter) {
		this.cachingFilter = filter;
	}

	public void setCachingGLProcess(JBGLProcess glProcess) {
		this.cachingGLProcess = glProcess;
	}

	public void setCurrentFilter(JBGLCaptureFilter filter) {
		// Passing null leaves both the filter and its process cleared.
		this.currentFilter = null;
		this.currentGLProcess = null;

		if(filter != null) {

			if(this.currentGLProcess != null) {
				this.currentGLProcess.release();
			}

			this.currentFilter = filter;
			// Requires JBGLCamera.getCamera() to be non-null, since the process takes the camera's
			// context, screen orientation and flip.
			this.currentGLProcess = currentFilter.getGLProcess(JBGLCamera.getCamera().getContext(), JBGLCamera.getCamera().getScreenOrientation(), JBGLCamera.getCamera().getFlip());
		}
	}

	public JBGLCaptureFilter shuffleFilter() {

		// Requires themes to be set. Starting from the current filter makes the loop run at least
		// once, so a returned filter always differs from the current one. Each pass picks a random
		// theme, then a random filter in it. It rejects review-locked filters unless the filter
		// free type is granted, and it rejects filters with no processes.
		JBGLCaptureFilter shuffledFilter = currentFilter;
		
		// 현재 필터가 아니고, 사용 가능하며, 프로세스가 있는 필터가 나올 때까지 무작위 선택
		while(shuffledFilter == currentFilter
				|| (shuffledFilter.freeWithReview && !JBGLCapturePremiumService.getService().getFreed(JBGLCapturePremiumService.FreeType.FILTER))
				|| shuffledFilter.getProcesses().size() == 0) {
			JBGLCaptureTheme theme = themes.get(new Random().nextInt(themes.size()));
			shuffledFilter = theme.getFilters().get(new Random().nextInt(theme.getFilters().size()));
		}

		return shuffledFilter;
	}

}
