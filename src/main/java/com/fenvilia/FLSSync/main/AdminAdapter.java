/*
 * Shows user documents from Couchbase Lite query rows as a list of name and email, and turns taps
 * on a row into actions on the admin screen. A tap may first start a background statistics
 * recalculation for that user from the stored weight, then asks the activity to log in as that
 * user. A long tap asks for confirmation, then marks the document deleted with a deletion time,
 * pushes the user data and deletes the user's workouts. The view holder forwards taps with the
 * row's position to a callback built in onCreateViewHolder, and dialogs use a context kept in a
 * static field.
 */
package com.fenvilia.FLSSync.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.couchbase.lite.Document;
import com.couchbase.lite.QueryRow;
import com.couchbase.lite.SavedRevision;
import com.couchbase.lite.UnsavedRevision;
import com.couchbase.lite.util.Log;
import com.fenvilia.FLSSync.ApplicationFLS;
import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.util.Common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdminAdapter extends RecyclerView.Adapter<AdminAdapter.AdminViewHolder> {
    /**
     * Backing list whose indexes are the adapter positions; add appends to it and clear swaps it
     * for a new empty list.
     */
    List<QueryRow> userList;
    AdminActivity activity;
    /**
     * Static, so it is shared by every adapter instance and holds the context of the parent that
     * most recently created a row view; the long-tap dialog and the error toast use it.
     */
    private static Context context;

    public AdminAdapter (List<QueryRow> userList, AdminActivity activity) {
        super();
        this.userList = userList;
        this.activity = activity;
    }

    @Override
    public AdminViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user, parent, false);
        context = parent.getContext();
        // The anonymous callback reads the userList field when a tap happens, so after clear it
        // indexes the new list, not the one current when the holder was made.
        return new AdminAdapter.AdminViewHolder(view, new AdminViewHolder.IMyViewHolderClicks() {
            public void onUserClick(View v, int position) {
                Document document = userList.get(position).getDocument();
                SavedRevision savedRevision = document.getCurrentRevision();
                // The id taken from the current revision is used both for the recalculation and
                // for logging in.
                String savedUserId = (String) savedRevision.getProperty("_id");

                Boolean statisticsRecalculate = (Boolean) savedRevision.getProperty("statisticsRecalculate");
                // Only an explicit true starts a recalculation; a missing or false flag goes
                // straight to login.
                if(statisticsRecalculate != null && statisticsRecalculate == true) {
                    String weightString = (String) savedRevision.getProperty("weight");
                    Double bodyWeight = null;

                    // A missing or empty weight counts as 0.0, while "72.5" gives 72.5; text that
                    // is not a number makes parseDouble throw before login is reached.
                    if(weightString != null && !weightString.equals("")) {
                        bodyWeight = Double.parseDouble( weightString);
                    } else {
                        bodyWeight = 0.0D;
                    }
                    final String finalSavedUserId = savedUserId;
                    final Double finalBodyWeight = bodyWeight;
                    // Runs the recalculation on AsyncTask's background executor, so login below
                    // does not wait for it to finish.
                    AsyncTask. execute(new Runnable() {
                        @Override
                        public void run() {
                            ((ApplicationFLS)activity.getApplication()).recalculateStatisticsFromBeginning(document, finalBodyWeight, finalSavedUserId);
                        }
                    });

                }

                // Reached whether or not a recalculation was started.
                activity.loginAsUser(savedUserId);

            }
            public boolean onUserLongClick(View v, int position) {
                final Document clickedDocument = userList.get(position).getDocument();
                // A missing name or surname shows as "null" in the dialog text.
                String userFullName = (String) clickedDocument.getCurrentRevision().getProperty("userName") + " " +
                        (String) clickedDocument.getCurrentRevision().getProperty("userSurname");
                // The id is read now so the dialog callback can use it after the row may have
                // changed.
                final String userId = clickedDocument.getId();
                new AlertDialog.Builder(context)
                        .setTitle("Delete Item?")
                        .setMessage("Are you sure you want to delete \"" + userFullName + "\"?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // Returning true from the updater tells Couchbase Lite to save
                                    // the new revision.
                                    clickedDocument.update(new Document.DocumentUpdater() {
                                        @Override
                                        public boolean update(UnsavedRevision new_rev) {
                                            // Marking the document as deleted
                                            new_rev.setIsDeletion(true);
                                            Map<String, Object> updatedProperties = new_rev.getUserProperties();
                                            updatedProperties.put("deleted_at", Common.getCurrentTime());
                                            new_rev.setUserProperties(updatedProperties);
                                            return true;
                                        }
                                    });
                                    // The push follows the deletion revision so that revision is
                                    // what gets sent; workouts are deleted only after the push
                                    // call returns.
                                    activity.application.pushUserDataOnly(userId);
                                    activity.deleteAllWorkouts(userId);
                                } catch (Exception e) {
                                    Toast.makeText(context, "Error deleting document, see logs for details", Toast.LENGTH_LONG).show();
                                    Log.e("CBLite", "Error deleting document", e);
                                }
                            }})
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        }).create().show();
                // Returns true so the long tap is consumed.
                return true;
            }
        });
    }

    @Override
    public void onBindViewHolder(AdminViewHolder holder, int position) {
        QueryRow queryRow = userList.get(position);
        SavedRevision savedRevision = queryRow.getDocument().getCurrentRevision();
        String userName = (String) savedRevision.getProperty("userName");
        String userSurname = (String) savedRevision.getProperty("userSurname");
        String userEmail = (String) savedRevision.getProperty("email");

        // A missing email shows as blank, while a missing name part shows as "null".
        if(userEmail == null ) {
            userEmail = "";
        }

        holder.name.setText(userName + " " + userSurname);
        holder.email.setText(userEmail);
    }

    @Override
    public int getItemCount() {
        return userList.size();
    }

    public void add(QueryRow queryRow) {
        userList.add(queryRow);
        // After the append the new row sits at size − 1, e.g. index 3 when the list grows to four.
        notifyItemInserted(userList.size() - 1);
    }

    public void clear() {
        // Swaps in a new empty list instead of emptying the old one, so a list passed to the
        // constructor is left as is. The list view is told that its rows are gone.
        userList = new ArrayList<QueryRow>();
        notifyDataSetChanged();
    }

    public static class AdminViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener{

        public IMyViewHolderClicks mListener;
        TextView name;
        TextView email;


        public AdminViewHolder(View v, IMyViewHolderClicks listener) {
            super(v);
            mListener = listener;

            name = (TextView) v.findViewById(R.id.userNameInAdminText);
            email = (TextView) v.findViewById(R.id.userEmailInAdminText);

            // Only the name and email views are wired, and both send the same callbacks.
            name.setOnClickListener(this);
            name.setOnLongClickListener(this);
            email.setOnClickListener(this);
            email.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition gives the row's position as currently laid out, which is then used
            // to index userList.
            mListener.onUserClick(v, getLayoutPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            // The callback's result is ignored and the long tap is always reported as handled.
            mListener.onUserLongClick(v, getLayoutPosition());
            return true;
        }

        public interface IMyViewHolderClicks {
            void onUserClick(View caller, int position);
            boolean onUserLongClick(View caller, int position);
        }

    }

}
