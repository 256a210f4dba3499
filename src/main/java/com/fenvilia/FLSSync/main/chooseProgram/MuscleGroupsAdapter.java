/*
 * Shows muscle group names as buttons in a RecyclerView and lets the user reorder them by
 * dragging. The list is a static field, so the activity that builds the adapter later reads the
 * reordered list directly from MuscleGroupsAdapter.muscleGroupsList. A touch down on a button asks
 * the drag listener to start a drag. The touch helper then calls onItemMove, which moves the
 * string within that list and notifies the view.
 */
package com.fenvilia.FLSSync.main.chooseProgram;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.tabs.training.physical.dragDrop.ItemTouchHelperAdapter;
import com.fenvilia.FLSSync.tabs.training.physical.dragDrop.ItemTouchHelperViewHolder;
import com.fenvilia.FLSSync.tabs.training.physical.dragDrop.OnStartDragListener;

import java.util.ArrayList;

public class MuscleGroupsAdapter extends RecyclerView.Adapter<MuscleGroupsAdapter.MuscleGroupsViewHolder>
        implements ItemTouchHelperAdapter {
	/**
	 * Static, so the latest constructor call replaces it for all readers. It is the same list
	 * object that was passed in, so moves made here also change the caller's list.
	 */
	public static ArrayList<String> muscleGroupsList;
	private final OnStartDragListener mDragStartListener;
	Context context;
	
    public MuscleGroupsAdapter(ArrayList<String> muscleGroupsList,
                               OnStartDragListener dragStartListener) {
    	MuscleGroupsAdapter.muscleGroupsList = muscleGroupsList;
        mDragStartListener = dragStartListener;
    }
 
    @Override
    public MuscleGroupsAdapter.MuscleGroupsViewHolder onCreateViewHolder(ViewGroup parentViewGroup, int viewType) {
    	// Stored from the parent so the adapter keeps a context after the first holder is created.
    	context = parentViewGroup.getContext();
        View view = LayoutInflater.from(parentViewGroup.getContext()).inflate(R.layout.muscle_group, parentViewGroup, false);
        return new MuscleGroupsViewHolder(view);
    }
 
    @Override
    public void onBindViewHolder(final MuscleGroupsViewHolder muscleGroupsViewHolder, final int position) {
    	String muscleGroupName = muscleGroupsList.get(position);
    	muscleGroupsViewHolder.muscleGroup.setText(muscleGroupName);
    	muscleGroupsViewHolder.muscleGroup.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            // A drag begins on first contact, with no long press needed.
	            if (MotionEventCompat.getActionMasked(event) ==
	            		MotionEvent.ACTION_DOWN) {
	                mDragStartListener.onStartDrag(muscleGroupsViewHolder);
	            }
	            // Returning false leaves the event unconsumed, so the button still gets its normal
	            // touch handling.
	            return false;
	        }
	    });
    }
 
    @Override
    public int getItemCount() {
        return muscleGroupsList.size();
    }
    
    public void add(String muscleGroup) {
    	muscleGroupsList.add(muscleGroup);
    	// After the append, the new item sits at the last index.
    	notifyItemInserted(muscleGroupsList.size() - 1);
    }

    public void clear() {
    	muscleGroupsList = new ArrayList<>();
    }
    
    public static class MuscleGroupsViewHolder extends RecyclerView.ViewHolder
    		implements ItemTouchHelperViewHolder {
        Button muscleGroup;
        public MuscleGroupsViewHolder(View itemView) {
            super(itemView);
            muscleGroup = (Button)itemView.findViewById(R.id.muscleGroupsElement);
        }
        
        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

		@Override
		public void onItemClear() {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }
    
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
    	// Removing and then inserting at toPosition gives the final order in one step. Example:
    	// [A, B, C] moved from 0 to 2 becomes [B, C] and then [B, C, A]; moved from 2 to 0 it
    	// becomes [A, B] and then [C, A, B].
    	String fromValue = muscleGroupsList.remove(fromPosition);
    	if(toPosition > fromPosition) {
            muscleGroupsList.add(toPosition, fromValue);
    	}
    	else {
            muscleGroupsList.add(toPosition, fromValue);
        }
    	
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemDismiss(int position) {
    
    }
}
