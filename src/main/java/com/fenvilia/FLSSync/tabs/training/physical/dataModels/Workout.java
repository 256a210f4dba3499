/*
 * Holds one generated workout: its name, week, number, circuit, muscle cycle and exercise list.
 * setExerciseList stores the list together with a beginner flag and rescans it for any exercise of
 * type "first" to set hasSuperSeries. getSelectedExercises then serializes the list with that
 * stored flag. The flag is computed only inside setExerciseList, so changing the list returned by
 * getExerciseList in place leaves hasSuperSeries as it was.
 */
package com.fenvilia.FLSSync.tabs.training.physical.dataModels;

import java.util.ArrayList;

/**
 * A generated workout: its name, week and number and its exercises, which
 * getSelectedExercises gives as the string they are stored as (Exercise.generateExerciseString).
 */
public class Workout {

    /**
     * True when the exercise list pairs exercises into super series ("first" then "last").
     */
    public boolean hasSuperSeries;

    private int week;
    private int number;
    private String workoutName;
    private Integer circuit;
    private Integer currentMuscleCycle;
    /**
     * Starts as an empty list, so getExerciseList returns a list even before any setter has run.
     */
    private ArrayList<Exercise> exerciseList = new ArrayList<>();
    /**
     * Set only by setExerciseList. The one-argument overload passes false, so using it clears a
     * beginner flag set earlier.
     */
    private boolean isBeginner;

    public Workout() {
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getWorkoutName() {
        return workoutName;
    }

    public void setWorkoutName(String workoutName) {
        this.workoutName = workoutName;
    }

    public Integer getCircuit() {
        return circuit;
    }

    public void setCircuit(Integer circuit) {
        this.circuit = circuit;
    }

    public Integer getCurrentMuscleCycle() {
        return currentMuscleCycle;
    }

    public void setCurrentMuscleCycle(Integer currentMuscleCycle) {
        this.currentMuscleCycle = currentMuscleCycle;
    }

    public ArrayList<Exercise> getExerciseList() {
        return exerciseList;
    }

    public void setExerciseList(ArrayList<Exercise> exerciseList) {
        setExerciseList(exerciseList, false);
    }

    /**
     * The list is kept by reference, not copied. Later changes made by the caller show up in
     * getSelectedExercises but do not update hasSuperSeries.
     */
    public void setExerciseList(ArrayList<Exercise> exerciseList, boolean isBeginner) {
        this.exerciseList = exerciseList;
        this.isBeginner = isBeginner;
        // Reset before the scan so that a super series in a previous list does not carry over. The
        // loop stops at the first "first" exercise it finds.
        hasSuperSeries = false;
        for (Exercise exercise : exerciseList) {
            if (exercise.getExerciseType().equals("first")) {
                hasSuperSeries = true;
                break;
            }
        }
    }

    /**
     * Uses the beginner flag from the most recent setExerciseList call, not a value passed here.
     */
    public String getSelectedExercises() {
        return Exercise.generateExerciseString(exerciseList, isBeginner);
    }

    public boolean hasSuperSeries() {
        return hasSuperSeries;
    }

}
