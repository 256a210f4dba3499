package com.fenvilia.FLSSync.tabs.user.achievements;

import android.annotation.SuppressLint;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvilia.FLSSync.ApplicationFLS;
import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.tabs.WrapContentLinearLayoutManager;
import com.fenvilia.FLSSync.tabs.user.UserFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Shows the user's achievements. It merges the definitions from XML with the scores stored for
 * savedUserId and handles reward claims.
 */
public class AchievementFragment extends Fragment {
    View achievementsLayout;
    ApplicationFLS application;
    AchievementAdapter achievementAdapter;
    WrapContentLinearLayoutManager layoutManager;
    List<Achievement> achievementList = new ArrayList<Achievement>();
    String savedUserId;
    public static final String ACHIEVEMENTS_LABEL = "achievements";
    public static final String ACHIEVEMENT_LABEL = "achievement";
    /**
     * Cache of every definition for every level, keyed by id and level and shared by all
     * instances. Entries are cloned before any change.
     */
    public volatile static Map<AchievementKey, Achievement> allAchievementMap = new HashMap<>();
    String gender;

    public AchievementFragment() {
    }

    public static AchievementFragment newInstance() {
        return new AchievementFragment();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        application = (ApplicationFLS) getActivity().getApplication();
        // This fragment must be hosted inside a UserFragment, or this cast fails.
        savedUserId = ((UserFragment) getParentFragment()).savedUserId;

        View view = inflater.inflate(R.layout.achievements_fragment, container, false);
        achievementsLayout = view.findViewById(R.id.achievementsLayout);

        RecyclerView recyclerView = view.findViewById(R.id.achievementsView);
        layoutManager = new WrapContentLinearLayoutManager(this.getContext());
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setNestedScrollingEnabled(false);
        // Must run before the adapter is created: mergeListWithScores replaces achievementList
        // with a new list object.
        loadAchievements();

        achievementAdapter = new AchievementAdapter(achievementList, this);
        recyclerView.setAdapter(achievementAdapter);

        return view;
    }

    private void loadAchievements() {
        List<Achievement> initialList = allAchievementMap.isEmpty() ?
                loadAchievementsFromResources() : // load from XML only while the cache is empty
                new ArrayList<>(allAchievementMap.values()); // allAchievementMap is in effect cache
        mergeListWithScores(initialList);
    }

    public void reloadAchievements() {
        loadAchievements();
        // The adapter still holds the old list, so it is pointed at the one loadAchievements just
        // built.
        achievementAdapter.achievementList = achievementList;
        achievementAdapter.notifyDataSetChanged();
    }

