package com.zalsalor.ourcomicviewer.free;

import static org.junit.Assert.*;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        StartDummyActivity a = Robolectric.buildActivity(StartDummyActivity.class).setup().get();
        Intent next = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(TabMainActivity.class.getName(), next.getComponent().getClassName());
        TabMainActivity t = Robolectric.buildActivity(TabMainActivity.class, next).setup().get();
        assertEquals(2, t.getActionBar().getTabCount());
    }
}
