/*
 * Replacement written for this project. It stands in for the HorizontalCalendar library's
 * HorizontalCalendar class and builder (devs.mulham.horizontalcalendar) and is not that library's
 * code. It offers the builder chain the app uses and fills a HorizontalCalendarView with one cell
 * per day of the range.
 */
package devs.mulham.horizontalcalendar;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import devs.mulham.horizontalcalendar.model.CalendarEvent;
import devs.mulham.horizontalcalendar.utils.CalendarEventsPredicate;
import devs.mulham.horizontalcalendar.utils.HorizontalCalendarListener;

/**
 * Each cell shows the top, middle and bottom texts, one dot per event and a selector bar. The
 * cells carry the day as a tag in "yyyy-MM-dd" form and the full date as content description; the
 * selected cell is marked with View.setSelected(true).
 */
public class HorizontalCalendar {

    /**
     * Unlike the HorizontalCalendar library, whose HorizontalCalendar class also offers calls such
     * as selectDate, goToday and getSelectedDate, this stub exposes only setCalendarListener after
     * build(). A date can be selected here only by the user tapping a cell, and the selected
     * position cannot be read back.
     */
    private final HorizontalCalendarView mCalendarView;
    private final Builder mConfig;
    private final Calendar mStartDay;
    private final int mDayCount;
    private final CalendarEventsPredicate mEventsPredicate;
    private final SimpleDateFormat mTopFormat;
    private final SimpleDateFormat mMiddleFormat;
    private final SimpleDateFormat mBottomFormat;
    private final SimpleDateFormat mTagFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private final DateFormat mDescriptionFormat = DateFormat.getDateInstance(DateFormat.FULL);
    private int mSelectedPosition;
    private HorizontalCalendarListener mListener;

    private HorizontalCalendar(Builder builder, HorizontalCalendarView calendarView,
                               Calendar startDay, int dayCount, int selectedPosition) {
        mCalendarView = calendarView;
        mConfig = builder;
        mStartDay = startDay;
        mDayCount = dayCount;
        mSelectedPosition = selectedPosition;
        mEventsPredicate = builder.mEventsPredicate;
        mTopFormat = formatOrNull(builder.mFormatTopText);
        mMiddleFormat = formatOrNull(builder.mFormatMiddleText);
        mBottomFormat = formatOrNull(builder.mFormatBottomText);

        mCalendarView.setDatesNumberOnScreen(builder.mDatesNumberOnScreen);
        mCalendarView.setAdapter(new DateAdapter());
        mCalendarView.showPosition(mSelectedPosition);
    }

    /** The listener is told of each date the user taps. */
    public void setCalendarListener(HorizontalCalendarListener listener) {
        mListener = listener;
    }

    private static SimpleDateFormat formatOrNull(String pattern) {
        if (TextUtils.isEmpty(pattern)) {
            return null;
        }
        return new SimpleDateFormat(pattern, Locale.getDefault());
    }

    private Calendar dateAt(int position) {
        Calendar day = (Calendar) mStartDay.clone();
        day.add(Calendar.DAY_OF_MONTH, position);
        return day;
    }

