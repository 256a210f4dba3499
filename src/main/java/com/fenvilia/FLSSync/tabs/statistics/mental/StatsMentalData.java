/*
 * Plain holder for a user's mental training totals: the number of trainings, the overall time, and
 * the summed mindfulness and relaxation scores, which StatsMentalFragment divides by the count to
 * show averages.
 */
package com.fenvilia.FLSSync.tabs.statistics.mental;

public class StatsMentalData {
    /**
     * Fields start at zero, so a new instance reads as no trainings rather than as null values.
     */
    Integer allTrainings = 0;
    Double overallTime = 0.0;
    Integer allMindfulness = 0;
    Integer allRelaxation = 0;

    public StatsMentalData() {
    }

    public Integer getAllTrainings() {
        return allTrainings;
    }

    public void setAllTrainings(Integer allTrainings) {
        this.allTrainings = allTrainings;
    }

    public Double getOverallTime() {
        return overallTime;
    }

    public void setOverallTime(Double overallTime) {
        this.overallTime = overallTime;
    }

    public Integer getAllMindfulness() {
        return allMindfulness;
    }

    public void setAllMindfulness(Integer allMindfulness) {
        this.allMindfulness = allMindfulness;
    }

    public Integer getAllRelaxation() {
        return allRelaxation;
    }

    public void setAllRelaxation(Integer allRelaxation) {
        this.allRelaxation = allRelaxation;
    }
}
