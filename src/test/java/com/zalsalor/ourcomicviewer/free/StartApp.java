/*
 * Runs the app's launch path under Robolectric with native graphics and reports the final screen.
 * start() resolves the launcher intent and builds and sets up each activity an intent names. After
 * each one it lets the main looper run two seconds and takes the next intent that activity
 * started, keeping the last activity that did not finish itself. It then prints that activity's
 * name and its action bar tabs. printRows walks the decor view, handing each ListView row to text,
 * and finally the decor view is laid out and drawn into a PNG.
 */
package com.zalsalor.ourcomicviewer.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (mvn test -Dtest=StartApp; the plain test run leaves it out): starts the app
 * from its launcher intent, follows the activities it starts until the screen settles, prints
 * what shows and saves a screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity shown = null;
        while (intent != null) {
            // Each followed intent must name an explicit component, because its class name is
            // loaded by reflection and cast to an Activity subclass.
            Class<? extends Activity> next = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity started = Robolectric.buildActivity(next, intent).setup().get();
            // Two seconds of looper time runs posts delayed up to that long, so an activity that
            // starts another after a delay has done so before the check below.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // An activity that finishes itself is not the one left on screen, so shown keeps the
            // last unfinished one; the loop ends when no further started intent is queued.
            if (!started.isFinishing())
                shown = started;
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }

        // At least one activity must have stayed open, or shown is still null here.
        System.out.println("Activity: " + shown.getClass().getSimpleName());
        ActionBar bar = shown.getActionBar();
        // The null test sits in the loop condition, so a window without an action bar prints no
        // tabs.
        for (int i = 0; bar != null && i < bar.getTabCount(); i++)
            System.out.println("Tab " + i + (bar.getSelectedNavigationIndex() == i ? " (selected)" : ""));
        printRows(shown.getWindow().getDecorView());

        View root = shown.getWindow().getDecorView();
        // Measuring with exact specs of the current size and laying out again brings positions up
        // to date at the window's size before drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality of 100 is ignored; the relative path needs the
            // target directory in the working directory.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }

    /**
     * Depth first; ListView is tested before ViewGroup because a ListView is also a ViewGroup, and
     * its rows come from the adapter, so rows not on screen are printed too.
     */
    private static void printRows(View view) {
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            System.out.println("List of " + list.getAdapter().getCount() + " rows:");
            for (int i = 0; i < list.getAdapter().getCount(); i++)
                System.out.println("  " + text(list.getAdapter().getView(i, null, list)));
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                printRows(group.getChildAt(i));
        } else if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("Text: " + ((TextView) view).getText());
        }
    }

    /**
     * Joins the text of every visible TextView in a row, depth first, each followed by two spaces;
     * a row with texts "A" and "3" gives "A  3  ". getVisibility is used rather than isShown
     * because adapter rows built here are not attached to a window.
     */
    private static String text(View row) {
        StringBuilder line = new StringBuilder();
        if (row instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) row;
            for (int i = 0; i < group.getChildCount(); i++)
                line.append(text(group.getChildAt(i)));
        } else if (row instanceof TextView && row.getVisibility() == View.VISIBLE) {
            line.append(((TextView) row).getText()).append("  ");
        }
        return line.toString();
    }
}
