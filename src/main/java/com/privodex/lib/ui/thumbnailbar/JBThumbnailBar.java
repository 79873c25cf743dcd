/*
 * Builds a horizontal thumbnail strip: category buttons sit in a row inside a content layout,
 * which sits inside a scroll view, and selecting a category expands its item buttons to its right
 * while the previously expanded category collapses. Taps arrive through categoryButton and
 * itemButton. These lead to setSelectedCategoryWithCategoryButton,
 * resetSelectedCategoryWithScrollCategoryButton or setselecteditemWithItemButton, and each of
 * those runs the same sequence: a reset step, a layout step that repositions buttons, scrolls the
 * target toward the centre and stores the new width through setContentViewWidth, then a finish
 * step and the caller's completion. The layout step runs either at once or inside a 0.3 s
 * JBAnimator callback. All of them share categoryButtonList, the selected category and item, and
 * the two margin widths.
 */
package com.privodex.lib.ui.thumbnailbar;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.privodex.lib.control.ui.JBCBaseLayout;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.geometry.JBSize;

import java.util.ArrayList;
import java.util.List;

/**
 * A layout holding one scroll view sized to layoutSize, with the content view as the scroll view's
 * child.
 */
public class JBThumbnailBar extends JBCBaseLayout {

    /*
        Essentials
     */

    private JBSize<Integer> layoutSize;
    /**
     * Set once by release(), so later calls to release() do nothing.
     */
    private boolean release = false;

    /*
        UIs
     */

    private JBThumbnailScrollView scrollView;
    /**
     * Parent of every category button and of the item buttons of the expanded category.
     * setContentViewWidth sets its x and its layout width.
     */
    private JBThumbnailListLayout contentView;

    private View thumbnailImage;

    /*
        Datas
     */

    private ArrayList<JBThumbnailCategoryButton> categoryButtonList = new ArrayList<>();

    /**
     * The category whose items are currently shown. Null means no category is expanded.
     */
    private JBThumbnailCategoryButton selectedCategoryButton;
    /**
     * The item last marked selected. It may belong to a category that is now collapsed.
     */
    private JBThumbnailItemButton selectedItemButton;

    /*
        Values - Variable
     */

    private float scrollInnerMarginWidth;
    /**
     * Space added on each side of the content when deciding whether it overflows the viewport and
     * where scrolling clamps.
     */
    private float scrollOuterMarginWidth;
    // The content width last given to setContentViewWidth; the view's own width is stale until
    // the next layout pass.
    private int contentViewWidth;

    /*
        Listener
     */

    private OnThumbnailBarListener thumbnailBarListener;

    /**
     * Callbacks fired from the click and initialization paths below. Each one receives this bar so
     * that one listener can serve several bars.
     */
    public interface OnThumbnailBarListener {
        void onItemClickListener(JBThumbnailBar thumbnailBar, JBThumbnailItemButton itemButton);
        void onMoreItemClickListener(JBThumbnailBar thumbnailBar, JBThumbnailItemButton itemButton);
        void onCategoryClickListener(JBThumbnailBar thumbnailBar, JBThumbnailCategoryButton categoryButton);
        void onInitializeCategoryListener(JBThumbnailBar thumbnailBar, JBThumbnailCategoryButton categoryButton);
    }

    /*
        Initialize
     */

    public JBThumbnailBar(Context context, JBSize<Integer> layoutSize) {
        // layoutSize must be set before init(), because init() reads its width and height for the
        // scroll view.
        super(context);
        this.layoutSize = layoutSize;
        init();
    }

    private void init() {
        this.contentView = new JBThumbnailListLayout(getContext());
        this.contentView.setBackgroundColor(Color.RED);

        ViewGroup.LayoutParams scrollViewLP = new ViewGroup.LayoutParams(
                this.layoutSize.width,
                this.layoutSize.height
        );

        // The scroll view receives the content view at construction, so the content view exists
        // before any button is added.
        this.scrollView = new JBThumbnailScrollView(getContext(), this.contentView);
        this.scrollView.setLayoutParams(scrollViewLP);
        this.scrollView.setId(JBFeature.generateViewId());
        // With clipping off, children placed outside the scroll view's bounds are still drawn.
        this.scrollView.setClipChildren(false);
        this.scrollView.setBackgroundColor(Color.YELLOW);
        this.addView(this.scrollView);
    }

    /*
        Action - Public
     */

    /*
        카테고리 버튼 추가
     */

