// Stand-in for the savvi range date picker (com.savvi.rangedatepicker), not served here.
package com.savvi.rangedatepicker;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A scrolling list of months between a first date (selectable) and a last date (not selectable).
 * In RANGE mode the first tap picks a start, a later tap the end, and a tap after that starts
 * again; the whole span is selected.
 */
public class CalendarPickerView extends ListView {

    public enum SelectionMode {
        SINGLE, RANGE
    }

    public interface OnDateSelectedListener {
        void onDateSelected(Date date);

        void onDateUnselected(Date date);
    }

    private static final int COLOR_TEXT = 0xFF333333;
    private static final int COLOR_DISABLED = 0xFFBDBDBD;
    private static final int COLOR_SELECTED = 0xFF1E88E5;
    private static final int COLOR_IN_RANGE = 0xFFBBDEFB;

    private LocalDate minDate;
    private LocalDate maxDate;
    private Locale locale;
    private YearMonth firstMonth;
    private int monthCount;
    private SelectionMode selectionMode = SelectionMode.SINGLE;
    private LocalDate rangeStart;
    private LocalDate rangeEnd;
    private OnDateSelectedListener onDateSelectedListener;
    private final MonthAdapter adapter = new MonthAdapter();

    public class FluentInitializer {
        public FluentInitializer inMode(SelectionMode mode) {
            selectionMode = mode;
            rangeStart = null;
            rangeEnd = null;
            adapter.notifyDataSetChanged();
            return this;
        }

        public FluentInitializer withSelectedDate(Date date) {
            LocalDate day = toLocalDate(date);
            if (!selectable(day)) {
                throw new IllegalArgumentException("Selected date must be between the first and last dates: " + date);
            }
            rangeStart = day;
            rangeEnd = null;
            adapter.notifyDataSetChanged();
            setSelection((int) ChronoUnit.MONTHS.between(firstMonth, YearMonth.from(day)));
            return this;
        }
    }

