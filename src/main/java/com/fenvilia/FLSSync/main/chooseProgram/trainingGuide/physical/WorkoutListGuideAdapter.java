/*
 * Binds a list of Workout objects into rows of the workout layout, showing a date and the
 * workout's name in each. The date is counted back from today by two days per row: if today is the
 * 10th, rows 0, 1 and 2 show the 10th, 8th and 6th. The day is passed to Common.getDateToString as
 * a plain number, with the current month and year. The stored position field is only set and read
 * through its accessors; binding does not use it.
 */
package com.fenvilia.FLSSync.main.chooseProgram.trainingGuide.physical;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.tabs.training.physical.dataModels.Workout;
import com.fenvilia.FLSSync.util.Common;

import java.util.Calendar;
import java.util.List;

public class WorkoutListGuideAdapter extends RecyclerView.Adapter<WorkoutListGuideAdapter.WorkoutGuideViewHolder> {

    List<Workout> workoutList;

    /**
     * Separate from the position parameter of onBindViewHolder, which takes precedence inside that
     * method.
     */
    private int position;

    public WorkoutListGuideAdapter(List<Workout> workoutList) {
        this.workoutList = workoutList;
    }

    public static class WorkoutGuideViewHolder extends RecyclerView.ViewHolder {
        TextView dateText, workoutLabel;

        public WorkoutGuideViewHolder(View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.dateText);
            workoutLabel = itemView.findViewById(R.id.workoutNameText);
        }
    }

    @Override
    public WorkoutGuideViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.workout, parent, false);
        return new WorkoutGuideViewHolder(view);
    }

    @Override
    public void onBindViewHolder(WorkoutGuideViewHolder holder, int position) {
        Workout currentWorkout = workoutList.get(position);

        Calendar now = Calendar.getInstance();
        int currentYear = now.get(Calendar.YEAR);
        int currentMonth = now.get(Calendar.MONTH);
        int currentDay = now.get(Calendar.DAY_OF_MONTH);

        // Set the date label
        holder.dateText.setText(Common.getDateToString(currentDay - (position * 2), currentMonth, currentYear));
        // Text sizes are set on every bind, so recycled rows always get the same sizes.
        holder.dateText.setTextSize(18);

        // Set the workout label
        String workoutText = currentWorkout.getWorkoutName();
        holder.workoutLabel.setText(workoutText);
        holder.workoutLabel.setTextSize(20);
    }

    @Override
    public int getItemCount() {
        return workoutList.size();
    }

    public int getPosition() {
        return this.position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