    public void addCategoryButton(JBThumbnailCategoryButton categoryButton) {
        // Works on the stored width rather than contentView.getWidth(), so several buttons added
        // before a layout pass still line up.
        int contentViewWidth = this.contentViewWidth;

        // The first button starts at the current content width with no leading margin. Later
        // buttons get the inner margin before them. The button's width is its layout params
        // width, as it is not laid out yet. For example, a width of 100, a margin of 8 and a
        // 60-wide button give x = 108 and a new width of 168.
        if (this.categoryButtonList.size() == 0) {
            categoryButton.setX(contentViewWidth);
            categoryButton.setY(0);
            contentViewWidth += categoryButton.getLayoutParams().width;
        } else {
            categoryButton.setX(contentViewWidth + this.scrollInnerMarginWidth);
            categoryButton.setY(0);
            contentViewWidth += this.scrollInnerMarginWidth;
            contentViewWidth += categoryButton.getLayoutParams().width;
        }

        // The button is registered in the list and the view before the width is stored, and later
        // re-layouts walk this list in insertion order.
        this.categoryButtonList.add(categoryButton);
        this.contentView.addView(categoryButton);

        this.setContentViewWidth(contentViewWidth);
    }

    /*
        아이템 버튼 타겟 추가
     */

    public void addItemButtonsTargetWithCategoryButton(JBThumbnailCategoryButton categoryButton) {
        for (JBThumbnailItemButton itemButton : categoryButton.itemButtonList) {
        }
    }

    /*
        카테고리 - 클릭 (아이템 추가 여부판단)
     */

    public void categoryButton(JBThumbnailCategoryButton categoryButton) {
        // Three cases. If the category has items, it is toggled open or shut. If it has no items
        // and was never initialized, onInitializeCategoryListener fires and the method calls
        // itself again. Otherwise onCategoryClickListener fires. Example: an empty, new category
        // sets initialized, the listener may add items, and the second call either expands it or
        // reports the click. The recursion stops because initialized is set before the second
        // call.
        if (categoryButton.itemButtonList.size() > 0) {
            // The item is null and animated is true. If this category is already selected,
            // selectedCategoryButton becomes null inside the call, so a second tap collapses the
            // category.
            this.setSelectedCategoryWithCategoryButton(categoryButton, null, true, null);
        } else if (!categoryButton.initialized) {
            this.initializeCategoryButton(categoryButton);
            this.categoryButton(categoryButton);
        } else if (this.thumbnailBarListener != null) {
            this.thumbnailBarListener.onCategoryClickListener(this, categoryButton);
        }
    }

    /*
        카테고리 버튼 획득
     */

    public JBThumbnailCategoryButton getCategoryButton(JBThumbnailCategoryButton categoryButton) {
        // Compares by identity, so it returns the same reference passed in, or null when the
        // button was never added. It works as a membership test.
        for (JBThumbnailCategoryButton categoryButtonSearch : this.categoryButtonList) {
            if (categoryButtonSearch == categoryButton) {
                return categoryButtonSearch;
            }
        }

        return null;
    }

    /*
        아이템 버튼 획득
     */

    public JBThumbnailItemButton getItemButton(JBThumbnailItemButton itemButton) {
        // Searches every category's items by identity. It returns the first match, or null.
        for (JBThumbnailCategoryButton categoryButton : this.categoryButtonList) {
            for (JBThumbnailItemButton itemButtonSearch : categoryButton.itemButtonList) {
                if (itemButtonSearch == itemButton) {
                    return itemButtonSearch;
                }
            }
        }

        return null;
    }

    /*
        카테고리 - 초기화
     */

    public void initializeCategoryButton(JBThumbnailCategoryButton categoryButton) {
        // The guard means onInitializeCategoryListener fires at most once for each button.
        if (!categoryButton.initialized) {
            categoryButton.initialized = true;
            if (this.thumbnailBarListener != null) {
                this.thumbnailBarListener.onInitializeCategoryListener(this, categoryButton);
            }
        }
    }

    /*
        아이템 - 클릭
     */

    public void itemButton(JBThumbnailItemButton itemButton) {
        // A first tap on an item selects it and fires onItemClickListener. A tap on the already
        // selected item fires onMoreItemClickListener instead. Neither path scrolls or changes the
        // category.
        if (this.selectedItemButton != itemButton) {
            if (this.selectedItemButton != null) {
                this.selectedItemButton.setSelected(false);
            }
            this.selectedItemButton = itemButton;
            this.selectedItemButton.setSelected(true);
            if (this.thumbnailBarListener != null) {
                this.thumbnailBarListener.onItemClickListener(this, itemButton);
            }
        } else if (this.thumbnailBarListener != null) {
            this.thumbnailBarListener.onMoreItemClickListener(this, itemButton);
        }
    }

