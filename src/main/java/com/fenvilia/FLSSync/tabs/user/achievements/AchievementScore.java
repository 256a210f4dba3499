/*
 * Stores one user's saved progress for one achievement: id, reached level, running scores, claimed
 * flag and comment. mergeListWithScores reads a list of these from the database and lays each one
 * over a cloned definition. convertAchievementsToScores turns the displayed achievements back into
 * this form for saving.
 */
package com.fenvilia.FLSSync.tabs.user.achievements;

import java.util.ArrayList;
import java.util.List;

public class AchievementScore {
    private Integer id;
    private Integer level;
    private Integer scores;
    private Boolean rewardClaimed;
    private String comment;

    /**
     * Progress made without a claim flag or comment starts unclaimed, with a null comment.
     */
    public AchievementScore(Integer id, Integer level, Integer scores) {
        this.id = id;
        this.level = level;
        this.scores = scores;
        this.rewardClaimed = false;
        this.comment = null;
    }

    public AchievementScore(Integer id, Integer level, Integer scores, Boolean rewardClaimed, String comment) {
        this.id = id;
        this.level = level;
        this.scores = scores;
        this.rewardClaimed = rewardClaimed;
        this.comment = comment;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public Integer getScores() {
        return scores;
    }

    public void setScores(Integer scores) {
        this.scores = scores;
    }

    public Boolean getRewardClaimed() {
        return rewardClaimed;
    }

    public void setRewardClaimed(Boolean rewardClaimed) {
        this.rewardClaimed = rewardClaimed;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Keeps only entries that carry progress. Level 0 with 0 scores is dropped, while level 0 with
     * 4 scores or level 2 with 0 scores is kept. Dropped entries come back as level 0 from the
     * definitions when mergeListWithScores runs.
     */
    public static List<AchievementScore> convertAchievementsToScores(List<Achievement> achievements) {
        // Filtering all achievements with default properties (level 0, no scores)
        List<AchievementScore> achievementScores = new ArrayList<>();
        for (var achievement : achievements) {
            // Each Integer is unboxed for the != 0 comparison, so values are compared, and a null
            // level or scores throws NullPointerException.
            if (achievement.getLevel() != 0 || achievement.getScores() != 0) {
                achievementScores.add(new AchievementScore(
                        achievement.getId(),
                        achievement.getLevel(),
                        achievement.getScores(),
                        achievement.getRewardClaimed(),
                        achievement.getComment()
                ));
            }
        }
        return achievementScores;
    }

}
