/*
 * Replacement written for this project. It stands in for the HorizontalCalendar library's
 * HorizontalCalendarView (devs.mulham.horizontalcalendar) and is not that library's code. It is a
 * horizontal RecyclerView; HorizontalCalendar.Builder.build() fills it with one cell per day.
 */
package devs.mulham.horizontalcalendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class HorizontalCalendarView extends RecyclerView {

    private int mDatesNumberOnScreen = 5;

    public HorizontalCalendarView(Context context) {
        super(context);
        init(context);
    }

    public HorizontalCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HorizontalCalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setLayoutManager(new CellLayoutManager(context));
        setItemAnimator(null);
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    void setDatesNumberOnScreen(int datesNumberOnScreen) {
        mDatesNumberOnScreen = Math.max(1, datesNumberOnScreen);
        requestLayout();
    }

    /** Scrolls so that the given position is shown near the middle of the strip. */
    void showPosition(int position) {
        int first = Math.max(0, position - mDatesNumberOnScreen / 2);
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(first, 0);
        } else {
            scrollToPosition(position);
        }
    }

    /** Gives every cell the width of the strip divided by the number of dates on screen. */
    private class CellLayoutManager extends LinearLayoutManager {

        CellLayoutManager(Context context) {
            super(context, HORIZONTAL, false);
        }

        @Override
        public void measureChildWithMargins(View child, int widthUsed, int heightUsed) {
            int available = getWidth() - getPaddingLeft() - getPaddingRight();
            if (available <= 0) {
                available = getResources().getDisplayMetrics().widthPixels;
            }
            ViewGroup.LayoutParams params = child.getLayoutParams();
            int margins = 0;
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
                margins = marginParams.leftMargin + marginParams.rightMargin;
            }
            params.width = Math.max(1, available / mDatesNumberOnScreen - margins);
            super.measureChildWithMargins(child, widthUsed, heightUsed);
        }
    }
}
