package com.fenvilia.FLSSync;

import android.app.Activity;

import com.fenvilia.FLSSync.main.login.DisclaimerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void freshInstallShowsTheDisclaimer() throws Exception {
        Activity shown = AppStart.launch();
        assertTrue(shown instanceof DisclaimerActivity);
    }
}
