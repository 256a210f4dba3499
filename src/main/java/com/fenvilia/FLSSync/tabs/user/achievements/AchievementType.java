/*
 * Numeric ids for the kinds of achievement, matching the id values in the definitions; the
 * fragment compares BODY_FAT_MEN and BODY_FAT_WOMEN against them to hide one by gender.
 */
package com.fenvilia.FLSSync.tabs.user.achievements;

public enum AchievementType {
    WORKOUT(1),
    VENTURE_FASTING(2),
    VENTURE_WORKOUT(3),
    VENTURE_MEDITATION(4),
    RECORD(5),
    CHALLENGE(6),
    MENTAL(7),
    EXPERTISE_LEVEL(8),
    BODY_FAT_MEN(9),
    BODY_FAT_WOMEN(10),
    REPS(11),
    OVERALL_WORK(12),
    LOGIN(13);

    /**
     * Returned by getValue and compared with an achievement's Integer id.
     */
    private final int value;

    AchievementType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