    public CalendarPickerView(Context context) {
        this(context, null);
    }

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDivider(null);
        setDividerHeight(0);
    }

    public FluentInitializer init(Date minDate, Date maxDate, Locale locale) {
        this.minDate = toLocalDate(minDate);
        this.maxDate = toLocalDate(maxDate);
        if (!this.maxDate.isAfter(this.minDate)) {
            throw new IllegalArgumentException("The last date must be after the first date");
        }
        this.locale = locale;
        firstMonth = YearMonth.from(this.minDate);
        monthCount = (int) ChronoUnit.MONTHS.between(firstMonth, YearMonth.from(this.maxDate.minusDays(1))) + 1;
        selectionMode = SelectionMode.SINGLE;
        rangeStart = null;
        rangeEnd = null;
        setAdapter(adapter);
        return new FluentInitializer();
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        onDateSelectedListener = listener;
    }

    /**
     * Every selected date in order; in RANGE mode every day from start to end.
     */
    public List<Date> getSelectedDates() {
        List<Date> dates = new ArrayList<>();
        if (rangeStart == null) {
            return dates;
        }
        LocalDate last = rangeEnd != null ? rangeEnd : rangeStart;
        for (LocalDate day = rangeStart; !day.isAfter(last); day = day.plusDays(1)) {
            dates.add(toDate(day));
        }
        return dates;
    }

    private void onDayTapped(LocalDate day) {
        if (selectionMode == SelectionMode.RANGE && rangeStart != null && rangeEnd == null && day.equals(rangeStart)) {
            rangeStart = null;
            adapter.notifyDataSetChanged();
            if (onDateSelectedListener != null) {
                onDateSelectedListener.onDateUnselected(toDate(day));
            }
            return;
        }
        if (selectionMode == SelectionMode.RANGE && rangeStart != null && rangeEnd == null && day.isAfter(rangeStart)) {
            rangeEnd = day;
        } else {
            rangeStart = day;
            rangeEnd = null;
        }
        adapter.notifyDataSetChanged();
        if (onDateSelectedListener != null) {
            onDateSelectedListener.onDateSelected(toDate(day));
        }
    }

    private boolean selectable(LocalDate day) {
        return !day.isBefore(minDate) && day.isBefore(maxDate);
    }

    private static LocalDate toLocalDate(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static Date toDate(LocalDate day) {
        return Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    private class MonthAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return minDate == null ? 0 : monthCount;
        }

        @Override
        public Object getItem(int position) {
            return firstMonth.plusMonths(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MonthView monthView = convertView instanceof MonthView ? (MonthView) convertView : new MonthView(parent.getContext());
            monthView.bind(firstMonth.plusMonths(position));
            return monthView;
        }
    }

    private class MonthView extends LinearLayout {
        final TextView title;
        final LinearLayout[] weeks = new LinearLayout[6];
        final TextView[] cells = new TextView[42];
        final DayOfWeek firstDayOfWeek;

        MonthView(Context context) {
            super(context);
            setOrientation(VERTICAL);
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
            setPadding(pad, pad, pad, pad);
            Calendar calendar = Calendar.getInstance(locale);
            // Calendar numbers Sunday 1 to Saturday 7; DayOfWeek numbers Monday 1 to Sunday 7.
            firstDayOfWeek = DayOfWeek.SUNDAY.plus(calendar.getFirstDayOfWeek() - 1);

            title = new TextView(context);
            title.setGravity(Gravity.CENTER);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setTextColor(COLOR_TEXT);
            title.setPadding(0, pad, 0, pad);
            addView(title);

            String[] names = new DateFormatSymbols(locale).getShortWeekdays();
            LinearLayout header = new LinearLayout(context);
            for (int d = 0; d < 7; d++) {
                DayOfWeek dayOfWeek = firstDayOfWeek.plus(d);
                TextView name = new TextView(context);
                name.setGravity(Gravity.CENTER);
                name.setTextColor(COLOR_DISABLED);
                name.setText(names[dayOfWeek.getValue() % 7 + 1]);
                header.addView(name, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            }
            addView(header);

            for (int w = 0; w < 6; w++) {
                LinearLayout week = new LinearLayout(context);
                for (int d = 0; d < 7; d++) {
                    TextView cell = new TextView(context);
                    cell.setGravity(Gravity.CENTER);
                    cell.setPadding(0, pad, 0, pad);
                    week.addView(cell, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                    cells[w * 7 + d] = cell;
                }
                addView(week);
                weeks[w] = week;
            }
        }

        void bind(YearMonth month) {
            String monthTitle = new SimpleDateFormat("MMMM yyyy", locale).format(toDate(month.atDay(1)));
            title.setText(monthTitle.substring(0, 1).toUpperCase(locale) + monthTitle.substring(1));
            LocalDate first = month.atDay(1);
            int leading = (first.getDayOfWeek().getValue() - firstDayOfWeek.getValue() + 7) % 7;
            int weekCount = (leading + month.lengthOfMonth() + 6) / 7;
            LocalDate today = LocalDate.now();
            for (int w = 0; w < 6; w++) {
                weeks[w].setVisibility(w < weekCount ? View.VISIBLE : View.GONE);
            }
            for (int i = 0; i < 42; i++) {
                TextView cell = cells[i];
                final LocalDate day = first.plusDays(i - leading);
                cell.setOnClickListener(null);
                cell.setBackgroundColor(0);
                if (!YearMonth.from(day).equals(month)) {
                    cell.setText("");
                    continue;
                }
                cell.setText(String.valueOf(day.getDayOfMonth()));
                cell.setTypeface(day.equals(today) ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                boolean endpoint = day.equals(rangeStart) || day.equals(rangeEnd);
                boolean inside = rangeStart != null && rangeEnd != null && day.isAfter(rangeStart) && day.isBefore(rangeEnd);
                if (endpoint) {
                    cell.setBackgroundColor(COLOR_SELECTED);
                    cell.setTextColor(0xFFFFFFFF);
                } else if (inside) {
                    cell.setBackgroundColor(COLOR_IN_RANGE);
                    cell.setTextColor(COLOR_TEXT);
                } else {
                    cell.setTextColor(selectable(day) ? COLOR_TEXT : COLOR_DISABLED);
                }
                if (selectable(day)) {
                    cell.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onDayTapped(day);
                        }
                    });
                }
            }
        }
    }
}
