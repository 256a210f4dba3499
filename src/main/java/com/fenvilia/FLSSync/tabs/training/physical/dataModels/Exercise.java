package com.fenvilia.FLSSync.tabs.training.physical.dataModels;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One exercise of a workout. A workout's exercises are stored in its document as the string
 * "selectedExercises": a JSON array of objects with the keys exerciseName, exerciseType,
 * upperLower, trainingMean, series, reps, weight, timer and isFailure. A null series or weight is
 * left out of its object, so it reads back as null, apart from 0.
 */
public class Exercise {

    private String exerciseName;
    private String exerciseType;
    private String upperLower;
    private String trainingMean;
    private Integer series;
    private Integer reps;
    private Double weight;
    private Integer timer;
    private Boolean isFailure;

    /**
     * A blank row added by the user ("custom", so a beginner's row keeps its name box).
     */
    public Exercise() {
        this("", "custom", "", "", 0, 0, null, 0, false);
    }

    public Exercise(String exerciseName, String exerciseType, String upperLower, String trainingMean,
                    Integer series, Integer reps, Double weight, Integer timer) {
        this(exerciseName, exerciseType, upperLower, trainingMean, series, reps, weight, timer, false);
    }

    /**
     * Reps and timer are never null (a null argument gives 0); series and weight may be null.
     */
    public Exercise(String exerciseName, String exerciseType, String upperLower, String trainingMean,
                    Integer series, Integer reps, Double weight, Integer timer, boolean isFailure) {
        this.exerciseName = textOrEmpty(exerciseName);
        this.exerciseType = textOrEmpty(exerciseType);
        this.upperLower = textOrEmpty(upperLower);
        this.trainingMean = textOrEmpty(trainingMean);
        this.series = series;
        this.reps = reps != null ? reps : 0;
        this.weight = weight;
        this.timer = timer != null ? timer : 0;
        this.isFailure = isFailure;
    }

    public String getExerciseName() {
        return exerciseName;
    }

    public void setExerciseName(String exerciseName) {
        this.exerciseName = textOrEmpty(exerciseName);
    }

    public String getExerciseType() {
        return exerciseType;
    }

    public void setExerciseType(String exerciseType) {
        this.exerciseType = textOrEmpty(exerciseType);
    }

    public String getUpperLower() {
        return upperLower;
    }

    public String getTrainingMean() {
        return trainingMean;
    }

    public Integer getSeries() {
        return series;
    }

    /**
     * Takes the text of the series field; empty or unreadable text gives 0.
     */
    public void setSeries(String series) {
        this.series = parseInteger(series);
    }

    public Integer getReps() {
        return reps;
    }

    /**
     * Takes the text of the reps field. A dropset row shows its reps as "8+8+8", which gives 8
     * back; empty or unreadable text gives 0.
     */
    public void setReps(String reps) {
        this.reps = parseInteger(reps);
    }

    /**
     * Null means no load (body weight); 0.0 is a load of 0.
     */
    public Double getWeight() {
        return weight;
    }

    /**
     * Takes the text of the weight field, with a decimal point or comma. Null, empty or
     * unreadable text gives null.
     */
    public void setWeight(String weight) {
        this.weight = parseDouble(weight);
    }

    /**
     * Seconds; -1 means no timer.
     */
    public Integer getTimer() {
        return timer;
    }

    /**
     * Takes seconds as text; empty or unreadable text (such as "null") gives 0.
     */
    public void setTimer(String timer) {
        this.timer = parseInteger(timer);
    }

    public Boolean isFailure() {
        return isFailure;
    }

    public void setIsFailure(boolean isFailure) {
        this.isFailure = isFailure;
    }

    private static String textOrEmpty(String text) {
        return text != null ? text : "";
    }

