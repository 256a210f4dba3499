/*
 * Activity that estimates target body weights from an entered body weight and body-fat percentage.
 * onCreate reads weight, age, sex and the last body-fat percentage from the starting Intent,
 * prefills the two inputs, hides the five result rows and builds a lookup table keyed by age
 * decade, then sex, then one of five keys (90 down to 50) that each hold a fat percentage. A click
 * on the calculate button checks both inputs. calculateIdealWeight then derives lean mass, looks
 * up the row for the user's age bucket and sex, and writes the five result rows, which onClick
 * then makes visible.
 */
package com.fenvilia.FLSSync.tabs.statistics.physical;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.ArrayMap;

import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.util.Common;

import java.util.Map;

public class IdealBodyWeightDialog extends AppCompatActivity implements View.OnClickListener {

    /**
     * Inputs for body weight and body-fat percentage. Both are parsed again as doubles on every
     * calculation.
     */
    EditText weight;
    EditText percentage;
    /**
     * Result rows 1 to 5 show the weights for table keys 90, 80, 70, 60 and 50 in that order.
     * These fields are bound inside showFields, not in onCreate.
     */
    TextView idealBodyWeight1Value;
    TextView idealBodyWeight2Value;
    TextView idealBodyWeight3Value;
    TextView idealBodyWeight4Value;
    TextView idealBodyWeight5Value;

    String savedUserId;
    String savedWeight;
    String savedGender;
    /**
     * Zero means the Intent carried no value, and the percentage box is then left empty.
     */
    Double lastPercentage;
    /**
     * Defaults to 0 when the Intent lacks the extra; getAgeBucket clamps that to the 20 bucket.
     */
    Integer savedAge;

    /**
     * Age bucket (20 to 60 in tens) -> sex ("M" or "F") -> key (90, 80, 70, 60, 50) -> body-fat
     * percentage. It is filled once by fillStandardValues.
     */
    Map<Integer, Map<String, Map<Integer, Double>>> standardValues;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent starter = getIntent();
        savedWeight = starter.getStringExtra("savedWeight");
        savedAge = starter.getIntExtra("savedAge", 0);
        savedGender = starter.getStringExtra("savedGender");
        savedUserId = starter.getStringExtra("savedUserId");
        lastPercentage = starter.getDoubleExtra("lastPercentage", 0.0);
        setContentView(R.layout.ideal_weight_dialog);

        weight = findViewById(R.id.idealBodyWeightValue);
        // Prefills only a non-empty saved weight, so the box otherwise shows its layout default.
        if (savedWeight != null && !savedWeight.equals(""))
        {
            weight.setText(savedWeight);
        }
        // Select-all on focus lets typing replace the prefilled value instead of appending to it.
        weight.setSelectAllOnFocus(true);
        percentage = findViewById(R.id.idealBodyPercentageValue);
        // Double.equals compares by value here, and 0.0 is the default used when no percentage was
        // passed.
        if (!lastPercentage.equals(0.0))
        {
            percentage.setText(lastPercentage.toString());
        }
        percentage.setSelectAllOnFocus(true);

        // Besides hiding the rows, this call binds the five result TextView fields that
        // calculateIdealWeight writes to, so it must run before any click.
        showFields(false);

        // The table is built before the button gets its listener, so a calculation always finds
        // data.
        fillStandardValues();

