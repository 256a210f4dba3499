/*
 * Binds a list of Exercise objects into read-only rows of exercise_in_workout_row for the
 * workout-detail guide. Each row shows name, series, reps and weight as disabled black fields,
 * plus an optional timer and the failure checkbox. The view holder caches the view lookups, so
 * binding only sets values.
 */
package com.fenvilia.FLSSync.main.chooseProgram.trainingGuide.physical;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.tabs.training.physical.dataModels.Exercise;
import com.fenvilia.FLSSync.util.Common;

import java.util.ArrayList;

public class WorkoutDetailGuideAdapter extends RecyclerView.Adapter<WorkoutDetailGuideAdapter.WorkoutDetailViewHolder> {



    /**
     * Static, so every instance shares one list: constructing a new adapter replaces the list that
     * all instances bind and count.
     */
    public static ArrayList<Exercise> exerciseList;

    public WorkoutDetailGuideAdapter(ArrayList<Exercise> exerciseList) {
        this.exerciseList = exerciseList;
    }



    @Override
    public WorkoutDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exercise_in_workout_row, parent, false);
        return new WorkoutDetailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(WorkoutDetailViewHolder holder, int position) {
        // These boxed values are unboxed by toString and setChecked below, so each exercise must
        // supply all of them.
        Exercise exercise = exerciseList.get(position);
        String name = exercise.getExerciseName();
        Integer reps = exercise.getReps();
        Integer series = exercise.getSeries();
        Double weight = exercise.getWeight();
        Integer timer = exercise.getTimer();
        Boolean failure = exercise.isFailure();



            holder.exerciseName.setText(name);
            holder.exerciseName.setEnabled(false);
            holder.exerciseName.setTextColor(Color.BLACK);


            holder.series.setText(series.toString());
            holder.series.setEnabled(false);
            holder.series.setTextColor(Color.BLACK);


            holder.reps.setText(reps.toString());
            holder.reps.setEnabled(false);
            holder.reps.setTextColor(Color.BLACK);


            // Shows the Double as Java prints it, so a weight of 20 reads "20.0".
            holder.weight.setText(weight.toString());
            holder.weight.setEnabled(false);
            holder.weight.setTextColor(Color.BLACK);


            // show timer if needed
            if (timer == -1) {
                // A timer of -1 marks an exercise with no timer, and INVISIBLE keeps the row's
                // layout space. Otherwise Common.secondsToTime formats the seconds, and VISIBLE is
                // set again because a recycled holder may still be hidden from an earlier row.
                holder.timer.setVisibility(View.INVISIBLE);
            } else {
                holder.timer.setText(Common.secondsToTime(timer));
                holder.timer.setEnabled(false);
                holder.timer.setTextColor(Color.BLACK);
                holder.timer.setVisibility(View.VISIBLE);
            }
            // Set on every bind so a recycled row never keeps another exercise's check state.
            holder.failureSelected.setChecked(failure);
    }



    @Override
    public int getItemCount() {
        return exerciseList.size();
    }

    public static class WorkoutDetailViewHolder extends RecyclerView.ViewHolder {
        TextView exerciseName;
        EditText weight, reps, series;
        TextView timer;
        CheckBox failureSelected;

        /**
         * Looks up each row view once, so onBindViewHolder only sets values.
         */
        public WorkoutDetailViewHolder(View itemView) {
            super(itemView);
            exerciseName = itemView.findViewById(R.id.exerciseNameInWorkout);
            reps = itemView.findViewById(R.id.exerciseReps);
            series = itemView.findViewById(R.id.exerciseSeries);
            weight = itemView.findViewById(R.id.exerciseWeight);
            timer = itemView.findViewById(R.id.timer);
            failureSelected = itemView.findViewById(R.id.failureSelected);


        }

    }



}