    /**
     * Reads the number before any "+", so "8+8+8" gives 8. Anything unreadable gives 0.
     */
    private static Integer parseInteger(String text) {
        if (text == null) {
            return 0;
        }
        int plus = text.indexOf('+');
        String number = (plus >= 0 ? text.substring(0, plus) : text).trim();
        try {
            return Integer.valueOf(number);
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    private static Double parseDouble(String text) {
        if (text == null) {
            return null;
        }
        String number = text.trim().replace(',', '.');
        if (number.equals("") || number.equals("null")) {
            return null;
        }
        try {
            return Double.valueOf(number);
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    private static JSONObject generateJson(Exercise exercise) {
        JSONObject jsonObject = new JSONObject();
        try {
            // A null value is not put, so the key is absent and reads back as null.
            jsonObject.put("exerciseName", exercise.getExerciseName());
            jsonObject.put("exerciseType", exercise.getExerciseType());
            jsonObject.put("upperLower", exercise.getUpperLower());
            jsonObject.put("trainingMean", exercise.getTrainingMean());
            jsonObject.put("series", exercise.getSeries());
            jsonObject.put("reps", exercise.getReps());
            jsonObject.put("weight", exercise.getWeight());
            jsonObject.put("timer", exercise.getTimer());
            jsonObject.put("isFailure", exercise.isFailure());
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return jsonObject;
    }

    private static Exercise fromJson(JSONObject jsonObject) throws JSONException {
        Integer series = jsonObject.isNull("series") ? null : jsonObject.getInt("series");
        Double weight = jsonObject.isNull("weight") ? null : jsonObject.getDouble("weight");
        return new Exercise(jsonObject.optString("exerciseName", ""),
                jsonObject.optString("exerciseType", ""),
                jsonObject.optString("upperLower", ""),
                jsonObject.optString("trainingMean", ""),
                series,
                jsonObject.optInt("reps", 0),
                weight,
                jsonObject.optInt("timer", 0),
                jsonObject.optBoolean("isFailure", false));
    }

    /**
     * The list is stored whole, in order, for beginners and others alike: positions matter to
     * the beginner programmes and their rows with empty names are kept.
     */
    public static String generateExerciseString(List<Exercise> exercises, boolean isBeginner) {
        JSONArray exercisesArray = new JSONArray();
        if (exercises != null) {
            for (Exercise exercise : exercises) {
                exercisesArray.put(generateJson(exercise));
            }
        }
        return exercisesArray.toString();
    }

    /**
     * Null or empty input gives an empty list. On a JSON error, the entries parsed before the
     * error are returned.
     */
    public static ArrayList<Exercise> parseExerciseListString(String exercisesString) {
        ArrayList<Exercise> exercises = new ArrayList<>();
        if (exercisesString == null || exercisesString.equals("")) {
            return exercises;
        }
        try {
            JSONArray exercisesArray = new JSONArray(exercisesString);
            for (int i = 0; i < exercisesArray.length(); i++) {
                // An element may be an object or an object's JSON string.
                exercises.add(fromJson(new JSONObject(exercisesArray.get(i).toString())));
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return exercises;
    }

    /**
     * Builds the list from WorkoutListAdapter's parallel lists. A weight is the text of a Double
     * or null (no load); a missing isFailure array means false.
     */
    public static ArrayList<Exercise> generateExerciseList(ArrayList<String> names, ArrayList<String> types,
                                                           ArrayList<String> upperLower, ArrayList<String> trainingMean,
                                                           ArrayList<Integer> series, ArrayList<Integer> reps,
                                                           ArrayList<String> weights, ArrayList<Integer> timers,
                                                           boolean[] isFailure) {
        ArrayList<Exercise> exercises = new ArrayList<>();
        if (names == null) {
            return exercises;
        }
        for (int i = 0; i < names.size(); i++) {
            boolean failure = isFailure != null && i < isFailure.length && isFailure[i];
            exercises.add(new Exercise(names.get(i), elementAt(types, i), elementAt(upperLower, i),
                    elementAt(trainingMean, i), elementAt(series, i), elementAt(reps, i),
                    parseDouble(elementAt(weights, i)), elementAt(timers, i), failure));
        }
        return exercises;
    }

    private static <T> T elementAt(List<T> list, int index) {
        return list != null && index < list.size() ? list.get(index) : null;
    }

    /**
     * The work of one exercise in kg: series × reps × load, where an exercise with no load
     * (null or 0) moves the user's body weight.
     */
    public static double getAddedWork(Double userWeight, Exercise exercise) {
        Integer series = exercise.getSeries();
        Integer reps = exercise.getReps();
        if (series == null || reps == null) {
            return 0.0;
        }
        Double load = exercise.getWeight();
        if (load == null || load == 0.0) {
            load = userWeight != null ? userWeight : 0.0;
        }
        return series * reps * load;
    }

    /**
     * The work of a whole workout in kg, rounded, from its stored exercises string.
     */
    public static Integer calculateOverallWork(double bodyWeight, String selectedExercisesString) {
        double work = 0.0;
        for (Exercise exercise : parseExerciseListString(selectedExercisesString)) {
            work += getAddedWork(bodyWeight, exercise);
        }
        return (int) Math.round(work);
    }

}
