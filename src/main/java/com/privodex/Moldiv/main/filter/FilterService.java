/*
 * Parses preset themes from a fixed list of XML assets and exposes them as shared lists and maps
 * through a static instance. newService creates the instance once, getService returns it and
 * releaseService drops it. init fills per-file maps and flat lists of every theme and filter. It
 * then builds an "all" view, with an upper-cased default filter placed first in the first theme,
 * and a view limited to the photo file.
 */
package com.privodex.Moldiv.main.filter;

import com.privodex.lib.engine.preset.JBPresetFilter;
import com.privodex.lib.engine.preset.JBPresetTheme;
import com.privodex.lib.engine.preset.JBPresetThemeParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class FilterService {
	
	private static final String TAG = "FilterService";
	
	private static boolean loggedEventFirstAction;
	
	/**
	 * Set by newService and reset to null by releaseService; getService returns it as is.
	 */
	public static FilterService sharedInstance;

	public ArrayList<JBPresetTheme> allPresetThemes;
	public ArrayList<JBPresetFilter> allPresetFilters;
	public ArrayList<JBPresetTheme> allAndNormalPresetThemes;
	public ArrayList<JBPresetFilter> allAndNormalPresetFilters;
	public ArrayList<JBPresetTheme> photoAndNormalPresetThemes;
	public ArrayList<JBPresetFilter> photoAndNormalPresetFilters;

	public HashMap<String, Object> presetThemesMap;
	public HashMap<String, Object> presetFiltersMap;
	
	private Iterator<JBPresetFilter> filterIterator;
	
	private synchronized void init() {
		HashMap<String, ArrayList<JBPresetTheme>> presetThemesMap = new HashMap<String, ArrayList<JBPresetTheme>>();

		HashMap<String, ArrayList<JBPresetFilter>> presetFiltersMap = new HashMap<String, ArrayList<JBPresetFilter>>();

		ArrayList<JBPresetTheme> allPresetThemes = new ArrayList<JBPresetTheme>();

		ArrayList<JBPresetFilter> allPresetFilters = new ArrayList<JBPresetFilter>();

		ArrayList<String> presetThemes = presetThemeXMLNames();
		for (String xmlName : presetThemes) {
			ArrayList<JBPresetTheme> themes = JBPresetThemeParser.parseWithFileName(xmlName);
			ArrayList<JBPresetFilter> filters = new ArrayList<JBPresetFilter>();

			for (int i = 0; i < themes.size(); i++) {
				JBPresetTheme theme = themes.get(i);

				for (int j = 0; j < theme.filters.size(); j++) {
					JBPresetFilter filter = theme.filters.get(j);
					// Code is the theme's index within its own XML file, so filters of the third
					// theme in a file get "2"; numbering restarts for each file.
					filter.code = String.format("%1$d", i);
					filters.add(filter);
				}

				allPresetThemes.add(theme);
				allPresetFilters.addAll(theme.filters);
			}

			presetThemesMap.put(xmlName, themes);
			presetFiltersMap.put(xmlName, filters);
		}
		// Maps are copied into Object-valued maps, but their values remain the same list
		// instances.
		this.presetThemesMap = new HashMap<String, Object>(presetThemesMap);
		this.presetFiltersMap = new HashMap<String, Object>(presetFiltersMap);
		this.allPresetThemes = new ArrayList<JBPresetTheme>();
		this.allPresetThemes.addAll(allPresetThemes);
		this.allPresetFilters = new ArrayList<JBPresetFilter>();
		this.allPresetFilters.addAll(allPresetFilters);

		//ALL
		JBPresetFilter filter = JBPresetFilter.getDefaultFilter();
		filter.name = filter.name.toUpperCase();
		filter.filterName = filter.filterName.toUpperCase();
		ArrayList<JBPresetTheme> allAndNormalPresetThemes = new ArrayList<JBPresetTheme>();
		allAndNormalPresetThemes.addAll(this.allPresetThemes);
		// get(0) throws if no theme was parsed.
		JBPresetTheme theme = allAndNormalPresetThemes.get(0);
		ArrayList<ArrayList<JBPresetFilter>> allAndNormalPresetFilters = new ArrayList<ArrayList<JBPresetFilter>>();
		allAndNormalPresetFilters.add(theme.filters);
		filter.setTheme(theme);
		// theme.filters itself was added, so this inserts the default filter into the first
		// theme's own list. allPresetFilters was copied earlier and does not contain it.
		allAndNormalPresetFilters.get(0).add(0, filter);
		ArrayList<JBPresetFilter> filters = new ArrayList<JBPresetFilter>();
		for (JBPresetTheme loopTheme : allAndNormalPresetThemes) {
			for (JBPresetFilter loopFilter : loopTheme.filters) filters.add(loopFilter);
		}

		this.allAndNormalPresetThemes = new ArrayList<JBPresetTheme>();
		this.allAndNormalPresetThemes.addAll(allAndNormalPresetThemes);
		this.allAndNormalPresetFilters = new ArrayList<JBPresetFilter>();
		this.allAndNormalPresetFilters.addAll(filters);


		//PHOTO
		JBPresetFilter photoFilter = JBPresetFilter.getDefaultFilter();
		photoFilter.name = photoFilter.name.toUpperCase();
		photoFilter.filterName = photoFilter.filterName.toUpperCase();
		ArrayList<JBPresetTheme> photoAndNormalPresetThemes = new ArrayList<JBPresetTheme>();
		photoAndNormalPresetThemes.addAll(presetThemesMap.get("xml/filter_themes_photo.xml"));	
		JBPresetTheme photoTheme = photoAndNormalPresetThemes.get(0);
		ArrayList<JBPresetFilter> photoAndNormalPresetFilters = new ArrayList<JBPresetFilter>();
		photoAndNormalPresetFilters.addAll(photoTheme.filters);
		photoFilter.setTheme(photoTheme);
		photoAndNormalPresetFilters.add(0, photoFilter);
		ArrayList<JBPresetFilter> photoFilters = new ArrayList<JBPresetFilter>();
		// Gathered from each theme's own filters. The first photo theme is the same object as the
		// first theme above, because the photo file is parsed first, so it already starts with the
		// default filter.
		for (JBPresetTheme loopTheme : photoAndNormalPresetThemes) {
			filterIterator = loopTheme.filters.iterator();
			while (filterIterator.hasNext()) photoFilters.add(filterIterator.next());
		}
		
		this.photoAndNormalPresetThemes = new ArrayList<JBPresetTheme>();
		this.photoAndNormalPresetThemes.addAll(photoAndNormalPresetThemes);
		this.photoAndNormalPresetFilters = new ArrayList<JBPresetFilter>();
		this.photoAndNormalPresetFilters.addAll(photoFilters);
	}
	
	public FilterService() {
		init();
	}
	
	private void release() {
		presetThemesMap.clear();
		presetFiltersMap.clear();
		allPresetThemes.clear();
		allPresetFilters.clear();
		allAndNormalPresetThemes.clear();
		allAndNormalPresetFilters.clear();
		photoAndNormalPresetThemes.clear();
		photoAndNormalPresetFilters.clear();
	}
	
	public static FilterService getService() {
		return sharedInstance;
	}
	
	public static void newService() {
		// Repeated calls reuse the existing instance; a new one is created only after
		// releaseService.
		if (sharedInstance == null) sharedInstance = new FilterService();
	}
	
	public static void releaseService() {
		// Drops the reference without clearing the lists, so the next newService parses all files
		// again.
		sharedInstance = null;
	}

	/**
	 * The photo file is listed first, which makes its first theme the first theme overall in init.
	 */
	public static ArrayList<String> presetThemeXMLNames() {
		ArrayList<String> presetThemeXMLNames = new ArrayList<String>();
		presetThemeXMLNames.add("xml/filter_themes_photo.xml");
		presetThemeXMLNames.add("xml/filter_themes_beauty.xml");
		return presetThemeXMLNames;
	}	
}