    private void onCellClicked(int position) {
        if (position < 0 || position >= mDayCount) {
            return;
        }
        int previous = mSelectedPosition;
        mSelectedPosition = position;
        RecyclerView.Adapter<?> adapter = mCalendarView.getAdapter();
        if (adapter != null) {
            if (previous != position) {
                adapter.notifyItemChanged(previous);
            }
            adapter.notifyItemChanged(position);
        }
        if (mListener != null) {
            mListener.onDateSelected(dateAt(position), position);
        }
    }

    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                mCalendarView.getResources().getDisplayMetrics()));
    }

    private static Calendar startOfDay(Calendar calendar) {
        Calendar day = (Calendar) calendar.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    private static class DateHolder extends RecyclerView.ViewHolder {
        final TextView top;
        final TextView middle;
        final TextView bottom;
        final LinearLayout dots;
        final View selector;

        DateHolder(LinearLayout cell, TextView top, TextView middle, TextView bottom,
                   LinearLayout dots, View selector) {
            super(cell);
            this.top = top;
            this.middle = middle;
            this.bottom = bottom;
            this.dots = dots;
            this.selector = selector;
        }
    }

    private class DateAdapter extends RecyclerView.Adapter<DateHolder> {

        @Override
        public DateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout cell = new LinearLayout(parent.getContext());
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            cell.setPadding(0, dp(6), 0, dp(4));
            cell.setClickable(true);
            cell.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView top = newText(cell, 12);
            TextView middle = newText(cell, 20);
            middle.setTypeface(Typeface.DEFAULT_BOLD);
            TextView bottom = newText(cell, 12);

            LinearLayout dots = new LinearLayout(parent.getContext());
            dots.setOrientation(LinearLayout.HORIZONTAL);
            dots.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams dotsParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dp(6));
            dotsParams.topMargin = dp(2);
            cell.addView(dots, dotsParams);

            View selector = new View(parent.getContext());
            LinearLayout.LayoutParams selectorParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dp(3));
            selectorParams.topMargin = dp(2);
            cell.addView(selector, selectorParams);

            final DateHolder holder = new DateHolder(cell, top, middle, bottom, dots, selector);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCellClicked(holder.getAdapterPosition());
                }
            });
            return holder;
        }

        private TextView newText(LinearLayout cell, int sizeSp) {
            TextView text = new TextView(cell.getContext());
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
            text.setGravity(Gravity.CENTER);
            text.setSingleLine(true);
            text.setEllipsize(TextUtils.TruncateAt.END);
            cell.addView(text, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return text;
        }

        @Override
        public void onBindViewHolder(DateHolder holder, int position) {
            Calendar day = dateAt(position);
            boolean selected = position == mSelectedPosition;
            View cell = holder.itemView;

            bindText(holder.top, mTopFormat, mConfig.mShowTopText, day);
            bindText(holder.middle, mMiddleFormat, true, day);
            bindText(holder.bottom, mBottomFormat, mConfig.mShowBottomText, day);

            int textColor = selected ? mConfig.mTextColorSelected : mConfig.mTextColorNormal;
            holder.top.setTextColor(textColor);
            holder.bottom.setTextColor(textColor);
            holder.middle.setTextColor(selected ? mConfig.middleColorSelected() : mConfig.middleColorNormal());

            cell.setSelected(selected);
            cell.setBackground(selected ? copyOf(mConfig.mSelectedDateBackground) : null);
            holder.selector.setBackgroundColor(selected ? mConfig.mSelectorColor : Color.TRANSPARENT);

            cell.setTag(mTagFormat.format(day.getTime()));
            cell.setContentDescription(mDescriptionFormat.format(day.getTime()));

            holder.dots.removeAllViews();
            List<CalendarEvent> events = mEventsPredicate == null
                    ? null : mEventsPredicate.events((Calendar) day.clone());
            if (events != null) {
                for (CalendarEvent event : events) {
                    if (event == null) {
                        continue;
                    }
                    View dot = new View(cell.getContext());
                    GradientDrawable circle = new GradientDrawable();
                    circle.setShape(GradientDrawable.OVAL);
                    circle.setColor(event.getColor());
                    dot.setBackground(circle);
                    if (event.getDescription() != null) {
                        dot.setContentDescription(event.getDescription());
                    }
                    LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(dp(5), dp(5));
                    dotParams.leftMargin = dp(1);
                    dotParams.rightMargin = dp(1);
                    holder.dots.addView(dot, dotParams);
                }
            }
        }

        private void bindText(TextView view, SimpleDateFormat format, boolean show, Calendar day) {
            if (!show || format == null) {
                view.setVisibility(View.GONE);
                return;
            }
            view.setVisibility(View.VISIBLE);
            view.setText(format.format(day.getTime()));
        }

        private Drawable copyOf(Drawable drawable) {
            if (drawable == null) {
                return null;
            }
            Drawable.ConstantState state = drawable.getConstantState();
            if (state == null) {
                return drawable;
            }
            return state.newDrawable(mCalendarView.getResources()).mutate();
        }

        @Override
        public int getItemCount() {
            return mDayCount;
        }
    }

    public static class Builder {

        private final View mRootView;
        private final Dialog mDialog;
        private final int mViewId;

        private Calendar mStartDate;
        private Calendar mEndDate;
        private Calendar mDefaultSelectedDate;
        private int mDatesNumberOnScreen = 5;
        private CalendarEventsPredicate mEventsPredicate;

        private String mFormatTopText = "EEE";
        private String mFormatMiddleText = "dd";
        private String mFormatBottomText = "MMM";
        private boolean mShowTopText = true;
        private boolean mShowBottomText = true;
        private int mTextColorNormal = Color.DKGRAY;
        private int mTextColorSelected = Color.BLACK;
        private boolean mMiddleColorsSet;
        private int mMiddleColorNormal;
        private int mMiddleColorSelected;
        private Drawable mSelectedDateBackground;
        private int mSelectorColor = Color.TRANSPARENT;

        /** The view with the given id is looked up in rootView when build() is called. */
        public Builder(View rootView, int viewId) {
            mRootView = rootView;
            mDialog = null;
            mViewId = viewId;
        }

        /** The view with the given id is looked up in the dialog's content when build() is called. */
        public Builder(Dialog dialog, int viewId) {
            mRootView = null;
            mDialog = dialog;
            mViewId = viewId;
        }

        /** First and last day shown, both included. */
        public Builder range(Calendar startDate, Calendar endDate) {
            mStartDate = startDate;
            mEndDate = endDate;
            return this;
        }

        public Builder datesNumberOnScreen(int numberOfDates) {
            mDatesNumberOnScreen = Math.max(1, numberOfDates);
            return this;
        }

        public ConfigBuilder configure() {
            return new ConfigBuilder();
        }

        /** Selected and scrolled into view at build time; today when not given. */
        public Builder defaultSelectedDate(Calendar date) {
            mDefaultSelectedDate = date;
            return this;
        }

        public Builder addEvents(CalendarEventsPredicate predicate) {
            mEventsPredicate = predicate;
            return this;
        }

        /**
         * Fills the calendar view and selects the default date without telling any listener.
         *
         * @throws IllegalStateException when range() was not called or the view is not found
         */
        public HorizontalCalendar build() {
            if (mStartDate == null || mEndDate == null) {
                throw new IllegalStateException("range(startDate, endDate) must be set");
            }
            View found = mRootView != null ? mRootView.findViewById(mViewId)
                    : mDialog != null ? mDialog.findViewById(mViewId) : null;
            if (!(found instanceof HorizontalCalendarView)) {
                throw new IllegalStateException("No HorizontalCalendarView with the given id");
            }

            Calendar startDay = startOfDay(mStartDate);
            Calendar endDay = startOfDay(mEndDate);
            int dayCount = 0;
            Calendar cursor = (Calendar) startDay.clone();
            while (!cursor.after(endDay)) {
                dayCount++;
                cursor.add(Calendar.DAY_OF_MONTH, 1);
            }
            dayCount = Math.max(1, dayCount);

            Calendar selectedDay = startOfDay(mDefaultSelectedDate != null
                    ? mDefaultSelectedDate : Calendar.getInstance());
            int selected = 0;
            cursor = (Calendar) startDay.clone();
            while (cursor.before(selectedDay) && selected < dayCount - 1) {
                selected++;
                cursor.add(Calendar.DAY_OF_MONTH, 1);
            }

            return new HorizontalCalendar(this, (HorizontalCalendarView) found, startDay,
                    dayCount, selected);
        }

        int middleColorNormal() {
            return mMiddleColorsSet ? mMiddleColorNormal : mTextColorNormal;
        }

        int middleColorSelected() {
            return mMiddleColorsSet ? mMiddleColorSelected : mTextColorSelected;
        }

        /** Look of the cells; end() goes back to the builder. */
        public class ConfigBuilder {

            ConfigBuilder() {
            }

            public ConfigBuilder formatTopText(String pattern) {
                mFormatTopText = pattern;
                return this;
            }

            public ConfigBuilder formatMiddleText(String pattern) {
                mFormatMiddleText = pattern;
                return this;
            }

            public ConfigBuilder showTopText(boolean show) {
                mShowTopText = show;
                return this;
            }

            public ConfigBuilder showBottomText(boolean show) {
                mShowBottomText = show;
                return this;
            }

            /** Colour of the top and bottom texts, and of the middle text unless colorTextMiddle is set. */
            public ConfigBuilder textColor(int normalColor, int selectedColor) {
                mTextColorNormal = normalColor;
                mTextColorSelected = selectedColor;
                return this;
            }

            public ConfigBuilder colorTextMiddle(int normalColor, int selectedColor) {
                mMiddleColorsSet = true;
                mMiddleColorNormal = normalColor;
                mMiddleColorSelected = selectedColor;
                return this;
            }

            /** Background of the selected cell. */
            public ConfigBuilder selectedDateBackground(Drawable background) {
                mSelectedDateBackground = background;
                return this;
            }

            /** Colour of the bar under the selected cell. */
            public ConfigBuilder selectorColor(int color) {
                mSelectorColor = color;
                return this;
            }

            public Builder end() {
                return Builder.this;
            }
        }
    }
}
