/*
 * Lists the three venture kinds and maps each to its achievement type, which the fragment awards
 * once all 28 days of a venture are done.
 */
package com.fenvilia.FLSSync.tabs.user.venture;

import com.fenvilia.FLSSync.tabs.user.achievements.AchievementType;

public enum VentureType {
    Fasting, Meditation, Workout;

    public static AchievementType convertVentureToAchievement(VentureType ventureType) {
        switch(ventureType) {
            case Fasting:
                return AchievementType.VENTURE_FASTING;
            case Workout:
                return AchievementType.VENTURE_WORKOUT;
            case Meditation:
                return AchievementType.VENTURE_MEDITATION;
        }
        return null;
    }

}
