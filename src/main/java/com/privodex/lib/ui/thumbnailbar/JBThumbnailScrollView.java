/*
 * A horizontal expandable scroll view that, after the base selection setup, marks the group and
 * child buttons matching the theme manager's current filter. It finds the group by theme name and
 * the child by filter name. Listener registration is forwarded to the list layout cast to the
 * theme list type, so listLayout must be that type or a ClassCastException follows.
 */
package com.privodex.lib.ui.thumbnailbar;

import android.content.Context;

import com.privodex.lib.gl.capture.manager.JBGLCaptureThemeManager;
import com.privodex.lib.gl.capture.model.JBGLCaptureFilter;
import com.privodex.lib.gl.capture.ui.theme.JBGLCaptureFilterButton;
import com.privodex.lib.gl.capture.ui.theme.JBGLCaptureThemeListLayout;
import com.privodex.lib.ui.JBHorizontalExpandableListLayout;
import com.privodex.lib.ui.JBHorizontalExpandableScrollView;

public class JBThumbnailScrollView
        extends JBHorizontalExpandableScrollView
        implements JBHorizontalExpandableListLayout.OnListItemClickListener {

    protected final String TAG = JBThumbnailScrollView.class.getSimpleName();

    public JBThumbnailScrollView(Context context, JBHorizontalExpandableListLayout listLayout) {
        super(context, listLayout);
    }

    /**
     * The cast fails if the list layout passed to the constructor is not a theme list layout.
     */
    public void setOnListItemClickListener(JBGLCaptureThemeListLayout.ThemeListLayoutCallback listener) {
        ((JBGLCaptureThemeListLayout) listLayout).setListLayoutCallback(listener);
    }

    @Override
    public void setSelectedItemInfo() {
        super.setSelectedItemInfo();

        // 현재 선택되어있는 아이템 표시 해 주기 위한 세팅
        JBGLCaptureFilter
                currentFilter = JBGLCaptureThemeManager.getManager().getCurrentFilter();
        // With no current filter, only the base class setup applies.
        if (currentFilter !=  null) {
            // The theme index is used directly as an index into groupDetailList, so the code
            // relies on both lists being in the same order.
            for (int currentGroupPos = 0; currentGroupPos < JBGLCaptureThemeManager.getThemes().size(); currentGroupPos ++ ) {

                // 비교하려는 필터와 현재 필터가 같은 그룹 내에 있는지 찾아 해당 뷰로 갈아줌
                if (JBGLCaptureThemeManager.getThemes().get(currentGroupPos).name
                        .equals(currentFilter.theme.name)) {

                    listLayout.currentSelectedGroupView
                            = listLayout.groupDetailList.get(currentGroupPos).groupView;
                    listLayout.currentSelectedGroupView.setSelected(true);

                    // 동일 그룹 내에 있는 자식 검색하며 동일한 필터명 찾기 위해 자식 리스트 조사 후 자식뷰로 갈아줌
                    for (int currentChildPos = 0; currentChildPos < listLayout.groupDetailList.get(currentGroupPos).childList.size();
                         currentChildPos ++) {

                        // Each child is cast to a filter button, so any other child type throws
                        // here.
                        if (((JBGLCaptureFilterButton) listLayout.groupDetailList.get(currentGroupPos).childList.get(currentChildPos)).filter.name
                                .equals(currentFilter.name)) {

                            // currentSelectedChildView must be non-null here; the old child is
                            // deselected before the match replaces it.
                            listLayout.currentSelectedChildView.setSelected(false);

                            listLayout.currentSelectedChildView
                                    = listLayout.groupDetailList.get(currentGroupPos).childList.get(currentChildPos);
                            listLayout.currentSelectedChildView.setSelected(true);
                            break;
                        }
                    }
                    // Stops at the first matching group; if no child matches, the group is still
                    // selected while the child selection is left as it was.
                    break;
                }
            }
        }
    }
}
