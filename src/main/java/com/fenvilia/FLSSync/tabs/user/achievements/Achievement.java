/*
 * Holds one achievement level in two parts: its definition (id, level, name, description, score
 * threshold and reward) and one user's progress against it (scores, whether the reward was
 * claimed, and a comment). The six-argument constructor makes a definition with fresh progress,
 * and the nine-argument one restores a full state. cloneAchievement gives a separate object, so
 * progress can be written onto a copy while the definition kept in the shared cache stays
 * unchanged.
 */
package com.fenvilia.FLSSync.tabs.user.achievements;

public class Achievement {
    Integer id;
    Integer level;
    String name;
    String description;
    /**
     * Running-total threshold for this level; the adapter treats scores >= nextLevelScores as
     * ready to claim and divides scores by it for the bar percentage.
     */
    Integer nextLevelScores;
    Integer reward;
    Integer scores;
    Boolean rewardClaimed;
    String comment;

    public Achievement(
            Integer id,
            Integer level,
            String name,
            String description,
            Integer nextLevelScores,
            Integer reward) {
        this.id = id;
        this.level = level;
        this.name = name;
        this.description = description;
        this.nextLevelScores = nextLevelScores;
        this.reward = reward;
        // A fresh definition starts at 0 scores and unclaimed; at level 0 that is the state
        // convertAchievementsToScores leaves out when saving.
        this.scores = 0;
        this.rewardClaimed = false;
        this.comment = null;
    }

    public Achievement(
            Integer id,
            Integer level,
            String name,
            String description,
            Integer nextLevelScores,
            Integer reward,
            Integer scores,
            Boolean rewardClaimed,
            String comment) {
        this.id = id;
        this.level = level;
        this.name = name;
        this.description = description;
        this.nextLevelScores = nextLevelScores;
        this.reward = reward;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getNextLevelScores() {
        return nextLevelScores;
    }

    public void setNextLevelScores(Integer nextLevelScores) {
        this.nextLevelScores = nextLevelScores;
    }

    public Integer getReward() {
        return reward;
    }

    public void setReward(Integer reward) {
        this.reward = reward;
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
     * Every field is an Integer, String or Boolean, which are immutable, so copying the references
     * gives a fully independent object.
     */
    public Achievement cloneAchievement() {
        return new Achievement(
                id,
                level,
                name,
                description,
                nextLevelScores,
                reward,
                scores,
                rewardClaimed,
                comment);
    }
}