    /*
        해제
     */

    public void release() {
        // Only the list is cleared. The views remain children of contentView.
        if (!this.release) {
            this.release = true;
            this.categoryButtonList.clear();
        }
    }

    /*
        카테고리 - 선택 초기화
     */

    class EmptyResetRunnable implements Runnable {
        /**
         * Does nothing. It fills the reset step so this path runs the same sequence as the others.
         */
        public void run() {
        }
    }

    /**
     * Collapses the expanded category without expanding another, then scrolls scrollCategoryButton
     * toward the centre. A null scrollCategoryButton keeps the current scroll offset, clamped.
     */
    public void resetSelectedCategoryWithScrollCategoryButton(final JBThumbnailCategoryButton scrollCategoryButton, boolean animated, final Runnable completion) {
        /*
            기존 선택 카테고리
         */

        final JBThumbnailCategoryButton oldSelectedCategoryButton = this.selectedCategoryButton;

        /*
            선택(현재) 카테고리
         */

        this.selectedCategoryButton = null;

        /*
            컨텐츠 영역 너비 (현재)
         */

        int oldContentViewWidth = this.contentView.getWidth();

        /*
            컨텐츠 영역 너비 (타겟)
         */

        int newContentViewWidth;
        // The expanded items' width, with margins, is removed from the current width. For example,
        // 500 minus 300 gives 200. With nothing expanded the width stays as it is.
        if (oldSelectedCategoryButton != null) {
            newContentViewWidth = (int) (oldContentViewWidth - oldSelectedCategoryButton.getItemButtonsWidthWithMargin(this.scrollInnerMarginWidth));
        } else {
            newContentViewWidth = oldContentViewWidth;
        }
        final int finalNewContentViewWidth = newContentViewWidth;

        /*
            스크롤 이동 중 초기 세팅 블록
         */

        final Runnable resetRunnable = new EmptyResetRunnable();

        /*
            스크롤 이동 블록
         */

        final Runnable doAnimationBlock = new Runnable() {
            public void run() {

                if (oldSelectedCategoryButton != null) {
                    oldSelectedCategoryButton.setSelected(false);
                }

                // Repacks every category from x = 0 with the inner margin after each one. For
                // example, widths 60 and 80 with margin 8 give x = 0 and x = 68.
                int contentViewWidth = 0;

                for (JBThumbnailCategoryButton categoryButton : categoryButtonList) {

                    // Set CategoryButton Position And Size

                    Rect categoryRect = new Rect(contentViewWidth, 0, contentViewWidth + categoryButton.getWidth(), categoryButton.getHeight());

                    categoryButton.setX(categoryRect.left);
                    categoryButton.setY(categoryRect.top);
                    // The layout params receive the button's current size, so only the position
                    // changes here.
                    categoryButton.getLayoutParams().width = categoryRect.width();
                    categoryButton.getLayoutParams().height = categoryRect.height();
                    contentViewWidth += categoryButton.getWidth();
                    contentViewWidth += scrollInnerMarginWidth;

                    // if Category Is Shrink (oldSelectedCategoryButton) Then Relocate ItemButtons
                    if (categoryButton == oldSelectedCategoryButton) {
                        // Each old item is moved so its right edge meets the category's right
                        // edge. For example, a category right edge of 60 and a 50-wide item give x
                        // = 10.
                        int itemButtonOriginX = categoryRect.right;
                        for (JBThumbnailItemButton itemButton : categoryButton.itemButtonList) {

                            /*
                                 기존 아이템 위치 : categoryButton 오른편
                             */

                            // Old Relocate ItemButton
                            Rect oldItemButtonRect = new Rect();
                            // getHitRect reports the view's frame in contentView's
                            // coordinates, where setX and setY place it.
                            itemButton.getHitRect(oldItemButtonRect);

                            int newItemButtonX = itemButtonOriginX - itemButton.getWidth();
                            // The new top is the centre y of the old frame. For example, a top of
                            // 0 and a height of 40 give y = 20.
                            int newItemButtonY = oldItemButtonRect.centerY();
                            Rect newItemButtonRect = new Rect(newItemButtonX, newItemButtonY, newItemButtonX + oldItemButtonRect.width(), newItemButtonY + oldItemButtonRect.height());

                            // The item is hidden while it collapses behind the category, and
                            // didAnimationBlock restores the alpha after detaching it.
                            itemButton.setAlpha(0.0f);

                            itemButton.setX(newItemButtonRect.left);
                            itemButton.setY(newItemButtonRect.top);

                            itemButton.getLayoutParams().width = newItemButtonRect.width();
                            itemButton.getLayoutParams().height = newItemButtonRect.height();

                        }
                    }
                }

                /*
                    스크롤 영역 너비
                 */

                int newTotalScrollViewWidth = (int) (finalNewContentViewWidth + scrollOuterMarginWidth * 2);

                /*
                    스크롤 너비가 스크롤 뷰컨즈에서 더 큰 경우 (스크롤이 가능한 경우)
                 */

                if (newTotalScrollViewWidth > scrollView.getWidth()) {

                    // The current offset is kept unless a category is given to centre.
                    int scrollX = scrollView.getScrollX();

                    if (scrollCategoryButton != null) {
                        // Centers the category in the viewport. For example, x 470, button 60,
                        // viewport 360 and outer margin 20 give 470 + 30 - 180 + 20 = 340. The
                        // halving is integer division.
                        scrollX = (int) (scrollCategoryButton.getX() + scrollCategoryButton.getWidth() / 2 - scrollView.getWidth() / 2 + scrollOuterMarginWidth);
                    }

                    // Clamps to the range from 0 to the total minus the viewport. For example, a
                    // total of 600 and a viewport of 360 allow at most 240, so 340 becomes 240.
                    if (scrollX > newTotalScrollViewWidth - scrollView.getWidth()) {
                        scrollX = newTotalScrollViewWidth - scrollView.getWidth();
                    } else if (scrollX < 0) {
                        scrollX = 0;
                    }

                    scrollView.scrollTo(scrollX, scrollView.getScrollY());
                }

                // Stores the target width after positions and scroll are set, and recentres the
                // content if it no longer overflows.
                setContentViewWidth(finalNewContentViewWidth);
            }
        };

        /*
            스크롤 이동 마무리 블록
         */

        final Runnable didAnimationBlock = new Runnable() {
            public void run() {
                // With nothing expanded before, there are no items to detach.
                if (oldSelectedCategoryButton == null) {
                    return;
                }

                // Each item of the collapsed category is shown again and removed from its parent.
                // Android's addView refuses a child that already has a parent, so a later
                // expansion can add these items again.
                for (JBThumbnailItemButton itemButton : oldSelectedCategoryButton.itemButtonList) {
                    itemButton.setAlpha(1.0f);
                    if (itemButton.getParent() != null && itemButton.getParent() instanceof ViewGroup) {
                        ((ViewGroup) itemButton.getParent()).removeView(itemButton);
                    }
                }

            }
        };

        // The reset step always runs first and synchronously, whatever the value of animated.
        resetRunnable.run();

        /*
            애니메이션 시간이 주어진 경우
         */

        if (animated) {
            // The layout block runs inside the animator callback. The item detachment and then the
            // completion run in the end runnable, so completion sees the finished state.
            JBAnimator.animateView(this, 0.3f, new JBAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View view, List<PropertyValuesHolder> valuesHolders) {
                    doAnimationBlock.run();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    didAnimationBlock.run();
                    if (completion != null) {
                        completion.run();
                    }
                }
            });
        }

        /*
            애니메이션 지속 시간이 없는 경우
         */

        else {
            // Without animation the same three steps run synchronously, in the same order.
            doAnimationBlock.run();
            didAnimationBlock.run();

            if (completion != null) {
                completion.run();
            }
        }
    }

    /*
        카테고리 선택 및 이동 - 카테고리 기준 / 애니메이션 옵션
     */

    public boolean scrollToCategory(JBThumbnailCategoryButton targetCategoryButton, boolean animated, Runnable completion) {

        // Searches by identity. If the button is found, the expanded category is collapsed and the
        // view scrolls to the found button, but that button is not selected. Returns false with no
        // completion when the button is absent.
        JBThumbnailCategoryButton scrollCategoryButton = null;

        /*
            카테고리 기준
         */

        for (JBThumbnailCategoryButton categoryButton : this.categoryButtonList) {
            if (categoryButton == targetCategoryButton) {
                scrollCategoryButton = categoryButton;
            }
        }

        /*
            카테고리 선택
         */

        if (scrollCategoryButton != null) {
            this.resetSelectedCategoryWithScrollCategoryButton(scrollCategoryButton, animated, completion);

            return true;
        }

        return false;
    }

    /*
        아이템 선택 및 이동 - 아이템 기준 / 애니메이션 옵션 / 완료 핸들링
     */

    public boolean scrollToItem(JBThumbnailItemButton targetItemButton, boolean animated, Runnable completion) {

        // The owning category is recorded with the item so that the selection call can expand the
        // right category.
        JBThumbnailCategoryButton scrollCategoryButton = null;
        JBThumbnailItemButton scrollItemButton = null;

        /*
            카테고리 & 아이템 기준
         */

        for (JBThumbnailCategoryButton categoryButton : this.categoryButtonList) {
            for (JBThumbnailItemButton itemButton : categoryButton.itemButtonList) {
                if (itemButton == targetItemButton) {
                    scrollCategoryButton = categoryButton;
                    scrollItemButton = itemButton;
                }
            }

            if (scrollItemButton != null) {
                // Stops at the first category that holds the item.
                break;
            }
        }

        /*
            카테고리 & 아이템 선택
         */

        if (scrollItemButton != null) {
            // Expands the owning category if needed and selects the item. The completion passes
            // through.
            this.setSelectedCategoryWithCategoryButton(scrollCategoryButton, scrollItemButton, animated, completion);

            return true;
        }

        return false;
    }

    /*
        컨텐츠 영역 조정
     */

    public void setContentViewWidth(int contentViewWidth) {
        // In the overflow case the content starts at the outer margin and its width gains one
        // outer margin at the end. Otherwise it is centred. For example, with a viewport of 360
        // and an outer margin of 20, a width of 200 gives 240, which does not exceed 360, so x =
        // 80 and the width stays 200. A width of 400 gives 440, so x = 20 and the width becomes
        // 420.
        this.contentViewWidth = contentViewWidth;
        Rect oldContentViewRect = new Rect();
        this.contentView.getHitRect(oldContentViewRect);

        Rect newContentViewRect;

        if (contentViewWidth + (this.scrollOuterMarginWidth * 2) > this.scrollView.getWidth()) {
            int newContentViewX = (int) this.scrollOuterMarginWidth;
            int newContentViewY = oldContentViewRect.centerY();
            newContentViewRect = new Rect(newContentViewX, newContentViewY, newContentViewX + contentViewWidth + (int) this.scrollOuterMarginWidth, newContentViewY + oldContentViewRect.height());
        } else {
            int newContentViewX = (this.scrollView.getWidth() - contentViewWidth) / 2;
            int newContentViewY = oldContentViewRect.centerY();
            newContentViewRect = new Rect(newContentViewX, newContentViewY, newContentViewX + contentViewWidth, newContentViewY + oldContentViewRect.height());
        }

        // x comes from the new rect. y is set back to the rect that was just read.
        this.contentView.setX(newContentViewRect.left);
        this.contentView.setY(oldContentViewRect.top);
        this.contentView.getLayoutParams().width = newContentViewRect.width();
        this.contentView.getLayoutParams().height = newContentViewRect.height();
    }

    /*
        선택 카테고리 버튼 변경
     */

    public void setSelectedCategoryButton(JBThumbnailCategoryButton categoryButton) {
        // Only the selected flags change here. There is no relayout and no scrolling.
        if (this.selectedCategoryButton != categoryButton) {
            if (this.selectedCategoryButton != null) {
                this.selectedCategoryButton.setSelected(false);
            }
            this.selectedCategoryButton = categoryButton;
            this.selectedCategoryButton.setSelected(true);
        }
    }

    /*
        카테고리 & 아이템 선택 및 이동
        (카테고리가 아이템버튼을 가지고 있을 경우, 아이템 카테고리를 펼침)
     */

    public void setSelectedCategoryWithCategoryButton(JBThumbnailCategoryButton categoryButton, final JBThumbnailItemButton itemButton, boolean animated, final Runnable completion) {

        // Returns early in three cases. If an item is given and its category is already expanded,
        // only the item is selected, or the completion runs at once when the item is already
        // selected. If the item is not in this category, or the category is null, the method
        // returns and the completion does not run.
        if (itemButton != null && categoryButton == this.selectedCategoryButton) {
            if (itemButton != this.selectedItemButton) {
                this.setselecteditemWithItemButton(itemButton, animated, completion);
            } else if (completion != null) {
                completion.run();
            }
            return;
        }
        else if (itemButton != null && categoryButton.itemButtonList.indexOf(itemButton) == -1) {
            return;
        }
        else if (categoryButton == null) {
            return;
        }

        /*
            기존 선택 카테고리
         */

        final JBThumbnailCategoryButton oldSelectedCategoryButton = this.selectedCategoryButton;

        /*
            선택(현재) 카테고리
         */

        this.selectedCategoryButton = categoryButton == this.selectedCategoryButton ? null : categoryButton;

        /*
            기존 선택 아이템
         */

        final JBThumbnailItemButton oldSelectedItemButton = this.selectedItemButton;

        /*
            선택(현재) 아이템
         */

        if (itemButton != null && this.selectedItemButton != itemButton) {
            // The item is stored before the layout runs, because layoutRunnable reads
            // selectedItemButton.
            this.selectedItemButton = itemButton;
        }

        /*
            컨텐츠 영역 너비 (현재)
         */

        int oldContentViewWidth = this.contentView.getWidth();

        /*
            컨텐츠 영역 너비 (타겟)
         */

        int newContentViewWidth;
        // If a category was already expanded, its items' width with margins is removed. If a
        // category is newly selected, its items' width with margins is added.
        if (oldSelectedCategoryButton != null) {
            newContentViewWidth = (int) (oldContentViewWidth - oldSelectedCategoryButton.getItemButtonsWidthWithMargin(this.scrollInnerMarginWidth));
        } else {
            newContentViewWidth = oldContentViewWidth;
        }
        // selectedCategoryButton is null when the caller passed the already expanded category, so
        // only the removal applies. For example, 500 minus 300 for the old items plus 120 for the
        // new ones gives 320.
        if (this.selectedCategoryButton != null) {
            newContentViewWidth = (int) (newContentViewWidth + this.selectedCategoryButton.getItemButtonsWidthWithMargin(this.scrollInnerMarginWidth));
        }
        final int finalNewContentViewWidth = newContentViewWidth;

        /*
            스크롤 이동 중 초기 세팅 블록
         */

        final Runnable resetRunnable = new ItemButtonRelocationRunnable();

        /*
            스크롤 이동 블록
         */

        final Runnable layoutRunnable = new Runnable() {
            public void run() {
                /*
                    선택 카테고리 변경
                 */

                if (oldSelectedCategoryButton != null) {
                    oldSelectedCategoryButton.setSelected(false);
                }

                // The flags are set inside the layout step, so during animation they change
                // together with the moves.
                if (selectedCategoryButton != null) {
                    selectedCategoryButton.setSelected(true);
                }

                // Item flags change only when an item was requested, so a plain category toggle
                // keeps the current item's flag.
                if (itemButton != null) {
                    if (oldSelectedItemButton != null) {
                        oldSelectedItemButton.setSelected(false);
                    }

                    if (selectedItemButton != null) {
                        selectedItemButton.setSelected(true);
                    }
                }

                // The running x counts category widths and, for the newly expanded category, its
                // items. The category buttons themselves are not moved here.
                int contentViewWidth = 0;

                for (JBThumbnailCategoryButton categoryButton : categoryButtonList) {

                    // Set CategoryButton Position And Size

                    Rect categoryRect = new Rect(contentViewWidth, 0, contentViewWidth + categoryButton.getWidth(), categoryButton.getHeight());

                    contentViewWidth += categoryButton.getWidth();
                    contentViewWidth += scrollInnerMarginWidth;

                    /*
                        아이템 위치 : categoryButton 오른편
                     */

                    if (categoryButton == oldSelectedCategoryButton) {
                        // The old expanded items are tucked so that their right edges meet the
                        // category's right edge, hidden with alpha 0, and detached in
                        // finishRunnable.
                        int itemButtonOriginX = categoryRect.right;

                        for (JBThumbnailItemButton itemButton : categoryButton.itemButtonList) {
                            itemButton.setAlpha(0.0f);

                            // New Relocate ItemButton
                            Rect oldItemButtonRect = new Rect();
                            itemButton.getHitRect(oldItemButtonRect);

                            int itemButtonOriginY = oldItemButtonRect.centerY();

                            itemButton.setX(itemButtonOriginX - itemButton.getWidth());
                            itemButton.setY(itemButtonOriginY);

                            itemButton.getLayoutParams().width = oldItemButtonRect.width();
                            itemButton.getLayoutParams().height = oldItemButtonRect.height();
                        }
                    }

                    /*
                        아이템 위치 : categoryButton 오른편
                     */

                    else if (categoryButton == selectedCategoryButton) {
                        // The new items follow the category at the running x, which already
                        // includes the margin after the category. For example, a 60-wide category
                        // with margin 8 puts the first item at 68, and a 50-wide item puts the
                        // next at 126.
                        for (JBThumbnailItemButton itemButton : categoryButton.itemButtonList) {
                            itemButton.setAlpha(1.0f);

                            // New Relocate ItemButton
                            Rect oldItemButtonRect = new Rect();
                            itemButton.getHitRect(oldItemButtonRect);

                            int itemButtonOriginY = oldItemButtonRect.centerY();

                            itemButton.setX(contentViewWidth);
                            itemButton.setY(itemButtonOriginY);

                            itemButton.getLayoutParams().width = oldItemButtonRect.width();
                            itemButton.getLayoutParams().height = oldItemButtonRect.height();

                            contentViewWidth += itemButton.getWidth();
                            contentViewWidth += scrollInnerMarginWidth;
                        }
                    }
                }

                /*
                    스크롤 영역 너비
                 */

                int newTotalScrollViewWidth = (int) (finalNewContentViewWidth + scrollOuterMarginWidth * 2);

                /*
                    스크롤 너비가 스크롤 뷰컨즈에서 더 큰 경우 (스크롤이 가능한 경우)
                 */

                if (newTotalScrollViewWidth > scrollView.getWidth()) {

                    int scrollX = scrollView.getScrollX();

                    // An item is centred in the viewport if one was given. Otherwise the selected
                    // category's centre is used. With neither, the offset stays as it is.
                    if (itemButton != null) {
                        scrollX = (int) (itemButton.getX() + itemButton.getWidth() / 2 - scrollView.getWidth() / 2 + scrollOuterMarginWidth);
                    } else {
                        if (selectedCategoryButton != null) {
                            Rect categoryButtonRect = new Rect();
                            selectedCategoryButton.getHitRect(categoryButtonRect);
                            // For example, a category centre of 130, an inner margin of 8 and an
                            // outer margin of 20 give 142.
                            scrollX = (int) (categoryButtonRect.centerX() - scrollInnerMarginWidth + scrollOuterMarginWidth);
                        }
                    }

                    // The same clamp as the collapse path: from 0 to the total width minus the
                    // viewport.
                    if (scrollX > newTotalScrollViewWidth - scrollView.getWidth()) {
                        scrollX = newTotalScrollViewWidth - scrollView.getWidth();
                    } else if (scrollX < 0) {
                        scrollX = 0;
                    }

                    scrollView.scrollTo(scrollX, scrollView.getScrollY());
                }

                setContentViewWidth(finalNewContentViewWidth);
            }
        };

        /*
            스크롤 이동 마무리 블록
         */

        final Runnable finishRunnable = new Runnable() {
            public void run() {
                if (oldSelectedCategoryButton == null) {
                    return;
                }

                // Detaches the collapsed category's items so that ItemButtonRelocationRunnable can
                // add them again later.
                for (JBThumbnailItemButton itemButton : oldSelectedCategoryButton.itemButtonList) {
                    itemButton.setAlpha(1.0f);
                    if (itemButton.getParent() != null && itemButton.getParent() instanceof ViewGroup) {
                        ((ViewGroup) itemButton.getParent()).removeView(itemButton);
                    }
                }
            }
        };

        // Adds the new category's items hidden at its right edge before the layout runs, so the
        // layout moves them out from there.
        resetRunnable.run();

        /*
            애니메이션 지속 시간이 없는 경우
         */

        if (!animated) {
            // resetRunnable above runs whatever the value of animated is. The layout, finish and
            // completion calls run here or at the end of the animation below.
            layoutRunnable.run();
            finishRunnable.run();

            if (completion != null) {
                completion.run();
            }
        } else {
            // Layout, finish and completion run through the shared 0.3 s animation helper.
            animateLayout(layoutRunnable, finishRunnable, completion);
        }
    }

    /*
        선택 아이템 버튼 변경
     */

    public void setSelectedItemButton(JBThumbnailItemButton itemButton) {
        // Changes only the selected flags. There is no scrolling and no listener call.
        if (this.selectedItemButton != itemButton) {
            if (this.selectedItemButton != null) {
                this.selectedItemButton.setSelected(false);
            }
            this.selectedItemButton = itemButton;
            this.selectedItemButton.setSelected(true);
        }
    }

    /*
        아이템 선택 및 이동 (애니메이션 옵션)
     */

    class EmptySelectItemRunnable implements Runnable {
        public void run() {
        }
    }

    /**
     * Selects an item inside the already expanded category and scrolls to it. The content width
     * stays the same. A null item or the current item returns with no completion.
     */
    public void setselecteditemWithItemButton(final JBThumbnailItemButton itemButton, boolean animated, final Runnable completion) {

        if (itemButton == null || this.selectedItemButton == itemButton) {
            return;
        }

        /*
            기존 선택 아이템
         */

        final JBThumbnailItemButton oldSelectedItemButton = this.selectedItemButton;

        /*
            선택(현재) 아이템
         */

        if (this.selectedCategoryButton != itemButton) {
            this.selectedItemButton = itemButton;
        }

        /*
            스크롤 이동 중 초기 세팅 블록
         */

        final Runnable resetRunnable = new EmptySelectItemRunnable();

        /*
            스크롤 이동 블록
         */

        final Runnable layoutRunnable = new Runnable() {
            public void run() {
                /*
                    선택 아이템 변경
                 */

                if (selectedItemButton != null) {
                    selectedItemButton.setSelected(true);
                }

                if (oldSelectedItemButton != null) {
                    oldSelectedItemButton.setSelected(false);
                }

                // Compares the content view's laid-out width alone, without the outer margins, so
                // the clamp below uses the content width minus the viewport.
                if (contentView.getWidth() > scrollView.getWidth()) {

                    // For example, x 300, width 50 and viewport 360 with margin 20 give 300 + 25 −
                    // 180 + 20 = 165. The halving is integer division.
                    int scrollX = (int) (itemButton.getX() + itemButton.getWidth() / 2 - scrollView.getWidth() / 2 + scrollOuterMarginWidth);

                    if (scrollX > contentView.getWidth() - scrollView.getWidth()) {
                        scrollX = contentView.getWidth() - scrollView.getWidth();
                    } else if (scrollX < 0) {
                        scrollX = 0;
                    }

                    scrollView.scrollTo(scrollX, scrollView.getScrollY());
                }
            }
        };

        /*
            스크롤 이동 마무리 블록
         */

        final Runnable finishRunnable = new Runnable() {
            // Has nothing to clean up, because no views are added or removed on this path.
            public void run() {
            }
        };

        resetRunnable.run();

        /*
            애니메이션 지속 시간이 없는 경우
         */

        if (!animated) {
            layoutRunnable.run();
            finishRunnable.run();

            if (completion != null) {
                completion.run();
            }
        } else {
            animateLayout(layoutRunnable, finishRunnable, completion);
        }
    }

    // Runs the layout over a 0.3 s animation, then the finish and the completion.
    private void animateLayout(final Runnable layoutRunnable, final Runnable finishRunnable, final Runnable completion) {
        JBAnimator.animateView(this, 0.3f, new JBAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> valuesHolders) {
                // Completion runs only from the end runnable, after finishRunnable, and never from
                // this callback.
                layoutRunnable.run();
            }
        }, new Runnable() {
            @Override
            public void run() {
                finishRunnable.run();
                if (completion != null) {
                    completion.run();
                }
            }
        });
    }

    /*
        선택 카테고리의 아이템 버튼을 카테고리 버튼 오른편에 숨긴 채로 추가
     */

    class ItemButtonRelocationRunnable implements Runnable {
        /**
         * For each item of the selected category, the item is placed with its right edge at the
         * category's right edge, hidden, and inserted into contentView at the category's child
         * index. With Android's default drawing order it is therefore drawn beneath the category.
         * Each item must have no parent at this point.
         */
        public void run() {
            // When the selection is a collapse, selectedCategoryButton is null and there is
            // nothing to add.
            if (selectedCategoryButton == null) {
                return;
            }

            for (JBThumbnailItemButton itemButton : selectedCategoryButton.itemButtonList) {

                // New Relocate ItemButton
                Rect newCategoryButtonRect = new Rect();
                // The category frame is read inside the loop, and every pass yields the same right
                // edge.
                selectedCategoryButton.getHitRect(newCategoryButtonRect);
                int itemButtonOriginX = newCategoryButtonRect.right;

                Rect oldItemButtonRect = new Rect();
                itemButton.getHitRect(oldItemButtonRect);

                int newItemButtonX = itemButtonOriginX - itemButton.getWidth();
                int newItemButtonY = oldItemButtonRect.centerY();
                Rect newItemButtonRect = new Rect(newItemButtonX, newItemButtonY, newItemButtonX + oldItemButtonRect.width(), newItemButtonY + oldItemButtonRect.height());

                itemButton.setX(newItemButtonRect.left);
                itemButton.setY(newItemButtonRect.top);

                itemButton.getLayoutParams().width = newItemButtonRect.width();
                itemButton.getLayoutParams().height = newItemButtonRect.height();
                itemButton.setAlpha(0.0f);

                contentView.addView(itemButton, contentView.indexOfChild(selectedCategoryButton));
            }
        }
    }
}
