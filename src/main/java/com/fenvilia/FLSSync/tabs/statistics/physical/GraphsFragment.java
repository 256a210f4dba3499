/*
 * Draws two toggleable charts in a child fragment of StatsPhysicalFragment: workout RPE ratings
 * against overall work, and body weight against body-fat percentage, each plotted over dates. Each
 * button flips its own flag, and turning one graph on turns the other off, so at most one is
 * shown. A graph is rebuilt from Couchbase Lite data, through ApplicationFLS and the user id
 * copied from the parent, every time it is switched on; showHideGraphs then applies both flags to
 * view visibility. Both graphs share LABEL_FORMATTER, which prints x values as dates and y values
 * without a trailing fraction when whole.
 */
package com.fenvilia.FLSSync.tabs.statistics.physical;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Document;
import com.couchbase.lite.QueryEnumerator;
import com.couchbase.lite.QueryRow;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.LabelFormatter;
import com.jjoe64.graphview.Viewport;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;
import com.fenvilia.FLSSync.ApplicationFLS;
import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.tabs.statistics.physical.dataModels.Measurement;
import com.fenvilia.FLSSync.util.Common;
import com.fenvilia.FLSSync.util.MapComparator;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GraphsFragment extends Fragment {

    /**
     * Set in onCreateView and used by the query helpers to reach the workouts view and the user
     * document.
     */
    ApplicationFLS application;

    View rootView;
    TextView graphsLabel;

    LinearLayout graphsCollapsible;
    LinearLayout graphsGrid;
    ImageButton showMoreGraphs;

    /**
     * At most one of these flags is true, because switching one on clears the other in the click
     * handlers.
     */
    boolean isBodyFatVisible = false;
    boolean isRPEVisible = false;

    /**
     * Copied once from the parent in onCreateView; later changes to the parent's value are not
     * picked up here.
     */
    String savedUserId;

    public static GraphsFragment newInstance() {
        return new GraphsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The application is reached through the parent fragment's activity, so this fragment must
        // be hosted as a child fragment.
        application = (ApplicationFLS) getParentFragment().getActivity().getApplication();
        rootView = inflater.inflate(R.layout.graphs_fragment, container, false);
        graphsLabel = (TextView) rootView.findViewById(R.id.graphsLabel);

        Button showFatGraphBtn = (Button) rootView.findViewById(R.id.showBodyFatGraph);
        showFatGraphBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The graph is drawn before showHideGraphs makes it visible, so it never appears
                // with stale or empty series.
                isBodyFatVisible = !isBodyFatVisible;
                if(isBodyFatVisible) {
                    drawFatAndMusclesGraph();
                    isRPEVisible = false;
                }
                showHideGraphs();
                // When the graph is hidden, focus goes back to the label instead of staying on a
                // view that is now gone.
                if(!isBodyFatVisible) {
                    graphsLabel.requestFocus();
                }
            }
        });

        Button showRPEGraphBtn = (Button) rootView.findViewById(R.id.showRPEGraph);
        showRPEGraphBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isRPEVisible = !isRPEVisible;
                if(isRPEVisible) {
                    drawLoadAndRpeGraph();
                    isBodyFatVisible = false;
                }
                showHideGraphs();
                if(!isRPEVisible) {
                    graphsLabel.requestFocus();
                }
            }
        });

        graphsCollapsible = (LinearLayout) rootView.findViewById(R.id.graphsCollapsible);
        showMoreGraphs = (ImageButton) rootView.findViewById(R.id.showMoreGraphs);
        graphsGrid = (LinearLayout) rootView.findViewById(R.id.graphsGrid);

        // The header row and the arrow button both hand the grid and arrow to the parent's
        // expandCollapseSection, so both toggle the same section.
        graphsCollapsible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((StatsPhysicalFragment) getParentFragment()).expandCollapseSection(graphsGrid, showMoreGraphs);
            }
        });

        showMoreGraphs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((StatsPhysicalFragment) getParentFragment()).expandCollapseSection(graphsGrid, showMoreGraphs);
            }
        });

        // Read here rather than in newInstance, so the parent must have its savedUserId set before
        // this view is created.
        savedUserId = ((StatsPhysicalFragment) getParentFragment()).savedUserId;

        return rootView;
    }

    /**
     * Applies both flags every time, so the graph that was just switched off is hidden as well.
     */
    private void showHideGraphs() {
        showHideBodyGraph();
        showHideRPEGraph();
    }

    private void showHideBodyGraph() {
        // GONE rather than INVISIBLE, so a hidden graph takes up no layout space.
        int visibility = isBodyFatVisible ? View.VISIBLE : View.GONE;

        GraphView graphFat = (GraphView) rootView.findViewById(R.id.graphFatAndMuscles);

        graphFat.setVisibility(visibility);

        if(isBodyFatVisible) {
            graphFat.requestFocus();
        }
    }

    private void showHideRPEGraph() {
        int visibility = isRPEVisible ? View.VISIBLE : View.GONE;

        GraphView graphRPE = (GraphView) rootView.findViewById(R.id.graphLoadAndRpe);

        graphRPE.setVisibility(visibility);

        if(isRPEVisible) {
            graphRPE.requestFocus();
        }
    }

    private void drawLoadAndRpeGraph() {
        GraphView loadAndRpe = (GraphView) rootView.findViewById(R.id.graphLoadAndRpe);
        // Clearing every series and the second scale first keeps repeated toggles from stacking
        // duplicate lines on the same graph.
        loadAndRpe.removeAllSeries();
        loadAndRpe.clearSecondScale();
        loadAndRpe.refreshDrawableState();

        Map<Date, Integer> rpeMap = getRpeMap();
        Map<Date, Integer> overallWorkMap = getOverallWorkMap();

        DataPoint[] rpePoints = getDataPointsFromMap(rpeMap);
        DataPoint[] overallWorkPoints = getDataPointsFromMap(overallWorkMap);

        LineGraphSeries<DataPoint> rpeSeries = new LineGraphSeries<>(rpePoints);
        rpeSeries.setDrawDataPoints(true);
        rpeSeries.setDataPointsRadius(8);
        rpeSeries.setThickness(6);
        rpeSeries.setColor(ContextCompat.getColor(getContext(), R.color.fenvilia_blue));
        rpeSeries.setTitle(getResources().getString(R.string.rpeLabel));
        loadAndRpe.addSeries(rpeSeries);

        getMinMaxValue(rpeMap);

        // Overall work has its own bounds because it goes on the second scale; an empty map gives
        // a (0, 0) pair.
        Pair<Integer,Integer> overallWorkMinMax = getMinMaxValue(overallWorkMap);
        Pair<Date,Date> overallWorkMinMaxKey = getMinMaxKeyValue(overallWorkMap);

        LineGraphSeries<DataPoint> overallWorkSeries = new LineGraphSeries<>(overallWorkPoints);
        overallWorkSeries.setDrawDataPoints(true);
        overallWorkSeries.setDataPointsRadius(8);
        overallWorkSeries.setThickness(6);
        overallWorkSeries.setColor(ContextCompat.getColor(getContext(), R.color.black));
        overallWorkSeries.setTitle(getResources().getString(R.string.overallWorkLabel));
        // Overall work sits on the second, right-hand scale, because its values are not limited to
        // the 0 to 10 range of the main axis.
        loadAndRpe.getSecondScale().addSeries(overallWorkSeries);
        loadAndRpe.getSecondScale().setVerticalAxisTitle(getResources().getString(R.string.overallWorkLabel));
        if(overallWorkMinMax.first != null)
            loadAndRpe.getSecondScale().setMinY(Common.roundToBottomTopValue(overallWorkMinMax.first, true, 100).intValue());
        if(overallWorkMinMax.second != null)
            loadAndRpe.getSecondScale().setMaxY(Common.roundToBottomTopValue(overallWorkMinMax.second, false, 100).intValue());

        // Second-scale labels use black to match the colour of the overall-work line.
        loadAndRpe.getGridLabelRenderer().setVerticalLabelsSecondScaleColor(ContextCompat.getColor(getContext(), R.color.black));

        loadAndRpe.getGridLabelRenderer().setLabelFormatter(LABEL_FORMATTER);

        loadAndRpe.getViewport().setXAxisBoundsManual(true);
        loadAndRpe.getViewport().setYAxisBoundsManual(true);
        // The x range comes only from the overall-work dates, so RPE points outside those dates
        // lie off the initial view.
        if(overallWorkMinMaxKey.first != null)
            loadAndRpe.getViewport().setMinX(overallWorkMinMaxKey.first.getTime());
        if(overallWorkMinMaxKey.second != null) {
            if(!overallWorkMinMaxKey.first.equals(overallWorkMinMaxKey.second)) {
                loadAndRpe.getViewport().setMaxX(overallWorkMinMaxKey.second.getTime());
            }
            else {
                loadAndRpe.getViewport().setMaxX(increaseDateForMonth(overallWorkMinMaxKey.second).getTime());
            }
        }
        // The main axis is fixed at 0 to 10, the same range getRpeMap accepts for ratings.
        loadAndRpe.getViewport().setMinY(0);
        loadAndRpe.getViewport().setMaxY(10);
        loadAndRpe.getViewport().setDrawBorder(true);
        loadAndRpe.getViewport().setScalable(true);
        loadAndRpe.getViewport().setScrollableY(true);
        loadAndRpe.getLegendRenderer().setVisible(true);
        loadAndRpe.getLegendRenderer().setFixedPosition(5, 5);
        loadAndRpe.setTitle(getString(R.string.graphWorkAndRPE));
        loadAndRpe.setTitleTextSize(24);
    }

    /**
     * Calendar.add clamps to the last valid day, so 31 January becomes 28 or 29 February.
     */
    private Date increaseDateForMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MONTH, 1);
        return calendar.getTime();
    }

    /**
     * An empty or null map gives a pair of current times, which makes the callers' equal-dates
     * branch add a one-month window.
     */
    private <T extends Number> Pair<Date, Date> getMinMaxKeyValue(Map<Date, T> map) {
        if(map == null || map.isEmpty()) {
            return new Pair<>(new Date(), new Date());
        }

        return MapComparator.minMaxByKey(map);
    }

    /**
     * Points follow the map's iteration order, which is why the builders return their maps through
     * MapComparator.sortByKey; each value must be non-null because doubleValue is called on it.
     */
    private <T extends Number> DataPoint[] getDataPointsFromMap(Map<Date, T> map) {
        DataPoint[] dataPoints = new DataPoint[map.values().size()];

        int i = 0;
        for(Map.Entry<Date,T> entry : map.entrySet()) {
            dataPoints[i] = new DataPoint(entry.getKey(), entry.getValue().doubleValue());
            i++;
        }

        return dataPoints;
    }

    /**
     * The (0, 0) fallback keeps the callers' null checks from being the only guard on an empty
     * map.
     */
    private Pair<Integer,Integer> getMinMaxValue(Map<Date, Integer> map) {
        if(map == null || map.isEmpty()) {
            return new Pair<>(0, 0);
        }

        return MapComparator.minMaxByValue(map);
    }

    private Pair<Double,Double> getMinMaxDoubleValue(Map<Date, Double> map) {
        if(map == null || map.isEmpty()) {
            return new Pair<>(0.0, 0.0);
        }

        return MapComparator.minMaxByValue(map);
    }


    /**
     * Keeps one rating per calendar day from the user's workouts query; when two workouts fall on
     * the same day, the one read later replaces the earlier.
     */
    private Map<Date, Integer> getRpeMap() {
        Map<Date,Integer> map = new HashMap<>();

        try {
            // If the query throws, the error is printed and whatever was collected so far,
            // possibly nothing, is still returned.
            QueryEnumerator queryEnumerator = application.getUserWorkoutsView(savedUserId).createQuery().run();

            QueryRow resultRow;
            Document resultDoc;
            while (queryEnumerator.hasNext()) {
                resultRow = queryEnumerator.next();
                resultDoc = resultRow.getDocument();

                Integer rpeRating = (Integer) resultDoc.getProperty("rpeRating");
                // Ratings outside 0 to 10 inclusive are skipped, so every plotted point fits the
                // fixed 0 to 10 main axis.
                if(rpeRating == null || rpeRating < 0 || rpeRating > 10) {
                    continue;
                }

                Integer scheduledYear = (Integer) resultDoc.getProperty("scheduled_year");
                Integer scheduledMonth = (Integer) resultDoc.getProperty("scheduled_month");
                Integer scheduledDay = (Integer) resultDoc.getProperty("scheduled_day");
                Calendar rpeDate = GregorianCalendar.getInstance();
                // Calendar months are zero-based, so the stored scheduled_month value is used as
                // is: 0 means January.
                rpeDate.set(scheduledYear, scheduledMonth, scheduledDay);
                // Clearing the time fields puts each workout at local midnight, so workouts on the
                // same day map to the same key and line up across both maps.
                rpeDate.set(Calendar.HOUR_OF_DAY, 0);
                rpeDate.set(Calendar.MINUTE, 0);
                rpeDate.set(Calendar.SECOND, 0);
                rpeDate.set(Calendar.MILLISECOND, 0);

                map.put(rpeDate.getTime(), rpeRating);
            }
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }

        return MapComparator.sortByKey(map);

    }

    /**
     * Same query and date handling as getRpeMap, but keyed on overallWork; null or zero entries
     * are skipped and negative values are kept.
     */
    private Map<Date, Integer> getOverallWorkMap() {
        Map<Date,Integer> map = new HashMap<>();

        try {
            QueryEnumerator queryEnumerator = application.getUserWorkoutsView(savedUserId).createQuery().run();

            QueryRow resultRow;
            Document resultDoc;
            while (queryEnumerator.hasNext()) {
                resultRow = queryEnumerator.next();
                resultDoc = resultRow.getDocument();

                Integer overallWork = (Integer) resultDoc.getProperty("overallWork");
                if(overallWork == null || overallWork.intValue() == 0) {
                    continue;
                }

                Integer scheduledYear = (Integer) resultDoc.getProperty("scheduled_year");
                Integer scheduledMonth = (Integer) resultDoc.getProperty("scheduled_month");
                Integer scheduledDay = (Integer) resultDoc.getProperty("scheduled_day");
                Calendar workoutDate = GregorianCalendar.getInstance();
                workoutDate.set(scheduledYear, scheduledMonth, scheduledDay);
                workoutDate.set(Calendar.HOUR_OF_DAY, 0);
                workoutDate.set(Calendar.MINUTE, 0);
                workoutDate.set(Calendar.SECOND, 0);
                workoutDate.set(Calendar.MILLISECOND, 0);

                map.put(workoutDate.getTime(), overallWork);
            }
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }

        return MapComparator.sortByKey(map);

    }

    /**
     * Weight goes on the main axis and body fat on the second scale, both read from the user
     * document's measurement list.
     */
    private void drawFatAndMusclesGraph() {
        GraphView graphFatAndMuscles = (GraphView) rootView.findViewById(R.id.graphFatAndMuscles);
        graphFatAndMuscles.removeAllSeries();
        graphFatAndMuscles.clearSecondScale();
        graphFatAndMuscles.refreshDrawableState();

        // The pair holds weights first and body fat second.
        Pair<Map<Date, Double>, Map<Date, Double>> weightAndFatMapsPair = getWeightAndFatMaps();

        Map<Date, Double> weightsMap = weightAndFatMapsPair.first;
        Map<Date, Double> fatMap = weightAndFatMapsPair.second;

        DataPoint[] weightsDataPoints = getDataPointsFromMap(weightsMap);
        DataPoint[] fatDataPoints = getDataPointsFromMap(fatMap);

        LineGraphSeries<DataPoint> weightSeries = new LineGraphSeries<>(weightsDataPoints);
        weightSeries.setDrawDataPoints(true);
        weightSeries.setDataPointsRadius(8);
        weightSeries.setThickness(6);
        weightSeries.setColor(ContextCompat.getColor(getContext(), R.color.fenvilia_blue));
        weightSeries.setTitle(getResources().getString(R.string.weightsLabel));
        graphFatAndMuscles.addSeries(weightSeries);

        Pair<Double, Double> weightsMinMax = getMinMaxDoubleValue(weightsMap);
        Pair<Double, Double> fatMinMax = getMinMaxDoubleValue(fatMap);
        Pair<Date,Date> weightsMinMaxKey = getMinMaxKeyValue(weightsMap);

        // The fat axis bounds are passed through Common.roundToBottomTopValue with a step of 5;
        // with no measurements both inputs are 0.0.
        Double fatMin = Common.roundToBottomTopValue(fatMinMax.first, true, 5);
        Double fatMax = Common.roundToBottomTopValue(fatMinMax.second, false, 5);

        LineGraphSeries<DataPoint> fatSeries = new LineGraphSeries<>(fatDataPoints);
        fatSeries.setDrawDataPoints(true);
        fatSeries.setDataPointsRadius(8);
        fatSeries.setThickness(6);
        fatSeries.setColor(ContextCompat.getColor(getContext(), R.color.black));
        fatSeries.setTitle(getResources().getString(R.string.bodyFatLabel));
        graphFatAndMuscles.getSecondScale().addSeries(fatSeries);
        graphFatAndMuscles.getSecondScale().setVerticalAxisTitle(getResources().getString(R.string.bodyFatLabel));
        graphFatAndMuscles.getSecondScale().setMinY(fatMin);
        graphFatAndMuscles.getSecondScale().setMaxY(fatMax);

        graphFatAndMuscles.getGridLabelRenderer().setVerticalLabelsSecondScaleColor(ContextCompat.getColor(getContext(), R.color.black));

        graphFatAndMuscles.getGridLabelRenderer().setLabelFormatter(LABEL_FORMATTER);

        graphFatAndMuscles.getViewport().setXAxisBoundsManual(true);
        graphFatAndMuscles.getViewport().setYAxisBoundsManual(true);
        // The x range is taken from the weight dates only; since both maps share the same keys, it
        // also covers the fat points.
        if(weightsMinMaxKey.first != null)
            graphFatAndMuscles.getViewport().setMinX(weightsMinMaxKey.first.getTime());
        if(weightsMinMaxKey.second != null) {
            if(!weightsMinMaxKey.first.equals(weightsMinMaxKey.second)) {
                graphFatAndMuscles.getViewport().setMaxX(weightsMinMaxKey.second.getTime());
            }
            else {
                graphFatAndMuscles.getViewport().setMaxX(increaseDateForMonth(weightsMinMaxKey.second).getTime());
            }
        }
        if(weightsMinMax.first != null)
            graphFatAndMuscles.getViewport().setMinY(weightsMinMax.first);
        // The top is set only when it differs from the bottom; with a single weight, the main axis
        // keeps its earlier maximum rather than collapsing to zero height.
        if(weightsMinMax.second != null && !weightsMinMax.second.equals(weightsMinMax.first))
            graphFatAndMuscles.getViewport().setMaxY(weightsMinMax.second);
        graphFatAndMuscles.getViewport().setDrawBorder(true);
        graphFatAndMuscles.getViewport().setScalable(true);
        graphFatAndMuscles.getViewport().setScrollableY(true);
        graphFatAndMuscles.getLegendRenderer().setVisible(true);
        graphFatAndMuscles.getLegendRenderer().setFixedPosition(5, 5);
        graphFatAndMuscles.setTitle(getString(R.string.graphFatAndWeight));
        graphFatAndMuscles.setTitleTextSize(24);
    }

    /**
     * Builds two maps with the same date keys from one list of measurements; a date that repeats
     * keeps its last measurement in both maps.
     */
    private Pair<Map<Date,Double>,Map<Date,Double>> getWeightAndFatMaps() {
        Map<Date, Double> fatMap = new HashMap<>();
        Map<Date,Double> weightMap = new HashMap<>();

        try {
            // Any exception, including a missing document or an unparsable string, is printed and
            // ends up with whatever entries were added before it.
            Document userDocument = application.getUserDocument(savedUserId);

            String measurementsStr = ((String) userDocument.getProperty("bodyFatPercentages"));
            List<Measurement> measurements = Measurement.getMeasurementsFromString(measurementsStr);

            Calendar measurementDate;
            double percentage;
            for(Measurement measurement : measurements) {
                measurementDate = measurement.getMeasurementDate();
                // Unlike workout dates, measurement times are not cleared to midnight, so points
                // keep their time of day.
                Date correctDate = measurementDate.getTime();

                // Fat percentages are rounded through Common.roundTo1DecimalPlaces; weights are
                // stored unchanged.
                percentage = Common.roundTo1DecimalPlaces(measurement.getPercentage()).doubleValue();
                fatMap.put(correctDate, percentage);
                weightMap.put(correctDate, measurement.getWeight());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Map<Date, Double> sortedWeight = MapComparator.sortByKey(weightMap);
        Map<Date, Double> sortedFat = MapComparator.sortByKey(fatMap);

        return new Pair<>(sortedWeight, sortedFat);
    }


    /**
     * A single shared formatter keeps the date and number labels the same on both graphs.
     */
    public static final LabelFormatter LABEL_FORMATTER = new LabelFormatter() {
        @Override
        public String formatLabel(double value, boolean isValueX) {
            if (isValueX) {
                // DataPoint stores a Date as its millisecond time, so casting the x value to long
                // rebuilds that same date.
                return Common.getDateToString(new Date((long) value));
            } else {
                // Whole values print without a fraction, so 7.0 shows as "7" while 7.5 stays
                // "7.5".
                if(Common.isInteger(value)) {
                    return String.valueOf((int) value);
                }
                else {
                    return String.valueOf(value);
                }
            }
        }

        // Left empty because the labels depend only on the value itself, not on the viewport.
        @Override
        public void setViewport(Viewport viewport) {

        }
    };
}
