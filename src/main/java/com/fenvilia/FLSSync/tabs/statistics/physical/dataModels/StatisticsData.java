/*
 * Holds aggregate training totals (reps, series, workouts, training time and work) in a Couchbase
 * Lite LazyJsonObject and converts them to and from a single JSON object string. Building from
 * values clamps negatives to zero while creating the JSON; building from an object re-reads its
 * text. Getters read each key and turn the text "null" into null and numeric strings into numbers.
 * Serialising goes back through those getters into generateJson, so the clamping is reapplied on
 * every write.
 */
package com.fenvilia.FLSSync.tabs.statistics.physical.dataModels;

import com.couchbase.lite.support.LazyJsonObject;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsData {

    private LazyJsonObject mLazy;

    public StatisticsData(Integer allReps, Integer allSeries, Integer allWorkouts, Integer overallTrainingTime, Double overallWork) {
        byte[] bytes = generateJson(allReps, allSeries, allWorkouts, overallTrainingTime, overallWork).toString().getBytes();
        mLazy = new LazyJsonObject(bytes);
    }

    public StatisticsData(Object object) {
        byte[] bytes = object.toString().getBytes();
        mLazy = new LazyJsonObject(bytes);
    }

    public Integer getAllReps() {
        Object returnObject = mLazy.get("allReps");
        if (returnObject == null) {
            return null;
        }
        // Stored forms: the text "null" gives null, a string such as "12" is parsed with
        // Integer.valueOf, and anything else is cast to Integer; the other Integer getters follow
        // the same steps.
        if (returnObject.equals("null")) {
            return null;
        } else if (returnObject instanceof String) {
            return Integer.valueOf((String)returnObject);
        } else {
            return (Integer) returnObject;
        }
    }

    public void setAllReps(Integer allReps) {
        // Setters store the value as given; negatives are clamped only when generateJson runs, on
        // construction from values or on serialisation.
        mLazy.remove("allReps");
        mLazy.put("allReps", allReps);
    }

    public Integer getAllSeries() {
        Object returnObject = mLazy.get("allSeries");
        if (returnObject == null) {
            return null;
        }
        if (returnObject.equals("null")) {
            return null;
        } else if (returnObject instanceof String) {
            return Integer.valueOf((String)returnObject);
        } else {
            return (Integer) returnObject;
        }
    }

    public void setAllSeries(Integer allSeries) {
        mLazy.remove("allSeries");
        mLazy.put("allSeries", allSeries);
    }

    public Integer getAllWorkouts() {
        Object returnObject = mLazy.get("allWorkouts");
        if (returnObject == null) {
            return null;
        }
        if (returnObject.equals("null")) {
            return null;
        } else if (returnObject instanceof String) {
            return Integer.valueOf((String)returnObject);
        } else {
            return (Integer) returnObject;
        }
    }

    public void setAllWorkouts(Integer allWorkouts) {
        mLazy.remove("allWorkouts");
        mLazy.put("allWorkouts", allWorkouts);
    }

    public Integer getOverallTrainingTime() {
        Object returnObject = mLazy.get("overallTrainingTime");
        if (returnObject == null) {
            return null;
        }
        if (returnObject.equals("null")) {
            return null;
        } else if (returnObject instanceof String) {
            return Integer.valueOf((String)returnObject);
        } else {
            return (Integer) returnObject;
        }
    }

    public void setOverallTrainingTimes(Integer overallTrainingTime) {
        mLazy.remove("overallTrainingTime");
        mLazy.put("overallTrainingTime", overallTrainingTime);
    }

    public Double getOverallWork() {
        Object returnObject = mLazy.get("overallWork");
        if (returnObject == null) {
            return null;
        }
        if (returnObject.equals("null")) {
            return null;
        } else if (returnObject instanceof Integer) {
            Integer returnInteger = (Integer) returnObject;
            return returnInteger.doubleValue();
        } else if (returnObject instanceof String) {
            return Double.valueOf((String)returnObject);
        } else {
            return (Double) returnObject;
        }
    }

    public void setOverallWork(Integer overallWork) {
        mLazy.remove("overallWork");
        mLazy.put("overallWork", overallWork);
    }

    private static JSONObject generateJson(Integer allReps, Integer allSeries, Integer allWorkouts, Integer overallTrainingTime, Double overallWork) {
        JSONObject jsonObject = new JSONObject();
        // Negative totals are raised to 0 before storing: allReps -3 is written as 0 and
        // overallWork -1.5 as 0.0, while zero and positive values pass through.
        if (allReps < 0) {
            allReps = 0;
        }
        if (allSeries < 0) {
            allSeries = 0;
        }
        if (allWorkouts < 0) {
            allWorkouts = 0;
        }
        if (overallTrainingTime < 0) {
            overallTrainingTime = 0;
        }
        if (overallWork < 0) {
            overallWork = 0d;
        }
        try {
            jsonObject.put("allReps", allReps);
            jsonObject.put("allSeries", allSeries);
            jsonObject.put("allWorkouts", allWorkouts);
            jsonObject.put("overallTrainingTime", overallTrainingTime);
            jsonObject.put("overallWork", overallWork);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return jsonObject;
    }

    private static JSONObject generateJson(StatisticsData statisticsData) {
        // Reads the values back through the getters, so clamping and string normalisation apply
        // again when writing out.
        return generateJson(statisticsData.getAllReps(), statisticsData.getAllSeries(), statisticsData.getAllWorkouts(), statisticsData.getOverallTrainingTime(), statisticsData.getOverallWork());
    }

    public static StatisticsData getStatisticsDataFromString(String statisticsDataString) {
        // Null or empty input gives null rather than an empty object, so callers must check for
        // null.
        if (statisticsDataString == null || statisticsDataString.equals("")) {
            return null;
        } else {
            try {
                JSONObject statisticsDataJSON = new JSONObject(statisticsDataString);
                // The Object constructor re-parses the JSON's text form.
                return new StatisticsData(statisticsDataJSON);
            } catch (JSONException ex) {
                // Malformed JSON is printed and also yields null.
                ex.printStackTrace();
            }
        }
        return null;
    }

    public static String parseStatisticsDataToString(StatisticsData statisticsData) {
        // Returns a single JSON object as text, which getStatisticsDataFromString can read back.
        JSONObject statisticsDataJSON = generateJson(statisticsData);
        return statisticsDataJSON.toString();
    }

}
