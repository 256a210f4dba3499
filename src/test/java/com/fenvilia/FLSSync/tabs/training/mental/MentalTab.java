/*
 * Base for the mental tests. Before each test it opens the training tabs for the prepared user,
 * selects the mental page and keeps the activity controller and the calendar grid. The helpers
 * locate a day's cell among the grid's laid-out children and read from its colors whether the day
 * is planned or done. They also drive taps, long presses and back navigation through Robolectric
 * controllers, moving the tabs through the lifecycle as a real switch to MentalTrainingDetail
 * would.
 */
package com.fenvilia.FLSSync.tabs.training.mental;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.TextView;

import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.tabs.TabActivity;
import com.fenvilia.FLSSync.tabs.training.TrainingUser;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The mental page of the training tab, for a user with a generated program, on a phone tall enough
 * for the whole calendar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public abstract class MentalTab extends TrainingUser {
    ActivityController<TabActivity> tabs;
    GridView calendar;

    @Before
    public void openMentalPage() throws Exception {
        // the device plays the app's sounds
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        tabs = TrainingUser.openTabs();
        ((TabLayout) tabs.get().findViewById(R.id.tab_layout_training)).getTabAt(1).select();
        // Idling after selecting tab index 1, the mental page, lets the page build its calendar
        // before the grid is looked up.
        ShadowLooper.idleMainLooper();
        calendar = tabs.get().findViewById(R.id.calendar_grid);
    }

    static Calendar day(int daysFromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, daysFromToday);
        return day;
    }

    static String text(Calendar day) {
        // Calendar months count from 0, hence the +1, and no field is zero-padded, so single-digit
        // days and months stay single digits.
        return day.get(Calendar.DAY_OF_MONTH) + "." + (day.get(Calendar.MONTH) + 1) + "." + day.get(Calendar.YEAR);
    }

    /** The calendar's position of a day of the shown weeks. */
    int position(Calendar day) {
        // Days are matched by year and day of year, so the time of day of either Calendar is
        // ignored; a day outside the shown weeks fails the test.
        for (int i = 0; i < calendar.getCount(); i++) {
            Calendar shown = Calendar.getInstance();
            shown.setTime((Date) calendar.getItemAtPosition(i));
            if (shown.get(Calendar.YEAR) == day.get(Calendar.YEAR) && shown.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)) {
                return i;
            }
        }
        throw new AssertionError("not shown: " + text(day));
    }

    TextView cell(Calendar day) {
        // Idling first lets the grid finish pending layout. getChildAt counts only laid-out
        // children, so the adapter position is offset by the first visible one.
        ShadowLooper.idleMainLooper();
        return (TextView) calendar.getChildAt(position(day) - calendar.getFirstVisiblePosition());
    }

    boolean planned(Calendar day) {
        // Planned shows as blue text, and done as a blue background, which must be a ColorDrawable
        // for the cast in done to hold.
        return cell(day).getCurrentTextColor() == tabs.get().getColor(R.color.fenvilia_blue);
    }

    boolean done(Calendar day) {
        return ((ColorDrawable) cell(day).getBackground()).getColor() == tabs.get().getColor(R.color.fenvilia_blue);
    }

    /** Taps a day: MentalTrainingDetail opens on its training, the tabs going to the background. */
    ActivityController<MentalTrainingDetail> tap(Calendar day) {
        // performItemClick calls the grid's item click listener directly with the cell as its
        // view, and idling runs what the listener posts.
        calendar.performItemClick(cell(day), position(day), 0);
        ShadowLooper.idleMainLooper();
        // getNextStartedActivity returns and consumes the intent the tap started; the tabs are
        // then paused and stopped as if the new activity covered them.
        Intent detail = shadowOf(tabs.get()).getNextStartedActivity();
        tabs.pause().stop();
        return Robolectric.buildActivity(MentalTrainingDetail.class, detail).setup();
    }

    /** Back from a training to the calendar. */
    void back(ActivityController<MentalTrainingDetail> detail) {
        // A training finished through its dialog is already finishing, so back is not pressed a
        // second time.
        if (!detail.get().isFinishing()) {
            detail.get().onBackPressed();
        }
        detail.pause().stop().destroy();
        // The tabs return through restart, start and resume, so the calendar is checked as it
        // would be after a real return.
        tabs.restart().start().resume();
        ShadowLooper.idleMainLooper();
    }

    /** Long-presses a day and confirms the deletion. */
    void delete(Calendar day) {
        TextView cell = cell(day);
        // The cell's left and top are relative to the grid, which receives the events, so x and y
        // are the cell's centre in grid coordinates.
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding DOWN past the tap timeout plus the long-press timeout, with 100 ms to spare,
        // lets the grid fire its long click before UP arrives.
        ShadowLooper.idleMainLooper(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // The long press leaves a confirmation dialog, which BUTTON_POSITIVE accepts.
        TrainingUser.answer(android.content.DialogInterface.BUTTON_POSITIVE);
    }
}
