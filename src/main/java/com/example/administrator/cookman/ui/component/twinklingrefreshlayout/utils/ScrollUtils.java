/*
 * Static helpers that tell a pull-to-refresh layout whether its content view can still scroll or
 * rests at its top or bottom edge, plus one that scrolls it by a pixel offset. On
 * ICE_CREAM_SANDWICH and later the generic checks defer to ViewCompat.canScrollVertically; on
 * older releases they also inspect AbsListView children or scrollY. The RecyclerView checks branch
 * on the layout manager type. For linear layouts, the top check subtracts margin, padding and the
 * item decoration inset (read by reflection) from the first child's top. smoothScrollViewBy picks
 * the scroll call that matches the view type.
 */
package com.example.administrator.cookman.ui.component.twinklingrefreshlayout.utils;

import android.graphics.Rect;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ScrollView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ScrollUtils {

    /**
     * 滑动查看是否滑动到顶部
     */
    public static boolean canScrollUp(View scrollableView) {
        boolean canScrollUp = false;
        if (scrollableView != null) {
            // On older platforms an AbsListView is judged from its first child's position instead
            // of canScrollVertically alone.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                if (scrollableView instanceof AbsListView) {
                    final AbsListView absListView = (AbsListView) scrollableView;
                    // Scrollable upward if an earlier item is off screen or the first child's top
                    // sits above the top padding; for example, top 4 with padding 10 gives true.
                    canScrollUp = absListView.getChildCount() > 0
                            && (absListView.getFirstVisiblePosition() > 0
                            || absListView.getChildAt(0)
                            .getTop() < absListView.getPaddingTop());
                } else {
                    canScrollUp = ViewCompat.canScrollVertically(
                            scrollableView, -1) || scrollableView.getScrollY() > 0;
                }
            } else {
                // Direction -1 asks about scrolling toward the top.
                canScrollUp = ViewCompat.canScrollVertically(scrollableView,
                        -1);
            }
        }
        return canScrollUp;
    }

    /**
     * 滑动查看是否滑动到底部
     */
    public static boolean canScrollDown(View scrollableView) {
        boolean canScrollDown = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (scrollableView instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) scrollableView;
                canScrollDown = absListView.getChildCount() > 0
                        && (absListView.getLastVisiblePosition() < absListView
                        .getChildCount() - 1 || absListView
                        .getChildAt(
                                absListView.getChildCount() - 1)
                        .getBottom() > absListView
                        .getPaddingBottom());
            } else {
                canScrollDown = ViewCompat.canScrollVertically(scrollableView,
                        1) || scrollableView.getScrollY() < 0;
            }
        } else {
            // Direction 1 asks about scrolling toward the bottom.
            canScrollDown = ViewCompat.canScrollVertically(scrollableView, 1);
        }
        return canScrollDown;
    }

    /**
     * 判断AbsListView是否滑动到顶部
     */
    public static boolean isAbsListViewAtTop(AbsListView absListView) {
        boolean isAtTop = false;

        if (absListView != null) {
            int mScrollY = 0;
            if (absListView.getChildCount() > 0) {
                View firstView = absListView.getChildAt(0);
                // mScrollY 0 means the first child's top sits exactly at the top padding. An empty
                // list keeps 0 and counts as at the top when the first visible position is 0.
                mScrollY = firstView.getTop() - absListView.getPaddingTop();
            }

            if ((absListView.getFirstVisiblePosition() == 0)
                    && (mScrollY == 0)) {
                isAtTop = true;
            }
        }
        return isAtTop;
    }

    /**
     * 判断RecyclerView是否滑动到顶部
     */
    public static boolean isRecyclerViewAtTop(RecyclerView recyclerView) {
        boolean isAtTop = false;
        if (recyclerView != null) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // No layout manager or no items counts as being at the top.
            if (layoutManager == null || layoutManager.getItemCount() == 0) {
                isAtTop = true;
            } else if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = ((LinearLayoutManager) layoutManager);
                int mScrollY = 0;
                if (recyclerView.getChildCount() > 0) {
                    View firstVisibleItem = recyclerView.getChildAt(0);
                    // A first child shorter than the RecyclerView is judged by its offset. A child
                    // at least as tall may be partly scrolled, so that case falls back to
                    // canScrollVertically and returns at once.
                    if (firstVisibleItem == null || firstVisibleItem.getMeasuredHeight() < recyclerView.getMeasuredHeight()) {
                        View firstView = recyclerView.getChildAt(0);
                        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) firstView.getLayoutParams();
                        // Example: top 30, margin 10, decoration inset 20 and padding 0 give 0, so
                        // the list counts as at its top.
                        mScrollY = firstView.getTop() - layoutParams.topMargin - getDecorInsetsTop(layoutParams) - recyclerView.getPaddingTop();
                    } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        isAtTop = !ViewCompat.canScrollVertically(recyclerView, -1) && recyclerView.getScrollY() <= 0;
                        return isAtTop;
                    } else {
                        isAtTop = !ViewCompat.canScrollVertically(recyclerView, -1);
                        return isAtTop;
                    }
                }
                // < 1 accepts position 0 and also -1, which findFirstCompletelyVisibleItemPosition
                // returns when no item is fully visible.
                if ((linearLayoutManager.findFirstCompletelyVisibleItemPosition() < 1) && (mScrollY == 0)) {
                    isAtTop = true;
                }
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager staggeredGridLayoutManager = ((StaggeredGridLayoutManager) layoutManager);
                int[] firstIndecices = staggeredGridLayoutManager
                        .findFirstCompletelyVisibleItemPositions(null);
                // Only the first span's first fully visible position is checked.
                if (firstIndecices[0] < 1) {
                    isAtTop = true;
                }
            }
        }
        return isAtTop;
    }

    /**
     * Reads the private mDecorInsets field of RecyclerView.LayoutParams by reflection to get the
     * top inset added by item decorations; any failure is printed and yields 0.
     */
    private static int getDecorInsetsTop(RecyclerView.LayoutParams layoutParams) {
        int decorInsetsTop = 0;
        try {
            Field mDecorInsetField = RecyclerView.LayoutParams.class.getDeclaredField("mDecorInsets");
            mDecorInsetField.setAccessible(true);
            Rect rect = (Rect) mDecorInsetField.get(layoutParams);
            decorInsetsTop = rect.top;

            } catch (Exception e) {
                 e.printStackTrace();
            }
         return decorInsetsTop;
    }

    /**
     * 用于判断AbsListView如果显示的是最后一条的时候是底部的条目位置低于view
     * 可用于底部布局的显示
     * @return true：显示的最后一条并且底部的条目位置低于或等于view
     * false：不是显示的最后一条，或者是最后有一条但是底部的条目位置高于view
     */
    public static boolean isAbsListViewAtBottom(AbsListView absListView) {
        // Without an adapter or without children the answer is false.
        if (absListView != null && absListView.getAdapter() != null) {
            if (absListView.getChildCount() > 0
                    && (absListView.getLastVisiblePosition() == absListView
                    .getAdapter().getCount() - 1)) {
                // At the bottom only if the last adapter item is visible and its bottom lies
                // within the measured height; for example, bottom 800 in an 800-pixel-tall list
                // gives true.
                return (absListView.getChildAt(
                        absListView.getChildCount() - 1).getBottom() <= absListView
                        .getMeasuredHeight());
            }
        }
        return false;
    }

    /**
     * 用于判断RecyclerView如果显示的是最后一条的时候是底部的条目位置低于view
     * 可用于底部布局的显示
     */
    public static boolean isRecyclerViewAtBottom(RecyclerView recyclerView) {
        boolean isAtBottom = false;
        if (recyclerView != null) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // Unlike the top check, an empty or unmanaged list does not count as at the bottom.
            if (layoutManager == null || layoutManager.getItemCount() == 0) {
                isAtBottom = false;
            } else if (layoutManager instanceof LinearLayoutManager) {
                View lastVisibleItem = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
                // Same split as the top check: a last child shorter than the view is judged by
                // item position, a taller one by canScrollVertically.
                if (lastVisibleItem == null || lastVisibleItem.getMeasuredHeight() < recyclerView.getMeasuredHeight()) {
                    LinearLayoutManager linearLayoutManager = ((LinearLayoutManager) layoutManager);
                    isAtBottom = linearLayoutManager.findLastCompletelyVisibleItemPosition() == linearLayoutManager.getItemCount() - 1;
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    isAtBottom = !ViewCompat.canScrollVertically(recyclerView, 1) && recyclerView.getScrollY() >= 0;
                } else {
                    isAtBottom = !ViewCompat.canScrollVertically(recyclerView, 1);
                }
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager staggeredGridLayoutManager = ((StaggeredGridLayoutManager) layoutManager);
                int[] lastVisibleItemPositions = staggeredGridLayoutManager.findLastCompletelyVisibleItemPositions(null);
                int lastIndecices = staggeredGridLayoutManager.getItemCount() - 1;
                // True if any span's last fully visible position is the final item.
                for (int lastVisibleItemPosition : lastVisibleItemPositions) {
                    if (lastVisibleItemPosition == lastIndecices) {
                        isAtBottom = true;
                        break;
                    }
                }
            }
        }
        return isAtBottom;
    }

    /**
     * 滑动布局
     */
    public static void smoothScrollViewBy(View view, int dy) {
        // RecyclerView and ScrollView take (dx, dy); AbsListView takes a distance and a 150 ms
        // duration.
        if (view instanceof RecyclerView) {
            ((RecyclerView) view).smoothScrollBy(0, dy);
        } else if (view instanceof ScrollView) {
            ((ScrollView) view).smoothScrollBy(0, dy);
        } else if (view instanceof AbsListView) {
            ((AbsListView) view).smoothScrollBy(dy, 150);
        } else {
            // Other views try a smoothScrollBy(Integer, Integer) declared on their own class, by
            // reflection; any failure, including no such method, falls back to an instant
            // scrollBy.
            try {
                Method method = view.getClass().getDeclaredMethod("smoothScrollBy", new Class[]{Integer.class, Integer.class});
                method.invoke(view, new Object[]{Integer.valueOf(0), Integer.valueOf(dy)});
            } catch (Exception e) {
                view.scrollBy(0, dy);
            }
        }

    }
}