        Button calculateIdealWeightBtn = findViewById(R.id.calculateIdealWeight);
        calculateIdealWeightBtn.setOnClickListener(this);
    }

    /**
     * Sets the label, unit and value views of each of the five result rows to VISIBLE or GONE.
     * Every call looks the views up again and rebinds the value fields.
     */
    private void showFields(boolean visibility){

        int state = View.GONE;

        if(visibility){
            state = View.VISIBLE;
        }


        TextView weightLabel1 = (TextView) findViewById(R.id.idealBodyWeight1Label);
        TextView weightUnit1 = (TextView) findViewById(R.id.idealBodyWeight1Unit);
        idealBodyWeight1Value = (TextView) findViewById(R.id.idealBodyWeight1Value);

        weightLabel1.setVisibility(state);
        weightUnit1.setVisibility(state);
        idealBodyWeight1Value.setVisibility(state);


        TextView weightLabel2 = (TextView) findViewById(R.id.idealBodyWeight2Label);
        TextView weightUnit2 = (TextView) findViewById(R.id.idealBodyWeight2Unit);
        idealBodyWeight2Value = (TextView) findViewById(R.id.idealBodyWeight2Value);

        weightLabel2.setVisibility(state);
        weightUnit2.setVisibility(state);
        idealBodyWeight2Value.setVisibility(state);



        TextView weightLabel3 = (TextView) findViewById(R.id.idealBodyWeight3Label);
        TextView weightUnit3 = (TextView) findViewById(R.id.idealBodyWeight3Unit);
        idealBodyWeight3Value = (TextView) findViewById(R.id.idealBodyWeight3Value);

        weightLabel3.setVisibility(state);
        weightUnit3.setVisibility(state);
        idealBodyWeight3Value.setVisibility(state);


        TextView weightLabel4 = (TextView) findViewById(R.id.idealBodyWeight4Label);
        TextView weightUnit4 = (TextView) findViewById(R.id.idealBodyWeight4Unit);
        idealBodyWeight4Value = (TextView) findViewById(R.id.idealBodyWeight4Value);

        weightLabel4.setVisibility(state);
        weightUnit4.setVisibility(state);
        idealBodyWeight4Value.setVisibility(state);



        TextView weightLabel5 = (TextView) findViewById(R.id.idealBodyWeight5Label);
        TextView weightUnit5 = (TextView) findViewById(R.id.idealBodyWeight5Unit);
        idealBodyWeight5Value = (TextView) findViewById(R.id.idealBodyWeight5Value);
        weightLabel5.setVisibility(state);
        weightUnit5.setVisibility(state);
        idealBodyWeight5Value.setVisibility(state);
    }


    @Override
    public void onClick(View v) {
        // Weight is checked before percentage. The first empty box shows its own toast and returns
        // without calculating.
        if (this.weight.getText() != null && !this.weight.getText().toString().equals(""))
        {
            if (this.percentage.getText() != null && !this.percentage.getText().toString().equals(""))
            {
                try
                {
                    // A non-numeric entry in either box makes Double.parseDouble throw. The toast
                    // is shown and the rows keep whatever state they had before.
                    calculateIdealWeight();
                }
                catch (NumberFormatException e)
                {
                    Context context = getApplicationContext();
                    CharSequence text = "Please input a valid number.";
                    int duration = Toast.LENGTH_LONG;
                    Toast toast = Toast.makeText(context, text, duration);
                    toast.show();

                    return;
                }
            }
            else
            {
                Context context = getApplicationContext();
                CharSequence text = "Please input your body fat percentage.";
                int duration = Toast.LENGTH_LONG;
                Toast toast = Toast.makeText(context, text, duration);
                toast.show();

                return;
            }
        }
        else
        {
            Context context = getApplicationContext();
            CharSequence text = "Please input your weight.";
            int duration = Toast.LENGTH_LONG;
            Toast toast = Toast.makeText(context, text, duration);
            toast.show();
            return;
        }

        // Reached only after a calculation. Both empty-input branches and a number that does not
        // parse return first, so the result rows stay hidden until a calculation has filled them.
        showFields(true);

    }

    /**
     * Lean mass is weight times (1 - fat/100), and each target is the weight at which that lean
     * mass would be (100 - table percentage) percent of the body. Example: 80 kg at 25% gives lean
     * mass 60. The age-20 "M" key 90 value of 7.1 then gives 60*100/92.9, about 64.59 before
     * Common.roundTo2DecimalPlaces.
     */
    private void calculateIdealWeight ()
    {
        Double enteredPercentage = Double.parseDouble(percentage.getText().toString());
        Double weightDouble = Double.parseDouble(weight.getText().toString());
        Double leanBodyWeight = weightDouble * (1 - enteredPercentage / 100);
        // Which row is used depends on savedAge and savedGender, both fixed when the activity
        // started.
        Map<Integer, Double> values = getStandardValues();

        // The same formula is used for every key. In every table row the percentage rises as the
        // key falls, so row 5 shows the largest weight. An entered fat of 100 gives a lean mass of
        // 0 and all zeros.
        Double bw90 = Common.roundTo2DecimalPlaces(leanBodyWeight * 100 / (100 - values.get(90)));
        idealBodyWeight1Value.setText(bw90.toString());

        Double bw80 = Common.roundTo2DecimalPlaces(leanBodyWeight * 100 / (100 - values.get(80)));
        idealBodyWeight2Value.setText(bw80.toString());

        Double bw70 = Common.roundTo2DecimalPlaces(leanBodyWeight * 100 / (100 - values.get(70)));
        idealBodyWeight3Value.setText(bw70.toString());

        Double bw60 = Common.roundTo2DecimalPlaces(leanBodyWeight * 100 / (100 - values.get(60)));
        idealBodyWeight4Value.setText(bw60.toString());

        Double bw50 = Common.roundTo2DecimalPlaces(leanBodyWeight * 100 / (100 - values.get(50)));
        idealBodyWeight5Value.setText(bw50.toString());

    }
    /**
     * Two-level lookup, first by age bucket and then by savedGender. The sex string must equal the
     * table key "M" or "F" exactly.
     */
    private Map<Integer, Double> getStandardValues()
    {
        Integer ageBucket = getAgeBucket();
        Map<String, Map<Integer, Double>> entriesBySex = this.standardValues.get(ageBucket);
        return entriesBySex.get(this.savedGender);
    }


    // Rounds the age down to its decade, clamped to the 20..60 range of the table
    private Integer getAgeBucket()
    {
        Integer age = savedAge;
        // age / 10 is integer division and already truncates, so Math.floor changes nothing. For
        // example, 47 -> 4 -> 4.0 -> 40.
        Double ageTemp = Math.floor(age / 10) * 10;
        Integer ageBucket = ageTemp.intValue();

        // Ages of 70 and over use the 60 row. Ages under 20, including the default 0, use the 20
        // row.
        if (ageBucket > 60)
        {
            ageBucket = 60;
        }
        if (ageBucket < 20)
        {
            ageBucket = 20;
        }

        return ageBucket;
    }

    /**
     * Builds five age buckets (20, 30, 40, 50, 60), each with an "M" and an "F" row of five keys.
     * entry is pointed at a new map before each row, because put stores the map reference and
     * reusing one map would overwrite earlier rows.
     */
    private void fillStandardValues()
    {
        this.standardValues = new ArrayMap<Integer, Map<String, Map<Integer, Double>>>();


        Map<String, Map<Integer, Double>> age20Entries = new ArrayMap<String, Map<Integer, Double>>();

        Map<Integer, Double> entry = new ArrayMap<Integer, Double>();
        entry.put(90, 7.1);
        entry.put(80, 9.4);
        entry.put(70, 11.8);
        entry.put(60, 14.1);
        entry.put(50, 15.9);
        age20Entries.put("M", entry);

        entry = new ArrayMap<Integer, Double>();
        entry.put(90, 14.5);
        entry.put(80, 17.1);
        entry.put(70, 19.0);
        entry.put(60, 20.6);
        entry.put(50, 22.1);
        age20Entries.put("F", entry);

        this.standardValues.put(20, age20Entries);


        Map<String, Map<Integer, Double>> age30Entries = new ArrayMap<String, Map<Integer, Double>>();

        entry = new ArrayMap<Integer, Double>();
        entry.put(90, 11.3);
        entry.put(80, 13.9);
        entry.put(70, 15.9);
        entry.put(60, 17.5);
        entry.put(50, 19.0);
        age30Entries.put("M", entry);

        entry = new ArrayMap<Integer, Double>();
        entry.put(90, 15.5);
        entry.put(80, 18.0);
        entry.put(70, 20.0);
        entry.put(60, 21.6);
        entry.put(50, 23.1);
        age30Entries.put("F", entry);

        this.standardValues.put(30, age30Entries);


        Map<String, Map<Integer, Double>> age40Entries = new ArrayMap<String, Map<Integer, Double>>();

        entry = new ArrayMap<Integer, Double>();
        entry.put(90, 13.6);
        entry.put(80, 16.3);
        entry.put(70, 18.1);
        entry.put(60, 19.6);
        entry.put(50, 21.1);
        age40Entries.put("M", entry);

        entry = new ArrayMap<Integer, Double>();
        entry.put(90, 18.5);
        entry.put(80, 21.3);
        entry.put(70, 23.5);
        entry.put(60, 24.9);
        entry.put(50, 26.4);
        age40Entries.put("F", entry);

        this.standardValues.put(40, age40Entries);


        Map<String, Map<Integer, Double>> age50Entries = new ArrayMap<String, Map<Integer, Double>>();

        entry = new ArrayMap<Integer, Double>();
        entry.put(90, 15.3);
        entry.put(80, 17.9);
        entry.put(70, 19.8);
        entry.put(60, 21.3);
        entry.put(50, 22.7);
        age50Entries.put("M", entry);

        entry = new ArrayMap<Integer, Double>();
        entry.put(90, 21.1);
        entry.put(80, 25.0);
        entry.put(70, 26.6);
        entry.put(60, 28.5);
        entry.put(50, 30.1);
        age50Entries.put("F", entry);

        this.standardValues.put(50, age50Entries);


        Map<String, Map<Integer, Double>> age60Entries = new ArrayMap<String, Map<Integer, Double>>();

        entry = new ArrayMap<Integer, Double>();
        entry.put(90, 15.3);
        entry.put(80, 18.4);
        entry.put(70, 20.3);
        entry.put(60, 22.0);
        entry.put(50, 23.5);
        age60Entries.put("M", entry);

        entry = new ArrayMap<Integer, Double>();
        entry.put(90, 21.6);
        entry.put(80, 25.1);
        entry.put(70, 27.5);
        entry.put(60, 29.3);
        entry.put(50, 30.9);
        age60Entries.put("F", entry);

        this.standardValues.put(60, age60Entries);
    }

}
