/*
 * Shows the list of Achievement objects as rows and sends reward clicks back to
 * AchievementFragment. onBindViewHolder picks one of three row states from each item's scores,
 * level and claimed flag: ready to claim, fully completed, or in progress. A click on a row's
 * progress bar passes the row position to fragment.claimReward. That method edits the fragment's
 * list and calls notifyItemChanged, so the adapter must hold the same list object;
 * reloadAchievements sets achievementList again for this reason.
 */
package com.fenvilia.FLSSync.tabs.user.achievements;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvilia.FLSSync.R;

import java.util.ArrayList;
import java.util.List;

public class AchievementAdapter extends RecyclerView.Adapter<AchievementAdapter.AchievementViewHolder> {

    /**
     * Shared with the fragment rather than copied, and indexed by the positions that claimReward
     * receives.
     */
    List<Achievement> achievementList;
    AchievementFragment fragment;
    private static Context context;

    public static class AchievementViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public interface IMyViewHolderClicks {
            void onRewardClick(View view, int position);
        }

        public IMyViewHolderClicks mListener;

        RatingBar achievementLevel;
        TextView achievementName;
        TextView achievementDescription;
        ProgressBar achievementProgressBar;
        TextView achievementScores;
        TextView achievementReward;

        public AchievementViewHolder(View itemView, IMyViewHolderClicks listener) {
            super(itemView);
            mListener = listener;
            achievementLevel = itemView.findViewById(R.id.achievementLevelBar);
            achievementName = itemView.findViewById(R.id.achievementName);
            achievementDescription = itemView.findViewById(R.id.achievementDescription);
            achievementProgressBar = itemView.findViewById(R.id.achievementProgressBar);
            achievementScores = itemView.findViewById(R.id.achievementProgressText);
            achievementReward = itemView.findViewById(R.id.achievementRewardText);

            // Only the progress bar listens for clicks, and onBindViewHolder's setClickable
            // decides which rows actually react.
            achievementProgressBar.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The layout position is used directly as an index into the fragment's
            // achievementList.
            mListener.onRewardClick(v, getLayoutPosition());
        }


    }


    public AchievementAdapter(List<Achievement> achievementList, AchievementFragment fragment) {
        this.achievementList = achievementList;
        this.fragment = fragment;
    }

    @Override
    public AchievementViewHolder onCreateViewHolder(
            ViewGroup viewGroup, int viewType) {
        View itemView =
                LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.achievement_list, viewGroup, false
                );

        context = viewGroup.getContext();
        // Each holder gets its own listener, and it only forwards the position to the fragment.
        return new AchievementViewHolder(itemView, new AchievementViewHolder.IMyViewHolderClicks() {
            public void onRewardClick(View v, int position) {
                fragment.claimReward(position);
            }
        });
    }

    @Override
    public void onBindViewHolder(AchievementViewHolder holder, int position) {
        Pair<String, Integer> progressPair;
        Achievement achievement = achievementList.get(position);

        // Level completed but reward not yet claimed: the progress bar becomes the claim button
        if (achievement.getScores() >= achievement.getNextLevelScores() && !achievement.getRewardClaimed()) {
            // 100 fills the bar, and the text slot shows the claim prompt instead of a score.
            progressPair = new Pair<>("Claim reward", 100);
            holder.achievementProgressBar.setProgress(progressPair.second);
            holder.achievementProgressBar.setProgressDrawable(ContextCompat.getDrawable(fragment.getContext(), R.drawable.progressbar_full));
            holder.achievementProgressBar.setClickable(true);
            holder.achievementProgressBar.setVisibility(View.VISIBLE);
            holder.achievementScores.setText(progressPair.first);
            holder.achievementScores.setTypeface(null, Typeface.BOLD);
            holder.achievementReward.setText("");
            holder.achievementReward.setVisibility(View.VISIBLE);

        } else if (achievement.getRewardClaimed() && achievement.getLevel() == 3) {
            holder.achievementProgressBar.setVisibility(View.GONE);
            holder.achievementScores.setText("");
            holder.achievementScores.setBackground(ContextCompat.getDrawable(fragment.getContext(), R.drawable.tick_blue_simple));
            holder.achievementReward.setVisibility(View.GONE);

        } else {
            // Integer division result is truncated by the cast: scores 15 and threshold 20 give
            // "15/20" and 75, and 2 of 3 gives 66.
            progressPair = new Pair<>(
                    achievement.getScores() + "/" + achievement.getNextLevelScores(),
                    (int) (achievement.getScores().doubleValue() / achievement.getNextLevelScores().doubleValue() * 100.0));
            holder.achievementScores.setText(progressPair.first);
            // Typeface, background, clickability and drawable are set again here because a
            // recycled holder may still carry the claim or tick look.
            holder.achievementScores.setTypeface(null, Typeface.NORMAL);
            holder.achievementScores.setBackground(null);
            holder.achievementProgressBar.setProgress(progressPair.second);
            holder.achievementProgressBar.setClickable(false);
            holder.achievementProgressBar.setVisibility(View.VISIBLE);
            holder.achievementProgressBar.setProgressDrawable(ContextCompat.getDrawable(fragment.getContext(), R.drawable.progressbar));
            holder.achievementReward.setText("Reward: " + achievement.getReward() + " experience");
            holder.achievementReward.setVisibility(View.VISIBLE);
        }

        // The star rating shows the level number directly.
        holder.achievementLevel.setRating(achievement.getLevel());
        holder.achievementName.setText(achievement.getName());
        holder.achievementDescription.setText(achievement.getDescription());
    }

    @Override
    public int getItemCount() {
        return achievementList.size();
    }

    /**
     * Appends at the end and notifies that last index, so the list must not be changed elsewhere
     * without its own notify.
     */
    public void add(Achievement achievement) {
        achievementList.add(achievement);
        notifyItemInserted(achievementList.size() - 1);
    }

    public void clear() {
        // Only the adapter's reference changes; the fragment's list object stays as it is, and no
        // change is notified.
        achievementList = new ArrayList<>();
    }

}
