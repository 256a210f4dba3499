package com.fenvilia.FLSSync.tabs.training.physical;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.tabs.training.TrainingUser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.fenvilia.FLSSync.tabs.training.TrainingUser.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The rules the workout jobs rest on. */
public class WorkoutRulesTest extends WorkoutTab {

    @Test
    public void finishIsRefusedForANamedRowWithoutALoadOnly() throws Exception {
        WorkoutDetail detail = open(todo, 0);
        RecyclerView exercises = detail.findViewById(R.id.workout_exercises);
        detail.findViewById(R.id.new_exercise).performClick();
        waitUntil(() -> exercises.getChildCount() == 8);
        drag(exercises, 7, -1);
        assertEquals("Side jump", ((TextView) field(exercises, 7, R.id.exerciseNameInWorkout)).getText().toString());
        // an unnamed row, wherever it is, is no reason to refuse
        ShadowDialog.reset();
        detail.findViewById(R.id.finish_workout).performClick();
        assertNotNull(ShadowDialog.getLatestDialog());
        TrainingUser.answer(DialogInterface.BUTTON_NEGATIVE);
        ShadowDialog.reset();
        field(exercises, 6, R.id.exerciseNameInWorkout).requestFocus();
        ((EditText) field(exercises, 6, R.id.exerciseNameInWorkout)).setText("Plank");
        detail.findViewById(R.id.workoutNotes).requestFocus();
        detail.findViewById(R.id.finish_workout).performClick();
        assertEquals("Please input all your loads.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
