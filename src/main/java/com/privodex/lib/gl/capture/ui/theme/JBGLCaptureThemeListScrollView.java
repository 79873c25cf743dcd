/*
 * Scroll container for the theme list layout. After the parent restores its selection info, it
 * moves the selection to the filter that the theme manager reports as current. It finds the theme
 * by name, selects that group view, then finds the filter button by name in that group and selects
 * it, deselecting the previous ones. Index i is used for both the manager's theme list and
 * groupDetailList, which relies on the list layout creating groups in theme order.
 */
package com.privodex.lib.gl.capture.ui.theme;

import android.content.Context;

import com.privodex.lib.gl.capture.manager.JBGLCaptureThemeManager;
import com.privodex.lib.gl.capture.model.JBGLCaptureFilter;
import com.privodex.lib.gl.capture.model.JBGLCaptureTheme;
import com.privodex.lib.ui.JBHorizontalExpandableListLayout;
import com.privodex.lib.ui.JBHorizontalExpandableScrollView;

public class JBGLCaptureThemeListScrollView extends JBHorizontalExpandableScrollView implements JBHorizontalExpandableListLayout.OnListItemClickListener {

	protected final String TAG = "ThemeListScrollView";

	public JBGLCaptureThemeListScrollView(Context context, JBHorizontalExpandableListLayout listLayout) {
		super(context, listLayout);
	}

	/**
	 * Casts listLayout, so the view must be constructed with a JBGLCaptureThemeListLayout.
	 */
	public void setOnListItemClickListener(JBGLCaptureThemeListLayout.ThemeListLayoutCallback listItemClickCallBack) {
		((JBGLCaptureThemeListLayout) listLayout).setListLayoutCallback(listItemClickCallBack);
	}

	@Override
	public void setSelectedItemInfo() {

		super.setSelectedItemInfo();

		final JBGLCaptureFilter savedFilter = JBGLCaptureThemeManager.getManager().getCurrentFilter();

		if ( savedFilter != null ) {

			for( int i=0; i< JBGLCaptureThemeManager.getManager().getThemes().size(); i++) {

				if( JBGLCaptureThemeManager.getManager().getThemes().get(i).name.equals(savedFilter.theme.name) ) {

					// 시작시 선택된 group
					if (listLayout.currentSelectedGroupView != null) listLayout.currentSelectedGroupView.setSelected(false);
					listLayout.currentSelectedGroupView = listLayout.groupDetailList.get(i).groupView;
					listLayout.currentSelectedGroupView.setSelected(true);

					// Last Working filter의 child selected 처리
					for( int j=0; j<listLayout.groupDetailList.get(i).childList.size(); j++ ) {

						if( ((JBGLCaptureFilterButton)listLayout.groupDetailList.get(i).childList.get(j)).filter.name.equals(savedFilter.name) ) {

							// Deselects the filter selected at build time, or the previous one,
							// before switching.
							listLayout.currentSelectedChildView.setSelected(false);
							listLayout.currentSelectedChildView = listLayout.groupDetailList.get(i).childList.get(j);
							listLayout.currentSelectedChildView.setSelected(true);
							break;
						}
					}
					break;
				}
			}
		}

	}
}
