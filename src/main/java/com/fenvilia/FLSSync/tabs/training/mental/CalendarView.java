package com.fenvilia.FLSSync.tabs.training.mental;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.fenvilia.FLSSync.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Month calendar of the mental trainings. It shows six weeks starting on a Monday, with the days of
 * other months greyed. A day with a planned training is bold blue, a day with a finished one is
 * white on blue. Tap and long press on a day go to the EventHandler.
 */
public class CalendarView extends LinearLayout {
    // six rows of seven days fit every month
    private static final int DAYS_COUNT = 42;

    /**
     * The first day of the shown month.
     */
    private Calendar currentDate = Calendar.getInstance();

    /**
     * Keys are "yyyyMMdd" of the days holding a training, values tell whether it is finished.
     */
    private Map<String, Boolean> eventDays = new HashMap<>();
    private final SimpleDateFormat dayKeyFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);

    private EventHandler eventHandler = null;

    private TextView txtDate;
    private GridView grid;

    public CalendarView(Context context) {
        super(context);
        initControl(context);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initControl(context);
    }

    /**
     * Inflates control_calendar into this layout and wires the month buttons and the day grid.
     */
    private void initControl(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.control_calendar, this);

        Button btnPrev = findViewById(R.id.calendar_prev_button);
        Button btnNext = findViewById(R.id.calendar_next_button);
        txtDate = findViewById(R.id.calendar_date_display);
        grid = findViewById(R.id.calendar_grid);

        currentDate.set(Calendar.DAY_OF_MONTH, 1);

        btnPrev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                currentDate.add(Calendar.MONTH, -1);
                drawCalendar();
            }
        });

        btnNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                currentDate.add(Calendar.MONTH, 1);
                drawCalendar();
            }
        });

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (eventHandler != null) {
                    eventHandler.onDayClicked((Date) parent.getItemAtPosition(position));
                }
            }
        });

        grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (eventHandler == null) {
                    return false;
                }
                eventHandler.onDayLongClicked((Date) parent.getItemAtPosition(position));
                return true;
            }
        });

        drawCalendar();
    }

    /**
     * Marks the days that hold a training. The Pair holds the document id and isFinished (null
     * counts as not finished). Only the day of each key matters, not its time.
     */
    public void updateCalendar(Map<Date, Pair<String, Boolean>> events) {
        eventDays = new HashMap<>();
        if (events != null) {
            for (Map.Entry<Date, Pair<String, Boolean>> event : events.entrySet()) {
                if (event.getKey() == null) {
                    continue;
                }
                Pair<String, Boolean> value = event.getValue();
                boolean isFinished = value != null && value.second != null && value.second;
                eventDays.put(dayKeyFormat.format(event.getKey()), isFinished);
            }
        }

        drawCalendar();
    }

    public void setEventHandler(EventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    /**
     * Fills the grid with the six weeks around the shown month and sets the month title.
     */
    private void drawCalendar() {
        List<Date> cells = new ArrayList<>();
        Calendar calendar = (Calendar) currentDate.clone();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // go back to the Monday on or before the first day of the month
        int daysBefore = (calendar.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY + 7) % 7;
        calendar.add(Calendar.DAY_OF_MONTH, -daysBefore);

        while (cells.size() < DAYS_COUNT) {
            cells.add(calendar.getTime());
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        grid.setAdapter(new CalendarAdapter(getContext(), cells));

        SimpleDateFormat titleFormat = new SimpleDateFormat("LLLL yyyy", Locale.getDefault());
        txtDate.setText(titleFormat.format(currentDate.getTime()));
    }

    private class CalendarAdapter extends ArrayAdapter<Date> {
        private final int cellHeight;
        private final String today = dayKeyFormat.format(new Date());

        CalendarAdapter(Context context, List<Date> days) {
            super(context, 0, days);
            cellHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView cell = (TextView) convertView;
            if (cell == null) {
                cell = new TextView(getContext());
                cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellHeight));
                cell.setGravity(Gravity.CENTER);
            }

            Date date = getItem(position);
            Calendar day = Calendar.getInstance();
            day.setTime(date);
            String dayKey = dayKeyFormat.format(date);

            cell.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
            cell.setTypeface(null, Typeface.NORMAL);
            cell.setBackgroundColor(Color.TRANSPARENT);

            // days of the previous and next month are greyed
            boolean isShownMonth = day.get(Calendar.MONTH) == currentDate.get(Calendar.MONTH)
                    && day.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR);
            cell.setTextColor(isShownMonth ? Color.BLACK : Color.LTGRAY);

            if (dayKey.equals(today)) {
                cell.setBackgroundColor(Color.parseColor("#E0E0E0"));
            }

            Boolean isFinished = eventDays.get(dayKey);
            if (isFinished != null) {
                int blue = ContextCompat.getColor(getContext(), R.color.fenvilia_blue);
                cell.setTypeface(null, Typeface.BOLD);
                if (isFinished) {
                    cell.setTextColor(Color.WHITE);
                    cell.setBackgroundColor(blue);
                } else {
                    cell.setTextColor(blue);
                }
            }

            return cell;
        }
    }

    /**
     * Called on a tap and on a long press of a day, with that day at midnight.
     */
    public interface EventHandler {
        void onDayClicked(Date date);

        void onDayLongClicked(Date date);
    }
}
