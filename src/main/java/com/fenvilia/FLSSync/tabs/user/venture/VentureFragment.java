/*
 * Shows one venture type as a 28-day grid of tappable cells in four week rows, and keeps the
 * Venture's doneDays list in step with the ticks. The type comes from the "ventureType" argument;
 * onActivityCreated then takes this type's Venture from the activity's shared activeVentures map,
 * creating one if absent, and paints the grid. Taps toggle a tick and the list together. Finish
 * stamps the finish time, saves through the activity and may award an achievement and experience,
 * and Reset swaps in a fresh venture and saves.
 */
package com.fenvilia.FLSSync.tabs.user.venture;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.gridlayout.widget.GridLayout;

import com.fenvilia.FLSSync.ApplicationFLS;
import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.tabs.user.achievements.AchievementType;
import com.fenvilia.FLSSync.util.Common;

import java.util.List;

public class VentureFragment extends Fragment implements View.OnClickListener {

    View mainLayout;
    public VentureType ventureType;
    /**
     * The same object held in activity.activeVentures for this type, except briefly inside
     * resetVentureFields before it is put back.
     */
    public Venture venture;

    VentureActivity activity;
    ApplicationFLS application;

    // components
    TextView finishedVentureText;
    TextView congratulationText;
    GridLayout ventureLayout;
    LinearLayout ventureInstructionsLayout;
    Button finishVenture;
    TextView ventureTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        application = (ApplicationFLS) getActivity().getApplication();
        activity = (VentureActivity) getActivity();
        // valueOf needs the exact constant name, which the pager adapter supplies with name().
        ventureType = VentureType.valueOf(getArguments().getString("ventureType"));

        mainLayout = inflater.inflate(R.layout.venture, container, false);

        ventureLayout = mainLayout.findViewById(R.id.ventureLayout);
        createVentureGrid(inflater, ventureLayout);

        finishedVentureText = mainLayout.findViewById(R.id.finishedVentureText);
        congratulationText = mainLayout.findViewById(R.id.congratulationText);
        ventureInstructionsLayout = mainLayout.findViewById(R.id.ventureInstructionsLayout);

