// Stand-in for kizitonwose CalendarView 1.x (com.kizitonwose.calendarview), not served here.
package com.kizitonwose.calendarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.kizitonwose.calendarview.model.CalendarDay;
import com.kizitonwose.calendarview.model.CalendarMonth;
import com.kizitonwose.calendarview.model.DayOwner;
import com.kizitonwose.calendarview.ui.DayBinder;
import com.kizitonwose.calendarview.ui.MonthHeaderFooterBinder;
import com.kizitonwose.calendarview.ui.ViewContainer;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.temporal.ChronoUnit;

/**
 * A list of month grids from a start to an end month. Each month is its header (layout
 * cv_monthHeaderResource, bound by the month header binder) over rows of seven day cells (layout
 * cv_dayViewResource, bound by the day binder). A grid starts on the given first day of the week:
 * the first row is filled in with the previous month's days and the last row with the next
 * month's, which the day binder sees through the day's owner.
 * XML attributes, read by name: cv_dayViewResource and cv_monthHeaderResource (layouts),
 * cv_orientation (0 horizontal, 1 vertical = default), cv_scrollMode (0 continuous = default, 1 paged).
 */
public class CalendarView extends RecyclerView {

    private static final int MAX_WEEKS = 6;

    private final int dayViewResource;
    private final int monthHeaderResource;
    private DayBinder<ViewContainer> dayBinder;
    private MonthHeaderFooterBinder<ViewContainer> monthHeaderBinder;
    private YearMonth startMonth;
    private YearMonth endMonth;
    private DayOfWeek firstDayOfWeek;
    private int scrollTarget = -1;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dayViewResource = readAttr(context, attrs, "cv_dayViewResource", true, 0);
        monthHeaderResource = readAttr(context, attrs, "cv_monthHeaderResource", true, 0);
        int orientation = readAttr(context, attrs, "cv_orientation", false, VERTICAL);
        setLayoutManager(new LinearLayoutManager(context, orientation == 0 ? HORIZONTAL : VERTICAL, false));
        if (readAttr(context, attrs, "cv_scrollMode", false, 0) == 1) {
            new PagerSnapHelper().attachToRecyclerView(this);
        }
    }

    private static int readAttr(Context context, AttributeSet attrs, String name, boolean reference, int defaultValue) {
        int id = context.getResources().getIdentifier(name, "attr", context.getPackageName());
        if (attrs == null || id == 0) {
            return defaultValue;
        }
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{id});
        int value = reference ? array.getResourceId(0, defaultValue) : array.getInt(0, defaultValue);
        array.recycle();
        return value;
    }

    public void setup(YearMonth startMonth, YearMonth endMonth, DayOfWeek firstDayOfWeek) {
        this.startMonth = startMonth;
        this.endMonth = endMonth;
        this.firstDayOfWeek = firstDayOfWeek;
        rebuild();
    }

    @SuppressWarnings("unchecked")
    public void setDayBinder(DayBinder<?> dayBinder) {
        this.dayBinder = (DayBinder<ViewContainer>) dayBinder;
        rebuild();
    }

    @SuppressWarnings("unchecked")
    public void setMonthHeaderBinder(MonthHeaderFooterBinder<?> monthHeaderBinder) {
        this.monthHeaderBinder = (MonthHeaderFooterBinder<ViewContainer>) monthHeaderBinder;
        rebuild();
    }

    public void scrollToMonth(YearMonth month) {
        if (startMonth == null) {
            return;
        }
        int position = (int) ChronoUnit.MONTHS.between(startMonth, month);
        if (position >= 0 && position < monthCount()) {
            scrollTarget = position;
            scrollToPosition(position);
        }
    }

    /**
     * Binds every shown header and day again, for when the data behind the binders changed.
     */
    public void notifyCalendarChanged() {
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    private int monthCount() {
        return (int) ChronoUnit.MONTHS.between(startMonth, endMonth) + 1;
    }

    /**
     * New binders need new cell views, so the month views are made again.
     */
    private void rebuild() {
        if (startMonth == null || dayBinder == null) {
            return;
        }
        if (dayViewResource == 0) {
            throw new IllegalStateException("CalendarView needs the cv_dayViewResource attribute");
        }
        setAdapter(new MonthAdapter());
        if (scrollTarget >= 0) {
            scrollToPosition(scrollTarget);
        }
    }

    private class MonthAdapter extends RecyclerView.Adapter<MonthHolder> {
        @Override
        public MonthHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MonthHolder(parent);
        }

        @Override
        public void onBindViewHolder(MonthHolder holder, int position) {
            holder.bind(startMonth.plusMonths(position));
        }

        @Override
        public int getItemCount() {
            return monthCount();
        }
    }

    private class MonthHolder extends RecyclerView.ViewHolder {
        final ViewContainer headerContainer;
        final LinearLayout[] weeks = new LinearLayout[MAX_WEEKS];
        final ViewContainer[] days = new ViewContainer[MAX_WEEKS * 7];

        MonthHolder(ViewGroup parent) {
            super(new LinearLayout(parent.getContext()));
            LinearLayout root = (LinearLayout) itemView;
            root.setOrientation(LinearLayout.VERTICAL);
            root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            if (monthHeaderResource != 0) {
                View header = inflater.inflate(monthHeaderResource, root, false);
                root.addView(header);
                headerContainer = monthHeaderBinder != null ? monthHeaderBinder.create(header) : null;
            } else {
                headerContainer = null;
            }

            for (int w = 0; w < MAX_WEEKS; w++) {
                LinearLayout week = new LinearLayout(parent.getContext());
                week.setOrientation(LinearLayout.HORIZONTAL);
                for (int d = 0; d < 7; d++) {
                    // Each cell keeps its seventh of the width even when the binder hides its view.
                    FrameLayout cell = new FrameLayout(parent.getContext());
                    View dayView = inflater.inflate(dayViewResource, cell, false);
                    cell.addView(dayView);
                    week.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                    days[w * 7 + d] = dayBinder.create(dayView);
                }
                root.addView(week, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                weeks[w] = week;
            }
        }

        void bind(YearMonth month) {
            if (headerContainer != null) {
                monthHeaderBinder.bind(headerContainer, new CalendarMonth(month));
            }
            LocalDate first = month.atDay(1);
            int leading = (first.getDayOfWeek().getValue() - firstDayOfWeek.getValue() + 7) % 7;
            int weekCount = (leading + month.lengthOfMonth() + 6) / 7;
            LocalDate gridStart = first.minusDays(leading);
            for (int w = 0; w < MAX_WEEKS; w++) {
                weeks[w].setVisibility(w < weekCount ? View.VISIBLE : View.GONE);
                if (w >= weekCount) {
                    continue;
                }
                for (int d = 0; d < 7; d++) {
                    LocalDate date = gridStart.plusDays(w * 7 + d);
                    YearMonth owner = YearMonth.from(date);
                    DayOwner dayOwner = owner.isBefore(month) ? DayOwner.PREVIOUS_MONTH
                            : owner.isAfter(month) ? DayOwner.NEXT_MONTH : DayOwner.THIS_MONTH;
                    dayBinder.bind(days[w * 7 + d], new CalendarDay(date, dayOwner));
                }
            }
        }
    }
}
