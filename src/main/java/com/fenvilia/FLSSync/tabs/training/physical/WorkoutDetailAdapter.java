/*
 * Binds one workout's exercises to editable RecyclerView rows and writes each edit back into the
 * static exerciseList, keeping savedLoads index-aligned with it and raising the activity's
 * anyChangeWasMade flag. Each WorkoutViewHolder forwards its widget events to the
 * IMyViewHolderClicks callback built in onCreateViewHolder, which updates the Exercise at the
 * holder's position. A tap on a row's timer starts a CounterClass countdown; countdownTimer and
 * timerPosition allow one countdown at a time, and a long press hands the row to the activity's
 * openTimer. Drag moves arrive through onItemMove, and in fat-loss workouts add, delete and move
 * shift timer values toward the last row. The static isPainFree and isCompleted fields must be set
 * before a holder is built, because its constructor reads them.
 */
package com.fenvilia.FLSSync.tabs.training.physical;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.couchbase.lite.util.Log;
import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.tabs.training.physical.dataModels.Exercise;
import com.fenvilia.FLSSync.tabs.training.physical.dragDrop.ItemTouchHelperAdapter;
import com.fenvilia.FLSSync.tabs.training.physical.dragDrop.ItemTouchHelperViewHolder;
import com.fenvilia.FLSSync.tabs.training.physical.dragDrop.OnStartDragListener;
import com.fenvilia.FLSSync.util.Common;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class WorkoutDetailAdapter extends RecyclerView.Adapter<WorkoutDetailAdapter.WorkoutViewHolder>
        implements ItemTouchHelperAdapter {
    /**
     * Static, so every adapter instance, the static holder class and each CounterClass read the
     * same list; each constructor call replaces it.
     */
    public static ArrayList<Exercise> exerciseList = null;
    /**
     * True only when no exercise has a non-zero weight; while it is true, onBindViewHolder leaves
     * every weight field empty.
     */
    public static boolean isFirst;
    String documentId;
    Context context;
    /**
     * Read by the WorkoutViewHolder constructor, which disables all fields and attaches no
     * listeners when it is true.
     */
    public static boolean isCompleted;
    public static String programName;
    public static String goalName;
    public static String experienceName;
    /**
     * Holds one flag per row, index-aligned with exerciseList. A flag is true when that row has a
     * weight entered. updateExerciseData, add, the delete dialog and the name watcher each keep
     * the two lists the same length, and onItemMove moves a flag with its row.
     */
    ArrayList<Boolean> savedLoads;
    /**
     * Chooses where a drag starts: a touch on the name field when true, a touch anywhere on the
     * row otherwise.
     */
    static boolean isTablet;

    private final OnStartDragListener mDragStartListener;

    public static boolean isCircuit;

    /**
     * The running countdown, or null when none runs; timerPosition is the row it belongs to, and
     * both go back to null together in justFinish.
     */
    CounterClass countdownTimer;
    Integer timerPosition;
    boolean timerRunning = false;

    /**
     * Static so the static WorkoutViewHolder constructor can read it; onCreateViewHolder
     * recomputes it from goalName before it builds each holder.
     */
    static boolean isPainFree;

    WorkoutDetail activity;

    /**
     * Stores the workout settings in mostly static fields, then derives isFirst and one savedLoads
     * flag per exercise from the current weights.
     */
    public WorkoutDetailAdapter(ArrayList<Exercise> exercises, String workoutDocumentId, boolean isComplete,
                                boolean circuit, String program, String goal, String experience, OnStartDragListener dragStartListener,
                                WorkoutDetail activity, boolean isTab) {
        exerciseList = exercises;
        documentId = workoutDocumentId;
        isCompleted = isComplete;
        isCircuit = circuit;
        goalName = goal;
        programName = program;
        experienceName = experience;

        mDragStartListener = dragStartListener;
        isTablet = isTab;

        this.savedLoads = new ArrayList<>();

        this.activity = activity;

        // Any exercise with a non-zero weight clears isFirst and ends the loop; weights [null,
        // 0.0, 12.5] leave it false once the third is checked.
        isFirst = true;
        for (Exercise ex: exercises) {
            if (ex.getWeight() == null || ex.getWeight() == 0.0) {
                continue;
            } else {
                isFirst = false;
                break;
            }
        }

        // One flag per exercise, so savedLoads starts with the same length as exerciseList; a
        // non-null weight, even 0.0, gives true.
        for (int i = 0; i < exercises.size(); i++) {
            Double weight = exercises.get(i).getWeight();
            if (weight == null || weight.equals("")) {
                this.savedLoads.add(false);
            } else {
                this.savedLoads.add(true);
            }
        }

        // A first context for string lookups; onCreateViewHolder later replaces it with the parent
        // view's context.
        context = activity.getApplicationContext();
    }

    @Override
    public WorkoutViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // From here on, string lookups and the delete dialog in onBindViewHolder use this parent
        // context.
        context = parent.getContext();
        // Both are reset on each holder creation; isPainFree must hold its new value before the
        // WorkoutViewHolder constructor below reads it.
        timerRunning = false;
        isPainFree = false;

        // With no goal and a program other than power, isPainFree stays false and savedLoads is
        // left as it is.
        if (goalName == null && !programName.equals(context.getString(R.string.powerName))) { // the user has not chosen exercises
        } else { //the user has chosen exercises
            if (goalName != null && goalName.equals(context.getString(R.string.noPainName))) {
                isPainFree = true;
            } else if ((goalName != null && goalName.equals(context.getString(R.string.muscleMassName))) ||
                    programName.equals(context.getString(R.string.powerName))) {
                // For beginners in a muscle-mass goal or a power program, the first 15 flags, or
                // fewer if the list is shorter, become true, so areAllLoadsSaved treats those rows
                // as saved even without a weight. This repeats on every holder creation.
                if (experienceName.equals(context.getString(R.string.beginnerName))) {
                    for (int i = 0; i < 15 && i < savedLoads.size(); i++) {
                        savedLoads.set(i, true);
                    }
                }
            }
        }

        // The holder looks up the bridges view only when isPainFree is set, and the weight view
        // only when it is not, so the layout must match this flag.
        if (isPainFree) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.exercise_in_workout_row_with_bridges, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.exercise_in_workout_row, parent, false);
        }

        return new WorkoutViewHolder(v, new WorkoutViewHolder.IMyViewHolderClicks() {

            @Override
            public void onExerciseClick(View v, int position) {
                // The cast expects the clicked view to be the AppCompatTextView timer, the only
                // view the holder gives a click listener.
                AppCompatTextView tv = (AppCompatTextView) v;
                String timeString = tv.getText().toString();
                Exercise ex =  exerciseList.get(position);
                // The time shown when tapped becomes the exercise's timer value, so a running
                // countdown's remaining time is captured as well.
                ex.setTimer("" + Common.timeToSeconds(timeString));
                Integer timerValue = ex.getTimer();

                // Starts only when no countdown exists and the value is positive; 90 seconds gives
                // a CounterClass of 90000 ms that ticks every 1000 ms. A tap on another row while
                // one runs does nothing.
                if (countdownTimer == null && timerPosition == null && timerValue > 0) {
                    countdownTimer = new CounterClass(v, position, timerValue * 1000,
                            1000);
                    timerPosition = position;
                    countdownTimer.start();
                    timerRunning = true;
                } else if (timerPosition != null && timerPosition == position && timerValue > 0) {
                    countdownTimer.cancel();
                    countdownTimer.justFinish(timerValue);
                    timerRunning = false;
                    countdownTimer = null;
                }
            }

            @Override
            public boolean onExerciseLongClick(View v, int position) {
                Exercise ex =  exerciseList.get(position);

                // Long-pressing the running row stops it first, so the stored remaining seconds go
                // to openTimer and the row is redrawn with them.
                if (timerPosition != null && timerPosition == position) {
                    countdownTimer.cancel();
                    countdownTimer.justFinish(ex.getTimer());
                    timerRunning = false;
                    countdownTimer = null;
                    notifyItemChanged(position);
                }
                activity.openTimer(position, ex.getTimer());
                // The holder's onLongClick returns true on its own, so this value does not decide
                // whether the event is consumed.
                return false;
            }

            @Override
            public void onExerciseFocusChange(View v, boolean hasFocus, int position,
                                              String name, String reps, String series,
                                              String weight, String timer, boolean isFailure) {
                // getLayoutPosition can be -1 (NO_POSITION) or beyond the end after a removal;
                // both cases return without touching the list.
                if (position < 0 || position >= exerciseList.size()) {
                    return;
                }
                //Save new values to existing exercise in workout
                Exercise ex =  exerciseList.get(position);
                if (!hasFocus) { //if focus was lost
                    // Saves only when focus leaves a field. In no-pain workouts it saves only rows
                    // whose exercise type and upper/lower are both empty; other goals save every
                    // row.
                    if (goalName == null || !goalName.equals(context.getString(R.string.noPainName))
                            || (goalName.equals(context.getString(R.string.noPainName)) &&
                            ex.getExerciseType().equals("") && ex.getUpperLower().equals(""))) {
                        activity.anyChangeWasMade = true; //Toggle change flag
                        updateExerciseData(ex, position, name, reps, series,
                                weight, timer, isFailure);
                    }
                }
            }



            @Override
            public void onCheckedChanged(CompoundButton chkBox, boolean isChecked) {
                activity.anyChangeWasMade = true; //Toggle change flag
                // The exercise comes from the tag set in onBindViewHolder rather than from a
                // position, so the change goes to whichever exercise the row currently shows.
                Exercise exercise = (Exercise) chkBox.getTag();
                exercise.setIsFailure(isChecked);
            }

            @Override
            public void onKey(View v, int position, String name, String reps, String series, String weight, String timer, int keyCode, KeyEvent keyEvent) {
                // Every key event except back, including both key down and key up, saves all
                // fields; null is passed for isFailure so the checkbox value stays as it is.
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    Exercise ex = exerciseList.get(position);
                    updateExerciseData(ex, position, name, reps, series, weight, timer, null);
                    activity.anyChangeWasMade = true; //Toggle change flag
                }
            }
        });
    }

    /**
     * Writes the row's text into the exercise, sets the weight only outside no-pain workouts when
     * one was read, and replaces the row's savedLoads flag. For example, weight "" gives false and
     * "20" gives true.
     */
    protected void updateExerciseData(Exercise ex, int position,
                                      String name, String reps, String series,
                                      String weight, String timer, Boolean isFailure) {
        ex.setExerciseName(name);
        ex.setReps(reps);
        ex.setSeries(series);

        if (!isPainFree) {
            if (weight != null) {
                ex.setWeight(weight);
            }
        }
        if (isFailure != null) {
            ex.setIsFailure(isFailure);
        }

        // Removing and re-adding the same object at the same index leaves the list order and
        // length unchanged.
        exerciseList.remove(position);
        exerciseList.add(position, ex);
        // Removing the old flag before adding the new one at the same index keeps savedLoads the
        // same length as exerciseList and leaves the other flags where they are.
        if (!savedLoads.isEmpty() && savedLoads.get(position) != null) {
            savedLoads.remove(position);
        }
        if (weight == null || weight.equals("")){
            savedLoads.add(position, false);
        } else {
            savedLoads.add(position, true);
        }
    }

    /**
     * Fills the recycled holder from the exercise at position and attaches fresh listeners on each
     * bind, so every view property set in one branch is also reset in the other branch.
     */
    @Override
    public void onBindViewHolder(WorkoutViewHolder holder, int position) {
        Exercise ex = exerciseList.get(position);
        String name = ex.getExerciseName();
        Integer reps = ex.getReps();
        Integer series = ex.getSeries();
        Double weight = ex.getWeight();
        Integer timer = ex.getTimer();
        Boolean isFailure = ex.isFailure();
        String exType = ex.getExerciseType();
        String muscleGroup = ex.getUpperLower();

        String weightString = "";
        // Weights are shown only if some exercise had a non-zero weight when the adapter was
        // built; otherwise the field stays blank.
        if (!isFirst && weight != null) {
            weightString = Common.doubleWithoutZeros(weight);
        }

        holder.exerciseName.removeTextChangedListener(holder.nameWatcher);
        holder.exerciseName.setText(name);
        if (series != null) {
            holder.series.setText(series.toString());
        }

        String repsString = reps.toString();
        // Names containing "dropset" show the reps three times, so 8 reps shows as "8+8+8".
        if (name.contains("dropset")) {
            holder.reps.setText(repsString + "+" + repsString + "+" + repsString);
        } else {
            holder.reps.setText(repsString);
        }
        // holder.weight is null in no-pain layouts because the holder never looks it up, so it is
        // touched only outside them.
        if (!isPainFree) {
            holder.weight.setText(weightString);
            holder.weight.setSelectAllOnFocus(true);
        }
        holder.timer.setText(Common.secondsToTime(timer));
        holder.failureSelected.setTag(ex);
        holder.failureSelected.setChecked(isFailure);
        holder.reps.setSelectAllOnFocus(true);
        holder.series.setSelectAllOnFocus(true);

        // In circuits only the last row shows and enables a timer, tagged with its exercise; other
        // rows hide and disable theirs.
        if (isCircuit) {
            if (position == exerciseList.size() - 1) {
                String finalTime = Common.secondsToTime(timer);
                holder.timer.setText(finalTime);
                holder.timer.setVisibility(View.VISIBLE);
                holder.timer.setEnabled(true);
                holder.timer.setTag(ex);
            } else {
                holder.timer.setVisibility(View.INVISIBLE);
                holder.timer.setEnabled(false);
            }
        } else if (goalName != null && goalName.equals(context.getString(R.string.muscleMassName))){
            //Show timer only when it is non-zero
            if (timer > 0) {
                String finalTime = Common.secondsToTime(timer);
                holder.timer.setText(finalTime);
                holder.timer.setVisibility(View.VISIBLE);
            } else {
                holder.timer.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.timer.setText(Common.secondsToTime(timer));
        }

        //Hide exercise name box if user is beginner and the exercise is not a custom exercise
        holder.exerciseName.setVisibility(View.VISIBLE);
        // Reset to visible on each bind, since the beginner and position branches below may have
        // hidden or disabled it for an earlier row.
        holder.exerciseName.setEnabled(!isCompleted);
        // Needs a non-null goalName, so a power program with no goal never takes this branch,
        // unlike the savedLoads rule in onCreateViewHolder.
        if (goalName != null && (goalName.equals(context.getString(R.string.muscleMassName))
                || programName.equals(context.getString(R.string.powerName)))) {
            if (experienceName != null &&
                    experienceName.equals(context.getString(R.string.beginnerName))) {
                if (name.equals("") && !exType.equals("custom")) {
                    holder.exerciseName.setVisibility(View.INVISIBLE);
                    holder.exerciseName.setEnabled(false);
                }
            }
        }

        //In no pain workouts, show position rows only as a plain label
        if (goalName != null && goalName.equals(context.getString(R.string.noPainName)) &&
                exType.equals("position") && muscleGroup.equals("")) {
            holder.exerciseName.setEnabled(false);
            holder.exerciseName.setBackgroundResource(R.color.transparent);
            holder.exerciseName.setClickable(false);
            holder.exerciseName.setTextSize(15);
            holder.reps.setVisibility(View.INVISIBLE);
            holder.reps.setClickable(false);
            holder.series.setVisibility(View.INVISIBLE);
            holder.series.setClickable(false);
            holder.timer.setVisibility(View.INVISIBLE);
            holder.timer.setClickable(false);
            holder.failureSelected.setVisibility(View.INVISIBLE);
            holder.failureSelected.setClickable(false);

            // Converts 200 dp to pixels with the screen density, so a density of 2.0 gives 400 px;
            // the margins below are raw pixels.
            int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, context.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(10, 15, 10, 10);
            lp.width = w;
            holder.exerciseName.setLayoutParams(lp);
            holder.exerciseName.requestLayout();
        }

        // bridges exists only in the no-pain layout, where it shows just for rows of type
        // "bridge".
        if (isPainFree) {
            if (!exType.equals("bridge")) {
                holder.bridges.setVisibility(View.INVISIBLE);
            } else {
                holder.bridges.setVisibility(View.VISIBLE);
            }
        }

        //Define long clicks to remove an exercise from list
        holder.exerciseName.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The name is read when the dialog opens, but the row's position is read only
                // after the user confirms, so moves made in between are taken into account.
                final String exerciseNameString = holder.exerciseName.getText().toString();

                new AlertDialog.Builder(context)
                        .setTitle("Delete Item?")
                        .setMessage("Are you sure you want to delete \"" + exerciseNameString + "\"?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    int position = holder.getLayoutPosition();
                                    // In fat-loss workouts, deleting the last row first copies its
                                    // timer to the row before it; with rows 0 to 3 and 60 seconds
                                    // on row 3, row 2 gets 60.
                                    boolean isLastItem = (goalName != null && goalName.equals(context.getString(R.string.fatLossName))
                                            && position == (exerciseList.size()-1)) ? true : false;

                                    if (isLastItem && position > 0) {
                                        Integer secondsLeftInLastExercise = exerciseList.get(position).getTimer();
                                        exerciseList.get(position-1).setTimer("" + secondsLeftInLastExercise);
                                        notifyItemChanged(position-1);
                                        exerciseList.get(position - 1).setTimer("" + secondsLeftInLastExercise);
                                    }
                                    // Both lists lose the same index so savedLoads stays aligned;
                                    // an invalid position such as NO_POSITION makes remove throw,
                                    // which ends up in the catch below.
                                    exerciseList.remove(position);
                                    savedLoads.remove(position);
                                    notifyItemRemoved(position);
                                    activity.anyChangeWasMade = true; //Toggle change flag

                                } catch (Exception e) {
                                    Toast.makeText(context, "Error deleting document, see logs for details", Toast.LENGTH_LONG).show();
                                    Log.e("CBLite", "Error deleting document", e);
                                }
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        })
                        .create()
                        .show();

                return true;
            }
        });

        //Set up text change listeners to save values to Exercise class from created view

        holder.exerciseName.addTextChangedListener(holder.nameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the user's typing saves. A bind removes the watcher of the row bound before
                // it sets the name, so each holder has one watcher, for its current row.
                if (!holder.exerciseName.hasFocus()) {
                    return;
                }
                // Reads every field of the row, not just the name, and turns the timer text into
                // seconds with timeToSeconds before storing it.
                int position = holder.getLayoutPosition();
                String exName = holder.exerciseName.getText() == null ? null : holder.exerciseName.getText().toString();
                // Outside no-pain workouts the weight is read; in them the field does not exist,
                // so the weight stays null and the stored weight is left alone.
                String exWeight = !isPainFree && holder.weight.getText() != null ? holder.weight.getText().toString() : null;
                String exReps = holder.reps.getText() == null ? null : holder.reps.getText().toString();
                String exSeries = holder.series.getText() == null ? null : holder.series.getText().toString();
                String exTimer = holder.timer.getText() == null ? null : holder.timer.getText().toString();

                Exercise ex =  exerciseList.get(position);
                ex.setExerciseName(exName);
                ex.setReps(exReps);
                ex.setSeries(exSeries);
                if (!isPainFree && exWeight != null) {
                    ex.setWeight(exWeight);
                }
                ex.setTimer("" + Common.timeToSeconds(exTimer));
                exerciseList.remove(position);
                exerciseList.add(position, ex);
                activity.anyChangeWasMade = true; //Toggle change flag

                // Same replacement of the row's flag as in updateExerciseData, keeping the two
                // lists the same length.
                if (!savedLoads.isEmpty() && savedLoads.get(position) != null) {
                    savedLoads.remove(position);
                }
                if (exWeight == null || exWeight.equals("")) {
                    savedLoads.add(position, false);
                } else {
                    savedLoads.add(position, true);
                }

            }
        });

        // Only a touch-down starts the drag; returning false lets the same touch reach the view's
        // normal focus and click handling.
        if (isTablet) {
            holder.exerciseName.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (MotionEventCompat.getActionMasked(event) ==
                            MotionEvent.ACTION_DOWN) {
                        mDragStartListener.onStartDrag(holder);
                    }
                    return false;
                }
            });
        } else {
            holder.itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (MotionEventCompat.getActionMasked(event) ==
                            MotionEvent.ACTION_DOWN) {
                        mDragStartListener.onStartDrag(holder);
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Counts the static list, so a replaced or cleared exerciseList changes the count at the
        // next layout.
        return exerciseList.size();
    }

    /**
     * Appends the exercise at the end with an unsaved load flag. In fat-loss workouts the old last
     * row passes its timer to the new row and drops to 0; an old last row at 45 seconds becomes 0
     * and the new row gets 45.
     */
    public void add(Exercise exercise) {
        boolean isLastItem = (goalName != null && goalName != ""
                && goalName.equals(context.getString(R.string.fatLossName))) ? true : false;

        int position = exerciseList.size();
        if (isLastItem) {
            Integer secondsLeftInLastExercise = exerciseList.get(position - 1).getTimer();
            exerciseList.get(position - 1).setTimer("0");
            exercise.setTimer("" + secondsLeftInLastExercise);
        }
        exerciseList.add(exercise);
        savedLoads.add(position, false);
        if (isLastItem) {
            // Redraws the old last row so it shows its timer now set to 0.
            notifyItemChanged(position-1);
        }
        notifyItemInserted(position);
        activity.anyChangeWasMade = true; //Toggle change flag
    }

    public void clear() {
        // Replaces the shared static list, so every reader of exerciseList from here on sees the
        // new empty list.
        exerciseList = new ArrayList<>();
    }

    /**
     * Swipes do nothing; rows are removed only through the long-press dialog on the name.
     */
    @Override
    public void onItemDismiss(int position) {
        //Ignore
    }

    /**
     * Called for each step of a drag. In fat-loss workouts, when the move starts or ends on the
     * last index, the last row's timer value is carried so the row that ends up last holds it and
     * the others hold 0.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {

        boolean isLastItem = (goalName != null && goalName.equals(context.getString(R.string.fatLossName))
                && (fromPosition == exerciseList.size()-1 ||
                        toPosition == exerciseList.size()-1)) ? true : false;

        //If the last item swaps position, you have to implement a switch of the timers
        Integer secondsLeftInLastExercise = 0;
        // Tracing size 4, moving from 3 to 2 with 60 seconds on row 3: row 3 is set to 0 and 60 is
        // saved, the row moves to index 2 and is set to 0 again below, and the new last row gets
        // 60. Moving from 1 to 3 instead gives the moved row, now last, the value the old last row
        // held.
        if (isLastItem) {
            if (fromPosition == exerciseList.size()-1) {
                secondsLeftInLastExercise = exerciseList.get(fromPosition).getTimer();
                exerciseList.get(fromPosition).setTimer("0");
            } else {
                secondsLeftInLastExercise = exerciseList.get(toPosition).getTimer();
                exerciseList.get(fromPosition).setTimer("0");
            }
        }


        Exercise movedExercise = exerciseList.remove(fromPosition);
        // The row ends at toPosition, where notifyItemMoved shows it, and its load flag with it.
        exerciseList.add(toPosition, movedExercise);
        savedLoads.add(toPosition, savedLoads.remove(fromPosition));

        // Sent after both lists are updated, so the adapter's data already matches the move it
        // reports.
        notifyItemMoved(fromPosition, toPosition);

        if (isLastItem && fromPosition == exerciseList.size()-1 && toPosition != exerciseList.size()-1) {
            exerciseList.get(toPosition).setTimer("0");
        }

        if (isLastItem) {
            exerciseList.get(exerciseList.size()-1).setTimer("" + secondsLeftInLastExercise);
        }

        activity.anyChangeWasMade = true;
    }

    /**
     * Returns true at once for no-pain workouts. Otherwise it walks savedLoads with a parallel
     * index into exerciseList: a row without a flag is skipped when its name is null or empty, and
     * the first such row with a name returns false. Flags [true, false] with names ["Squat", ""]
     * give true; with ["Squat", "Row"] they give false.
     */
    protected boolean areAllLoadsSaved(String workoutType) {
        if (workoutType != null && workoutType.equals(context.getString(R.string.noPainName))) {
            return true;
        }
        int itemPosition = 0;
        boolean areAllSaved = true;
        for (Boolean isSaved: savedLoads) {
            Exercise ex = exerciseList.get(itemPosition);
            if (isSaved == null || !isSaved) {
                if (ex.getExerciseName() == null || ex.getExerciseName().equals("")) {
                    itemPosition++;
                } else {
                    return false;
                }
            } else {
                itemPosition++;
            }
        }
        return areAllSaved;
    }

    //View holder that forwards row events to IMyViewHolderClicks
    public static class WorkoutViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener, View.OnFocusChangeListener, CompoundButton.OnCheckedChangeListener,
            ItemTouchHelperViewHolder, View.OnKeyListener {
        /**
         * weight is null in no-pain layouts and bridges is null in the others, because the
         * constructor looks each up only for its layout.
         */
        TextView exerciseName;
        EditText reps;
        EditText series;
        EditText weight;
        TextView timer;
        TextView bridges;
        CheckBox failureSelected;
        /**
         * The watcher the last bind added to exerciseName, kept so the next bind can remove it.
         */
        TextWatcher nameWatcher;

        public IMyViewHolderClicks mListener;

        /**
         * Depends on the static isPainFree and isCompleted as they are when it runs. A completed
         * workout gets disabled fields and no listeners, so its rows send no events at all.
         */
        public WorkoutViewHolder(View itemView, IMyViewHolderClicks listener) {
            super(itemView);
            mListener = listener;

            exerciseName = itemView.findViewById(R.id.exerciseNameInWorkout);
            reps = itemView.findViewById(R.id.exerciseReps);
            series = itemView.findViewById(R.id.exerciseSeries);
            if (!isPainFree) {
                weight = itemView.findViewById(R.id.exerciseWeight);
            }
            timer = itemView.findViewById(R.id.timer);
            if (isPainFree) {
                bridges = itemView.findViewById(R.id.bridges);
            }
            failureSelected = itemView.findViewById(R.id.failureSelected);

            if (isCompleted) {
                exerciseName.setEnabled(false);
                if (!isPainFree) {
                    weight.setEnabled(false);
                }
                series.setEnabled(false);
                reps.setEnabled(false);
                timer.setEnabled(false);
                failureSelected.setEnabled(false);
            } else {
                exerciseName.setOnFocusChangeListener(this);
                exerciseName.setOnKeyListener(this);

                if (!isPainFree) {
                    weight.setOnFocusChangeListener(this);
                    weight.setOnKeyListener(this);
                }
                series.setOnFocusChangeListener(this);
                series.setOnKeyListener(this);
                reps.setOnFocusChangeListener(this);
                reps.setOnKeyListener(this);
                // Only the timer gets click and long-click listeners, so onClick and onLongClick
                // always report timer events.
                timer.setOnClickListener(this);
                timer.setOnLongClickListener(this);
                failureSelected.setOnFocusChangeListener(this);
                failureSelected.setOnCheckedChangeListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            mListener.onExerciseClick(v, getLayoutPosition());
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            String exWeight = null;
            if (!isPainFree) {
                exWeight = weight.getText().toString();
            }
            mListener.onExerciseFocusChange(view, hasFocus, getLayoutPosition(),
                    exerciseName.getText().toString(), reps.getText().toString(), series.getText().toString(),
                    exWeight, timer.getText().toString(), failureSelected.isChecked());
        }

        @Override
        public boolean onLongClick(View v) {
            // Always consumes the long click, whatever the callback returns.
            mListener.onExerciseLongClick(v, getLayoutPosition());
            return true;
        }

        @Override
        public void onCheckedChanged(CompoundButton chkBox, boolean isChecked) {
            mListener.onCheckedChanged(chkBox, isChecked);
        }

        @Override
        public boolean onKey(final View v, int keyCode, KeyEvent event) {
            String exWeight = null;
            if (!isPainFree) {
                exWeight = weight.getText().toString();
            }
            mListener.onKey(v, getLayoutPosition(), exerciseName.getText().toString(),
                    reps.getText().toString(), series.getText().toString(),
                    exWeight, timer.getText().toString(), keyCode, event);
            return false;
        }

        @Override
        public void onItemSelected() {
            // Gray while the row is dragged; onItemClear sets the background back to transparent
            // when the drag ends.
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }

        public interface IMyViewHolderClicks {
            void onExerciseClick(View v, int position);
            boolean onExerciseLongClick(View v, int position);
            void onExerciseFocusChange(View v, boolean hasFocus, int position,
                                       String name, String reps, String series,
                                       String weight, String timer, boolean isFailure);
            void onCheckedChanged(CompoundButton chkBox, boolean isChecked);

            void onKey(View v, int position, String name, String reps, String series, String weight, String timer, int keyCode, KeyEvent keyEvent);
        }
    }

    /**
     * An inner class, so it reads and clears the adapter's countdown state; caller is the tapped
     * timer view, where the remaining time is written on each tick.
     */
    public class CounterClass extends CountDownTimer {
        View caller;
        int position;
        long timerLength;

        public CounterClass(View v, int pos, long millisInFuture, long countDownInterval){
            super(millisInFuture,countDownInterval);
            caller = v;
            position = pos;
            timerLength = millisInFuture;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Formats the remaining time as m:ss; 83500 ms gives 1 minute and 83 − 60 = 23
            // seconds, so "1:23", and 83 is stored as whole seconds.
            String hms = String.format("%01d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));

            Exercise ex =  exerciseList.get(position);
            ex.setTimer("" + millisUntilFinished/1000);
            TextView tv = caller.findViewById(R.id.timer);
            tv.setText(hms);

            // At 20 and 10 seconds left, the activity's application plays an alarm, with a length
            // of 500 at 20 seconds and 1000 at 10 seconds.
            if (TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) == 20 ||
                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) == 10 ) {
                int pulseLength = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) == 20 ? 500 : 1000;
                activity.application.playAlarm(pulseLength);
            }
        }

        @Override
        public void onFinish() {
            final MediaPlayer mp;
            mp = MediaPlayer.create(context, R.raw.alarm);
            mp.start();
            final Handler handler = new Handler();
            // Delay for X sec.  Seconds * milliseconds
            handler.postDelayed(new Runnable(){
                public void run() {
                    if(mp.isPlaying()){
                        mp.pause();
                    }
                    // Delay for X sec.  Seconds * milliseconds
                    try {
                        Thread.sleep(750);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    mp.seekTo(1380);
                    mp.start();
                    handler.postDelayed(new Runnable(){
                        public void run() {
                            if(mp.isPlaying()){
                                mp.stop();
                            }
                            justFinish(timerLength/1000);
                        }
                    }, 1500);
                }
            }, 1500);

            justFinish(0);
        }

        /**
         * Clears the countdown state, if it is still this timer's, so another row can start a
         * timer, then stores secs and shows it as m:ss, so 90 shows as "1:30".
         */
        public void justFinish(long secs) {
            Exercise ex =  exerciseList.get(position);
            // By the time the delayed call runs, another row's timer may have started; this check
            // leaves that timer's state alone, but the secs are still written to this timer's own
            // row.
            if (countdownTimer == this) {
                timerRunning = false;
                countdownTimer = null;
                timerPosition = null;
            }
            ex.setTimer("" + secs);
            TextView tv = caller.findViewById(R.id.timer);
            long millis = secs*1000;
            String hms = String.format("%01d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(millis),
                    TimeUnit.MILLISECONDS.toSeconds(millis) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
            tv.setText(hms);
        }
    }
}