    /**
     * On a parse error this returns an empty list. The cache then stays empty, so the next load
     * reads the XML again.
     */
    private List<Achievement> loadAchievementsFromResources() {
        try {
            @SuppressLint("ResourceType")
            XmlResourceParser achievementsXml = getResources().getXml(R.xml.achievements);
            AchievementsXmlParser achievementsXmlParser = new AchievementsXmlParser(achievementsXml);
            List<Achievement> achievementsFromXml = achievementsXmlParser.parse();
            achievementsXmlParser.close();
            return achievementsFromXml;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Merges scores for existing achievements and adds only levels that user passed
     **/
    private void mergeListWithScores(List<Achievement> achievements) {
        // TreeMap keyed by id: one entry per achievement, and the list comes out sorted by id.
        Map<Integer, Achievement> mergedAchievementMap = new TreeMap<>();

        List<AchievementScore> achievementScores = application.pullAchievementScoresFromDB(savedUserId);

        for (Achievement achievement : achievements) {
            Integer achievementLevel = achievement.getLevel();
            Integer achievementId = achievement.getId();

            // Saving all of the levels to allAchievementMap as cache
            var achievementKey = new AchievementKey(achievementId, achievementLevel);
            // Every level is cached, including the ones hidden by gender, because jumpToNextLevel
            // and the score loop look levels up here.
            allAchievementMap.put(achievementKey, achievement);

            gender = (String) application.getUserDocument(savedUserId).getProperties().get("gender");

            // Hide the body fat achievement that does not match the user's gender
            if ((achievementId.equals(AchievementType.BODY_FAT_MEN.getValue()) && ("F".equals(gender) || gender == null)) ||
                    (achievementId.equals(AchievementType.BODY_FAT_WOMEN.getValue()) && ("M".equals(gender) || gender == null)))
                continue; // break current iteration and continue from next

            // Level 0 is the default entry for each id. A stored score for the same id replaces it
            // in the loop below.
            if (achievementLevel == 0) { // start every achievement from level 0
                var mergedAchievement = achievement.cloneAchievement();
                mergedAchievementMap.put(mergedAchievement.getId(), mergedAchievement);
            }
        }

        // Stored rows override the defaults by id. This loop applies no gender check.
        for (AchievementScore score : achievementScores) {
            Integer achievementId = score.getId();
            Integer achievementLevelFromScore = score.getLevel();
            Integer scores = score.getScores();
            Boolean rewardClaimed = score.getRewardClaimed();
            String comment = score.getComment();

            AchievementKey achievementKey;

            if (achievementLevelFromScore < 3) {
                achievementKey = new AchievementKey(achievementId, achievementLevelFromScore);
            } else if (achievementLevelFromScore == 3) {
                // Level 3 has no own definition, so the level 2 one is used
                achievementKey = new AchievementKey(achievementId, achievementLevelFromScore - 1);
            } else {
                continue; // levels above 3 are ignored
            }

            // If no definition exists for the key, the row is skipped.
            var originalAchievement = allAchievementMap.get(achievementKey);
            if (originalAchievement == null) {
                // Skip adding if level is not in the achievement map
                continue;
            }
            var mergedAchievement = originalAchievement.cloneAchievement();

            mergedAchievement.setScores(scores);
            // The stored level is kept, so a level 3 row uses the threshold and reward of the
            // level 2 definition but still shows as level 3.
            mergedAchievement.setLevel(achievementLevelFromScore);
            mergedAchievement.setRewardClaimed(rewardClaimed);
            mergedAchievement.setComment(comment);
            mergedAchievementMap.put(achievementId, mergedAchievement);
        }

        // A new list object, not a change to the old one. The adapter must be repointed to it, as
        // reloadAchievements does.
        achievementList = new ArrayList<>(mergedAchievementMap.values());
    }

    private void saveAchievementsToDB() {
        // Only achievements with progress are written. See convertAchievementsToScores.
        List<AchievementScore> achievementScores = AchievementScore.convertAchievementsToScores(achievementList);
        application.saveAchievementsToDB(achievementScores, this.savedUserId);
    }

    /**
     * Applies every level-up the scores cover and sums the rewards. Scores are running totals, and
     * each level's threshold is a total too. With level 0 (threshold 10, reward 5), level 1
     * (threshold 20) and 15 scores: one pass gains 5 and 15 < 20 stops the loop at level 1. Level
     * 3 is the last.
     */
    private Pair<Achievement, Integer> adjustAchievementScore(Achievement achievement) {
        var gainedExperiencePoints = 0;
        var scores = achievement.getScores();
        while (scores >= achievement.getNextLevelScores()
                && achievement.getLevel() < 3) {
            gainedExperiencePoints += achievement.getReward();
            achievement = jumpToNextLevel(achievement, scores);
        }
        return new Pair<>(achievement, gainedExperiencePoints);
    }

    /**
     * Levels 0 and 1 return a clone of the next level's cached definition, carrying the scores and
     * comment. That definition must be in the cache, or this throws NullPointerException. Level 2
     * is set to 3 in place and keeps level 2's threshold and reward. Any other level returns the
     * input unchanged.
     */
    private Achievement jumpToNextLevel(Achievement achievement, Integer scores) {
        var achievementId = achievement.getId();
        var achievementLevel = achievement.getLevel();
        if (achievementLevel < 2) {
            var achievementKey = new AchievementKey(achievementId, achievementLevel + 1);
            var nextAchievement = allAchievementMap.get(achievementKey);
            var nextAchievementClone = nextAchievement.cloneAchievement(); // clone to prevent modification stored allAchievementMap
            nextAchievementClone.setScores(scores);
            nextAchievementClone.setComment(achievement.getComment());
            return nextAchievementClone;
        } else if (achievementLevel == 2) {
            // Don't need to go to level 4, just take reward
            achievement.setLevel(3);
        }
        return achievement;
    }

    public void claimReward(int position) {
        var clickedAchievement = achievementList.get(position);
        // Removed and reinserted at the same index, so the list order and the adapter positions
        // stay aligned.
        achievementList.remove(clickedAchievement);

        var adjustedPairAchievement = adjustAchievementScore(clickedAchievement);
        var adjustedAchievement = adjustedPairAchievement.first;

        // Achievements that reached level 3 are shown with a tick
        if (adjustedAchievement.getLevel() == 3) {
            // Below level 3 the flag keeps the next-level clone's value, so the row shows progress
            // again.
            adjustedAchievement.setRewardClaimed(true);
        }
        achievementList.add(position, adjustedAchievement);
        achievementAdapter.notifyItemChanged(position);
        saveAchievementsToDB();

        // Calculate experience points for leveled up achievement and save to DB
        var gainedExperiencePoints = adjustedPairAchievement.second;
        // The toast shows the gained points, and the returned total is passed to the parent fragment.
        var totalExperiencePoints = application.addExperiencePointsToDB(gainedExperiencePoints, this.savedUserId);
        Toast.makeText(getContext(), "Reward claimed. You have gained " + gainedExperiencePoints + " experiences.", Toast.LENGTH_LONG).show();
        ((UserFragment) getParentFragment()).setExperiencePoints(totalExperiencePoints);
    }
}
