/*
 * Pairs an achievement id with a level so that each level's definition has its own entry in the
 * fragment's allAchievementMap. equals and hashCode both use id and level, so keys built
 * separately still find the same entry.
 */
package com.fenvilia.FLSSync.tabs.user.achievements;

public class AchievementKey {

    Integer id;
    Integer level;

    public AchievementKey(Integer id, Integer level) {
        this.id = id;
        this.level = level;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AchievementKey that = (AchievementKey) o;

        // id and level must be non-null, or equals and hashCode throw NullPointerException.
        if (!id.equals(that.id)) return false;
        return level.equals(that.level);
    }

    @Override
    public int hashCode() {
        int result = id.hashCode();
        result = 31 * result + level.hashCode();
        return result;
    }

    /**
     * Ignores this key's own fields and builds the key from the given achievement.
     */
    public AchievementKey getAchievementKey(Achievement achievement) {
        return new AchievementKey(achievement.getId(), achievement.getLevel());
    }
}
