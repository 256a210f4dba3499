/*
 * Wraps one body measurement (weight, percentage and date) in a Couchbase Lite LazyJsonObject, and
 * converts lists of them to and from a JSON array string. Getters read values by key and normalise
 * integers, numeric strings and the text "null" into Double or null. Writing a list turns each
 * entry into its own JSON text, so the array holds strings; reading accepts strings or objects
 * because each element is rebuilt from its toString. Loaded lists come back sorted by calendar day
 * through a shared comparator.
 */
package com.fenvilia.FLSSync.tabs.statistics.physical.dataModels;

import com.couchbase.lite.support.LazyJsonObject;
import com.fenvilia.FLSSync.util.Common;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Measurement {

    private LazyJsonObject mLazy;

    public Measurement(Double weight, Double percentage, Calendar measurementDate) {
        // The date is stored as text via Common; getMeasurementDate converts it back.
        byte[] bytes = generateJson(weight, percentage, Common.convertCalendarToString(measurementDate)).toString().getBytes();
        mLazy = new LazyJsonObject(bytes);
    }

    public Measurement(Object object) {
        // Accepts anything whose toString is JSON text, such as a JSONObject or the string
        // elements written by parseMeasurementsToString.
        byte[] bytes = object.toString().getBytes();
        mLazy = new LazyJsonObject(bytes);
    }

    public Double getWeight() {
        Object returnObject = mLazy.get("weight");
        if (returnObject == null) {
            return null;
        }
        // Handles the stored forms in order: the text "null" or empty text gives null, an Integer
        // such as 70 gives 70.0, a string such as "72.5" is parsed, and anything else is cast to
        // Double.
        if (returnObject.equals("null") || returnObject.equals("")) {
            return null;
        } else if (returnObject instanceof Integer) {
            return new Double((Integer) returnObject);
        } else if (returnObject instanceof String) {
            return Double.parseDouble((String) returnObject);
        } else {
            return (Double) returnObject;
        }
    }

    public void setWeight(Double weight) {
        mLazy.remove("weight");
        mLazy.put("weight", weight);
    }

    public Double getPercentage() {
        Object returnObject = mLazy.get("percentage");
        if (returnObject == null) {
            return null;
        }
        if (returnObject.equals("null") || returnObject.equals("")) {
            return null;
        } else if (returnObject instanceof Integer) {
            return new Double((Integer) returnObject);
        } else if (returnObject instanceof String) {
            return Double.parseDouble((String) returnObject);
        } else {
            return (Double) returnObject;
        }
    }

    public void setPercentage(Double percentage) {
        mLazy.remove("percentage");
        mLazy.put("percentage", percentage);
    }

    public Calendar getMeasurementDate() {
        // The date is expected as a string; empty text is treated like a missing date.
        String dateString = (String)mLazy.get("measurementDate");
        if (dateString == null || dateString.equals("")) {
            return null;
        } else {
            return Common.convertStringToCalendar(dateString);
        }
    }

    public void setMeasurementDate(Calendar date) {
        mLazy.remove("measurementDate");
        mLazy.put("measurementDate", Common.convertCalendarToString(date));
    }

    private static JSONObject generateJson(Double weight, Double percentage, String measurementDate) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("weight", weight);
            jsonObject.put("percentage", percentage);
            jsonObject.put("measurementDate", measurementDate);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return jsonObject;
    }

    private static JSONObject generateJson(Measurement measurement) {
        // Round-trips through the getters, so numeric strings and the text "null" are normalised
        // before writing.
        return generateJson(measurement.getWeight(), measurement.getPercentage(), Common.convertCalendarToString(measurement.getMeasurementDate()));
    }

    public static List<Measurement> getMeasurementsFromString(String measurementsString) {
        List<Measurement> measurements = new ArrayList<>();
        if (measurementsString == null || measurementsString.equals("")) {
            return measurements;
        } else {
            try {
                JSONArray measurementsArray = new JSONArray(measurementsString);
                for (int i = 0; i < measurementsArray.length(); i++) {
                    Object measurementObjectString = measurementsArray.get(i);
                    measurements.add(new Measurement(measurementObjectString));
                }
                // Sorted ascending by day; Collections.sort is stable, so entries on the same day
                // keep their array order.
                Collections.sort(measurements , measurementComparator);
                return measurements;
            } catch (JSONException ex) {
                // On a parse error the list built so far is returned unsorted, which is empty if
                // the outer array itself failed to parse.
                ex.printStackTrace();
            }
        }
        return measurements;
    }

    public static String parseMeasurementsToString(List<Measurement> measurements) {
        JSONArray measurementsArray = new JSONArray();
        for (int i = 0; i < measurements.size(); i++) {
            // Each element is stored as a JSON string rather than a nested object.
            measurementsArray.put(generateJson(measurements.get(i)).toString());
        }
        return measurementsArray.toString();
    }

    /**
     * Matches on equal weight and percentage plus the same year, month and day, ignoring time of
     * day: 70.0 and 20.0 on the same date at 08:00 and at 21:00 count as one entry.
     */
    public boolean isElementOf(List<Measurement> measurements) {
        for (Measurement measurement : measurements) {
            if (this.getWeight().equals(measurement.getWeight()) && this.getPercentage().equals(measurement.getPercentage())) {
                Calendar thisDate = this.getMeasurementDate();
                Calendar elementDate = measurement.getMeasurementDate();
                if (thisDate.get(Calendar.YEAR) == elementDate.get(Calendar.YEAR) &&
                        thisDate.get(Calendar.MONTH) == elementDate.get(Calendar.MONTH) &&
                        thisDate.get(Calendar.DAY_OF_MONTH) == elementDate.get(Calendar.DAY_OF_MONTH))  {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Orders by year, then month, then day of month, returning 1, -1 or 0; time of day never
     * affects the order.
     */
    private static Comparator<Measurement> measurementComparator = new Comparator<Measurement>(){

        @Override
        public int compare(Measurement first, Measurement second) {
            Calendar dateFirst = first.getMeasurementDate();
            int yearFirst = dateFirst.get(Calendar.YEAR);
            int monthFirst = dateFirst.get(Calendar.MONTH);
            int dayFirst = dateFirst.get(Calendar.DAY_OF_MONTH);
            Calendar dateSecond = second.getMeasurementDate();
            int yearSecond = dateSecond.get(Calendar.YEAR);
            int monthSecond = dateSecond.get(Calendar.MONTH);
            int daySecond = dateSecond.get(Calendar.DAY_OF_MONTH);
            if (yearFirst > yearSecond) {
                return 1;
            } else if (yearSecond > yearFirst) {
                return -1;
            } else {
                if (monthFirst > monthSecond) {
                    return 1;
                } else if (monthSecond > monthFirst) {
                    return -1;
                } else {
                    if (dayFirst > daySecond) {
                        return 1;
                    } else if (daySecond > dayFirst) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        }};

}
