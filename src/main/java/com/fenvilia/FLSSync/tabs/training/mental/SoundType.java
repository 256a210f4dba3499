/*
 * Names which sound slot a choice fills; passed between screens as its name string.
 */
package com.fenvilia.FLSSync.tabs.training.mental;

public enum SoundType {
    START,
    END,
    BACKGROUND
}
