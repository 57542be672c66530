package com.LorreLio.potobase.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.LorreLio.potobase.Idle;
import com.LorreLio.potobase.home.view.activity.HomeActivity;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.PotoServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        PotoServer.start();
    }

    private Intent launch() throws Exception {
        final ActivityController<LogoActivity> logo = Robolectric.buildActivity(LogoActivity.class).setup();
        Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return logo.get().isFinishing();
            }
        });
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void theLauncherReachesHome() throws Exception {
        Intent next = launch();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        assertTrue(!home.isFinishing());
    }
}
