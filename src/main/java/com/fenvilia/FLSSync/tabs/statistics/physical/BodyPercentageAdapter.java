/*
 * Lists body fat measurements in a RecyclerView with one header row on top: adapter position 0 is
 * the header, and position n shows bodyPercentageList entry n − 1. Every row uses the same layout;
 * the header gets column titles, and the other rows get the date, the weight in kg and the
 * percentage. Long-pressing any text in a data row opens a confirmation dialog. On "Yes", the
 * owning BodyPercentageDialog removes the measurement and the adapter then notifies the removed
 * position.
 */
package com.fenvilia.FLSSync.tabs.statistics.physical;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.couchbase.lite.util.Log;
import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.tabs.statistics.physical.dataModels.Measurement;
import com.fenvilia.FLSSync.util.Common;

import java.util.ArrayList;
import java.util.List;

public class BodyPercentageAdapter extends RecyclerView.Adapter<BodyPercentageAdapter.BodyPercentageViewHolder> {
    List<Measurement> bodyPercentageList;
    BodyPercentageDialog dialog;
    /**
     * Static, so it is shared by all instances and overwritten with the parent's context each time
     * a holder is created; the delete dialogs and the header binding use whichever context was set
     * last.
     */
    private static Context context;
    private static final int ITEM_VIEW_TYPE_HEADER = 0;
    private static final int ITEM_VIEW_TYPE_ITEM = 1;


    public BodyPercentageAdapter(List<Measurement> list, BodyPercentageDialog dialog) {
        this.bodyPercentageList = list;
        this.dialog = dialog;
    }

    @Override
    public BodyPercentageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both view types inflate this same layout; the type only keeps header and data holders in
        // separate recycling pools.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.body_percentage_list, parent, false);
        context = parent.getContext();

        BodyPercentageViewHolder vh = new BodyPercentageViewHolder(itemView, new BodyPercentageViewHolder.IMyViewHolderClicks() {

            @Override
            public boolean onUserLongClick(View caller, final int position) {
                // The header row holds no measurement, so the long press is not handled there.
                if (isHeader(position)) {
                    return false;
                }
                // The index is shifted by one because the header takes position 0; for example,
                // position 3 shows list index 2.
                Measurement measurement = bodyPercentageList.get(position - 1);

                AlertDialog dialog = new AlertDialog.Builder(context)
                        .setTitle("Delete Item?")
                        .setMessage("Are you sure you want to delete body fat measurement on date \"" + Common.getCalendarToString(measurement.getMeasurementDate()) + "\"?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // removeMeasurement receives the adapter position with the
                                    // header counted, and that same position is then removed from
                                    // the view. If the removal throws, the error is shown in a
                                    // toast and logged, and no row removal is notified.
                                    BodyPercentageAdapter.this.dialog.removeMeasurement(position);
                                    notifyItemRemoved(position);
                                } catch (Exception e) {
                                    Toast.makeText(context, "Error deleting measurement, see logs for details", Toast.LENGTH_LONG).show();
                                    Log.e("CBLite", "Error deleting document", e);
                                }
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create();

                dialog.show();

                return true;
            }
        });

        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            return ITEM_VIEW_TYPE_HEADER;
        } else {
            return ITEM_VIEW_TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        // One is added for the header, so an empty list still yields one row.
        return bodyPercentageList.size() + 1;
    }

    public void add(Measurement member) {
        bodyPercentageList.add(member);
        // After the add, the new entry sits at list index size − 1, which is adapter position
        // size; for example, three items grow to four and position 4 is inserted.
        notifyItemInserted(bodyPercentageList.size());
    }

    @Override
    public void onBindViewHolder(BodyPercentageViewHolder holder, int position) {
        // The header gets its titles only when at least one measurement exists; with an empty list
        // the single header row keeps whatever the layout shows.
        if (position == 0 && bodyPercentageList != null && !bodyPercentageList.isEmpty()) {
            // Set header values
            holder.measurementDate.setText(context.getResources().getString(R.string.measureDate));
            holder.measurementWeight.setText(context.getResources().getString(R.string.weight));
            holder.measurementValue.setText(context.getResources().getString(R.string.bodyFat));
        } else if (position > 0) {
            Measurement measurement = bodyPercentageList.get(position - 1);

            holder.measurementDate.setText(Common.getCalendarToString(measurement.getMeasurementDate()));
            holder.measurementWeight.setText(Common.doubleWithoutZeros(measurement.getWeight()) + " kg");
            holder.measurementValue.setText(Common.doubleWithoutZeros(measurement.getPercentage()) + " %");
        }
    }

    // return true if position is header, otherwise false
    public boolean isHeader(int position) {
        return position == 0;
    }

    public static class BodyPercentageViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {
        public IMyViewHolderClicks mListener;
        TextView measurementDate, measurementWeight, measurementValue;

        public BodyPercentageViewHolder(View itemView, IMyViewHolderClicks listener) {
            super(itemView);
            mListener = listener;

            measurementDate = (TextView) itemView.findViewById(R.id.bp_measurement_date);
            measurementWeight = (TextView) itemView.findViewById(R.id.bp_measurement_weight);
            measurementValue = (TextView) itemView.findViewById(R.id.bp_measurement_value);

            // The listeners go on the three text views rather than on itemView, so only presses on
            // the texts start a deletion.
            measurementDate.setOnLongClickListener(this);
            measurementWeight.setOnLongClickListener(this);
            measurementValue.setOnLongClickListener(this);
        }

        @Override
        public boolean onLongClick(View v) {
            // getLayoutPosition gives the position as currently laid out, which the callback maps
            // to a list entry. This method returns true whatever the callback returns, so the
            // event is consumed even on the header.
            mListener.onUserLongClick(v, getLayoutPosition());
            return true;
        }

        public interface IMyViewHolderClicks {
            boolean onUserLongClick(View caller, int postion);
        }
    }

    /**
     * Replaces the list with a new empty one, dropping the adapter's reference to the previous
     * list; getItemCount then reports only the header row.
     */
    public void clear() {
        bodyPercentageList = new ArrayList<Measurement>();
    }
}
