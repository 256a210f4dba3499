package com.fenvilia.FLSSync;

import com.couchbase.lite.Database;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryEnumerator;
import com.fenvilia.FLSSync.util.DbType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** WorkoutDetail reads the newest week first from the app's workoutsByWeek view, queried descending. */
@RunWith(RobolectricTestRunner.class)
public class WorkoutsByWeekViewTest {

    @Test
    public void descendingQueryGivesTheHighestWeekFirst() throws Exception {
        ApplicationFLS app = (ApplicationFLS) RuntimeEnvironment.getApplication();
        Database db = app.getDatabase(DbType.WORKOUT);
        for (int week : new int[]{2, 10, 9}) {
            Map<String, Object> workout = new HashMap<>();
            workout.put("user_id", "u1");
            workout.put("goal", "g");
            workout.put("experience", "e");
            workout.put("week", week);
            workout.put("number", 1);
            db.createDocument().putProperties(workout);
        }
        Query query = app.getUserWorkoutsByWeekNumberView("u1", "g", "e", null).createQuery();
        query.setDescending(true);
        QueryEnumerator rows = query.run();
        assertEquals(3, rows.getCount());
        assertEquals(10, rows.getRow(0).getDocument().getProperty("week"));
        assertEquals(2, rows.getRow(2).getDocument().getProperty("week"));
    }
}