        Button resetVentureButton = mainLayout.findViewById(R.id.resetVenture);
        resetVentureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetVentureFields();
            }
        });

        finishVenture = mainLayout.findViewById(R.id.finishVenture);
        finishVenture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishVenture();
            }
        });

        ImageButton goLeftButton = mainLayout.findViewById(R.id.goLeftVenture);
        ImageButton goRightButton = mainLayout.findViewById(R.id.goRightVenture);
        // Fasting is the first page and Meditation the last, matching the adapter's order, so
        // those pages hide the arrow that would lead off the pager.
        switch (ventureType) {
            case Fasting:
                goLeftButton.setVisibility(View.GONE);
                goRightButton.setVisibility(View.VISIBLE);
                break;
            case Workout:
                goLeftButton.setVisibility(View.VISIBLE);
                goRightButton.setVisibility(View.VISIBLE);
                break;
            case Meditation:
                goLeftButton.setVisibility(View.VISIBLE);
                goRightButton.setVisibility(View.GONE);
                break;
        }

        // set venture instructions
        final TextView ventureInstructionsSpecial1 =
                ventureInstructionsLayout.findViewById(R.id.ventureInstructionsSpecial1);
        final TextView ventureInstructionsSpecial2 =
                ventureInstructionsLayout.findViewById(R.id.ventureInstructionsSpecial2);
        final TextView ventureInstructionsSpecial3 =
                ventureInstructionsLayout.findViewById(R.id.ventureInstructionsSpecial3);
        switch (ventureType) {
            case Fasting:
                ventureInstructionsSpecial1.setText(getText(R.string.ventureInstructionsFasting1));
                ventureInstructionsSpecial2.setText(getText(R.string.ventureInstructionsFasting2));
                ventureInstructionsSpecial3.setText(getText(R.string.ventureInstructionsFasting3));
                break;
            case Workout:
                ventureInstructionsSpecial1.setText(getText(R.string.ventureInstructionsWorkout1));
                ventureInstructionsSpecial2.setText(getText(R.string.ventureInstructionsWorkout2));
                ventureInstructionsSpecial3.setText(getText(R.string.ventureInstructionsWorkout3));
                break;
            case Meditation:
                ventureInstructionsSpecial1.setText(getText(R.string.ventureInstructionsMeditation1));
                ventureInstructionsSpecial2.setText(getText(R.string.ventureInstructionsMeditation2));
                ventureInstructionsSpecial3.setText(getText(R.string.ventureInstructionsMeditation3));
                break;
        }

        return mainLayout;
    }

    /**
     * Adds 32 children in order: a week header before days 1, 8, 15 and 22, then each day. Headers
     * therefore sit at child indexes 0, 8, 16 and 24, and day d sits at index d + (d - 1) / 7, so
     * day 8 is child 9.
     */
    private void createVentureGrid(LayoutInflater inflater, GridLayout ventureLayout) {
        for (int i = 1; i <= 28; i++) {
            if (i % 7 == 1) {
                // i is 1, 8, 15 or 22 here, so i / 7 + 1 gives weeks 1 to 4; for example 15 / 7 +
                // 1 = 3.
                int weekNumber = i / 7 + 1;
                View ventureWeekLayout = inflater.inflate(R.layout.venture_week, ventureLayout, false);

                TextView title = ventureWeekLayout.findViewById(R.id.ventureWeekTitle);
                title.setText(Integer.toString(weekNumber) + ".WEEK");
                title.setTag("week");
                title.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                title.setPadding(0, 0, 15, 0);

                TextView desc = ventureWeekLayout.findViewById(R.id.ventureWeekDesc);
                desc.setText(generateWeekDesc(weekNumber));
                desc.setTag("weekDesc");
                desc.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                desc.setPadding(0, 0, 15, 5);

                ventureLayout.addView(ventureWeekLayout);
            }
            View ventureDayLayout = inflater.inflate(R.layout.venture_day, ventureLayout, false);
            int leftPadding = 0;
            TextView day = ventureDayLayout.findViewById(R.id.ventureDayLayout);
            // The tag starts as the Integer day number; select and unselect later turn it into a
            // string such as "8" or "8selected", and the day is parsed back from it.
            day.setTag(i);
            day.setText(Integer.toString(i));
            if(i<10) {
                leftPadding = 25;
            } else if(i<20) {
                leftPadding = 18;
            } else {
                leftPadding = 20;
            }
            day.setPadding(leftPadding, 15, 0, 15);
            day.setOnClickListener(this);
            ventureLayout.addView(ventureDayLayout);
        }
    }

    /**
     * Fasting adds before concatenating, since Java evaluates left to right: week 2 gives 2 + 12 =
     * 14, so "14 hours". Workout week 2 is "20 reps" and Meditation week 2 is "10 mins".
     */
    private String generateWeekDesc(int weekNumber) {
        String weekDesc = "";
        switch (ventureType) {
            case Fasting:
                weekDesc = weekNumber + 12 + " hours";
                break;
            case Workout:
                weekDesc = weekNumber * 10 + " reps";
                break;
            case Meditation:
                weekDesc = weekNumber * 5 + " mins";
                break;
        }
        return weekDesc;
    }

    /**
     * Runs after onCreateView, so the views used below exist; it also needs the activity's
     * activeVentures, which VentureActivity.onCreate sets.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setVentureTitle();
        loadCurrentVenture();
    }

    private void setVentureTitle() {
        ventureTitle = mainLayout.findViewById(R.id.ventureTitle);
        int textValue = -1;
        switch (ventureType) {
            case Fasting:
                textValue = R.string.fastingVenture;
                break;
            case Workout:
                textValue = R.string.workoutVenture;
                break;
            case Meditation:
                textValue = R.string.meditationVenture;
                break;
        }
        ventureTitle.setText(getText(textValue));
    }

    /**
     * Registers a new venture in the shared map when this type has none, so later saves include it
     * even with no day ticked.
     */
    private void loadCurrentVenture() {
        venture = activity.activeVentures.get(ventureType);
        if(venture == null) {
            venture = new Venture(ventureType);
            activity.activeVentures.put(ventureType, venture);
        }
        setVentureFields();
    }

    /**
     * Repaints every day cell from doneDays, greying the ticks when the venture is finished, and
     * enables Finish only while it runs. Indexes that are multiples of 8 are week headers and are
     * skipped; every other child is cast straight to TextView, so a day layout's root must be the
     * tagged TextView.
     */
    private void setVentureFields() {
        List<Integer> doneDays = venture.getDoneDays();
        GridLayout ventureLayout = mainLayout.findViewById(R.id.ventureLayout);
        boolean ventureFinished = venture.getVentureFinished() != null;
        for (int i = 0; i < ventureLayout.getChildCount(); i++) {
            if (i % 8 == 0) {
                continue;
            }
            TextView view = (TextView) ventureLayout.getChildAt(i);
            // Drawing a cell also records its state in doneDays through select and unselect, which
            // changes nothing here because the list already matched.
            if (isContained(doneDays, i)) {
                selectVenture(view, ventureFinished);
            } else {
                unSelectVenture(view);
            }
        }
        if(ventureFinished) {
            enableButton(finishVenture, false);
        } else {
            enableButton(finishVenture, true);
        }
    }

    private void enableButton(Button button, boolean enabled) {
        int buttonTintValue = enabled ? R.color.fenvilia_blue : R.color.greyed_out;
        int buttonTintColor = ContextCompat.getColor(getContext(), buttonTintValue);
        button.setEnabled(enabled);
        ViewCompat.setBackgroundTintList(button, ColorStateList.valueOf(buttonTintColor));
    }

    /**
     * Converts the grid child index to its day number before the lookup; child 9 means day 8.
     */
    private boolean isContained(List<Integer> doneDaysList, int i) {
        int value = calculateDoneDayValue(i);
        return doneDaysList.contains(value);
    }

    /**
     * Copies the grid's ticks into doneDays, stores and saves the venture through the activity,
     * and when all 28 days are done awards one achievement for this type and the configured
     * experience. Its only caller is finishVenture, after the finish time is set, so the grid and
     * instructions are then swapped for the finished text.
     */
    private void saveVentureFields() {
        List<Integer> doneDays = venture.getDoneDays();

        GridLayout ventureLayout = mainLayout.findViewById(R.id.ventureLayout);
        for (int i = 0; i < ventureLayout.getChildCount(); i++) {
            if (i % 8 == 0) {
                continue;
            }
            TextView view = (TextView) ventureLayout.getChildAt(i);
            int value = calculateDoneDayValue(i);
            if(isDaySelected(view)) {
                if(!isContained(doneDays, i)) {
                    doneDays.add(value);
                }
            } else {
                if(isContained(doneDays, i)) {
                    doneDays.remove(value);
                }
            }
        }
        activity.activeVentures.put(ventureType, venture);
        activity.saveCurrentVentures();


        // Every add in this class checks for the value first, so 28 entries made here means each
        // of days 1 to 28 is ticked.
        boolean containsAllDays = doneDays.size() == 28;
        Integer ventureExperiences =
                getContext().getResources().getInteger(R.integer.ventureExperiences);
        if (containsAllDays) {
            // Add achievement
            AchievementType achievementType = VentureType.convertVentureToAchievement(ventureType);
            application.increaseAchievement(achievementType, 1, null, activity.savedUserId);

            // Add experience points
            application.experiencePoints =
                    application.addExperiencePointsToDB(ventureExperiences, activity.savedUserId);
            Toast.makeText(getContext(),
                    "Venture completed! You have gained " + ventureExperiences+" experiences.",
                    Toast.LENGTH_LONG).show();
        }
        boolean ventureFinished = venture.getVentureFinished() != null;

        // set description for finishedVentureText
        if (ventureFinished) {
            ventureLayout.setVisibility(View.GONE);
            ventureInstructionsLayout.setVisibility(View.GONE);
            finishedVentureText.setVisibility(View.VISIBLE);
            congratulationText.setVisibility(View.VISIBLE);

            String ventureFinishedDescription =
                    getString(R.string.ventureFinishedText1);
            if (containsAllDays) {
                ventureFinishedDescription+="\n and gained "+ventureExperiences+" experiences";
            }
            ventureFinishedDescription+=".\n"+getString(R.string.ventureFinishedText2);
            finishedVentureText.setText(ventureFinishedDescription);
        }
    }

    /**
     * Subtracts the headers that come before this child, one per full 8 children: child 17 gives
     * 17 - 2 = day 15. Header indexes would give wrong days, so callers skip them.
     */
    private int calculateDoneDayValue(int elementNumber) {
        return elementNumber - elementNumber / 8;
    }

    /**
     * The finish time is set first so setVentureFields greys the ticks and disables Finish, and
     * saveVentureFields then sees a finished venture and shows the completion text.
     */
    private void finishVenture() {
        venture.setVentureFinished(Common.getCurrentTime());

        setVentureFields();
        saveVentureFields();
    }

    /**
     * Drops the old venture, so its days and finish time are gone and the start time becomes now;
     * the new one is painted, stored under this type and saved, and the grid and instructions are
     * shown again.
     */
    private void resetVentureFields() {
        venture = new Venture(ventureType);
        setVentureFields();
        activity.activeVentures.put(ventureType, venture);
        activity.saveCurrentVentures();
        finishedVentureText.setVisibility(View.GONE);
        congratulationText.setVisibility(View.GONE);
        ventureLayout.setVisibility(View.VISIBLE);
        ventureInstructionsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Taps are ignored once the venture has a finish time, so a finished grid cannot change.
     */
    @Override
    public void onClick(View view) {
        if(venture.getVentureFinished() != null) {
            return;
        }
        if (isDaySelected(view)) {
            unSelectVenture(view);
        } else {
            selectVenture(view, false);
        }
    }

    /**
     * Marks a cell done, with a grey tick when finished or the normal tick otherwise, each in a
     * tablet or phone variant. Removing "selected" before appending keeps the tag from growing, so
     * "8selected" stays "8selected", and the stripped number goes into doneDays.
     */
    private void selectVenture(View view, boolean ventureFinished) {
        String tag = view.getTag().toString();

        if(ventureFinished) {
            if(application.isTablet(getContext())) {
                view.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.tick_grey));
            } else {
                view.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.tick_grey_mobile));
            }
        } else {
            if(application.isTablet(getContext())) {
                view.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.tick));
            } else {
                view.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.tick_mobile));
            }
        }

        tag = tag.replace("selected","");
        view.setTag(tag + "selected");
        ((TextView) view).setText("");

        updateVentureDaysList(tag, true);
    }

    /**
     * Restores the grey circle and shows the plain day number taken from the tag, then drops that
     * day from doneDays.
     */
    private void unSelectVenture(View view) {
        String tag = view.getTag().toString();

        if(application.isTablet(getContext())) {
            view.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.grey_circle));
        } else {
            view.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.grey_circle_mobile));
        }

        tag = tag.replace("selected", "");
        view.setTag(tag);
        ((TextView) view).setText(tag);

        updateVentureDaysList(tag, false);
    }

    /**
     * The tag is parsed as the day number and remove gets an Integer, so it removes by value, not
     * by list position. Adding a day already present or removing an absent one does nothing.
     */
    private void updateVentureDaysList(String tag, boolean added) {
        List<Integer> doneDays = venture.getDoneDays();
        Integer tagInt = Integer.parseInt(tag);
        Boolean contains = doneDays.contains(tagInt);
        if(added && !contains) {
            doneDays.add(tagInt);
        }
        if(!added && contains) {
            doneDays.remove(tagInt);
        }
    }

    /**
     * Selection lives only in the tag text, so any cell whose tag contains "selected" counts as
     * ticked.
     */
    private boolean isDaySelected(View view) {
        return view.getTag().toString().contains("selected");
    }
}
