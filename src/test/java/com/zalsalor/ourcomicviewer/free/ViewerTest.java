/*
 * Drives ImageViewActivity under Robolectric against folders and archives that TestFiles writes
 * into a temporary folder. The tests check page labels, bitmap widths, image matrices, view
 * visibility, toasts, dialogs and saved records. Each test opens the viewer through open, which
 * runs the main looper until the page label is filled. Helpers then send taps, keys and
 * multi-touch events and idle the looper so animations and posted work finish before the
 * assertions. Preferences are written with setPref before the step that reads them, and a private
 * field is read by reflection where no accessor exists.
 */
package com.zalsalor.ourcomicviewer.free;

import static com.zalsalor.ourcomicviewer.free.TestFiles.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalsalor.ourcomicviewer.free.utils.Preference;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The viewer on folders of images, zip and rar archives. */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
    /**
     * Each test gets a fresh directory that is deleted afterwards, so folder names such as c1
     * repeat across tests without clashing.
     */
    @Rule public TemporaryFolder storage = new TemporaryFolder();

    /** Starts the viewer as the browser does and waits until the comic is loaded. */
    static ActivityController<ImageViewActivity> open(File dir, String file) throws Exception {
        // The directory and the file within it to start at; the file need not exist, as the
        // no-image test shows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewActivity.class)
                .putExtra("path_name", dir.getPath()).putExtra("file_name", file);
        ActivityController<ImageViewActivity> controller = Robolectric.buildActivity(ImageViewActivity.class, intent).setup();
        TextView label = (TextView) controller.get().findViewById(R.id.page_idx);
        // The label stays empty until the page is loaded off the main thread; waitFor idles and
        // sleeps up to 500 times 20 ms before failing.
        waitFor(() -> label.getText().length() > 0);
        // Runs the work posted after the label was set, so the first page is fully shown.
        idle();
        return controller;
    }

    static void idle() {
        // Advances the paused looper's clock two seconds, running every task due by then,
        // including delayed posts and animation frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static String label(ImageViewActivity a) {
        return ((TextView) a.findViewById(R.id.page_idx)).getText().toString();
    }

    private static View view(ImageViewActivity a, int id) {
        return a.findViewById(id);
    }

    private static int pageWidth(ImageViewActivity a) {
        // TestFiles gives each page a different width, so the decoded bitmap's width tells which
        // page is shown.
        return ((BitmapDrawable) ((android.widget.ImageView) view(a, R.id.matrix_image_view)).getDrawable()).getBitmap().getWidth();
    }

    /**
     * The nine values are the 3×3 matrix row by row; MSCALE_X holds the scale and MTRANS_X and
     * MTRANS_Y the page's offset.
     */
    private static float[] matrix(ImageViewActivity a) {
        float[] values = new float[9];
        ((android.widget.ImageView) view(a, R.id.matrix_image_view)).getImageMatrix().getValues(values);
        return values;
    }

    static void touch(View v, int action, float... xy) {
        // xy holds one x,y pair per pointer, so four values make two pointers; each pointer's id
        // equals its index.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Times, meta state, buttons, device, edges, source and flags are all zero and precision
        // is 1; the event goes straight to the view, not through the activity.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** A tap near the left or right edge, its animation left running. */
    private static void press(ImageViewActivity a, boolean right) {
        View v = view(a, R.id.matrix_image_view);
        // 20 px inside the chosen edge at y 200; the right edge uses the view's width, so the view
        // must already be laid out.
        float x = right ? v.getWidth() - 20 : 20;
        touch(v, MotionEvent.ACTION_DOWN, x, 200);
        touch(v, MotionEvent.ACTION_UP, x, 200);
    }

    private static void tap(ImageViewActivity a, boolean right) {
        press(a, right);
        idle();
    }

    private static void key(ImageViewActivity a, int code) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        // Down and up go through the activity's dispatchKeyEvent, so the activity's own key
        // handling sees them.
        idle();
    }

    private static void setPref(String key, Object value) {
        android.content.SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        if (value instanceof Boolean)
            editor.putBoolean(key, (Boolean) value);
        else
            editor.putString(key, (String) value);
        // commit writes synchronously, so a read right after sees the value; any value that is not
        // a Boolean must be a String or the cast throws.
        editor.commit();
    }

    private static ImageViewMgr manager(ImageViewActivity a) throws Exception {
        // The manager has no accessor; the field stays null until the activity builds it.
        Field field = ImageViewActivity.class.getDeclaredField("mImageViewMgr");
        field.setAccessible(true);
        return (ImageViewMgr) field.get(a);
    }

    @Test
    public void folderOfImagesIsFittedLabelledAndRefittedOnRotation() throws Exception {
        File c1 = storage.newFolder("c1");
        TestFiles.png(c1, "p1.png", 60, 80);
        TestFiles.png(c1, "p2.png", 60, 80);
        TestFiles.png(c1, "p10.png", 200, 100);
        ActivityController<ImageViewActivity> controller = open(c1, "p1.png");
        ImageViewActivity a = controller.get();
        View page = view(a, R.id.matrix_image_view);

        // The label is the page number and, in brackets, the page count; p1, p2 and p10 take
        // places 1, 2 and 3 here, so p10 comes after p2.
        assertEquals("1(3)", label(a));
        // Opening a folder toasts the folder's name.
        assertEquals("c1", ShadowToast.getTextOfLatestToast());
        assertFitted(page, matrix(a), 60, 80);
        // The latest dialog created while opening has been dismissed by the time the page is
        // shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A wide page is a spread of two, labelled by its half.
        tap(a, true);
        // The second tap reaches p10, which is 200×100 and so wider than high, and it is shown by
        // its first half, "3-a".
        tap(a, true);
        assertEquals("3-a(3)", label(a));

        // Both the display rotation and the land qualifier change, and the configuration is copied
        // from resources after setQualifiers so the activity sees landscape.
        shadowOf(a.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(new Configuration(a.getResources().getConfiguration()));
        idle();
        // In landscape the label is hidden and the wide page is fitted whole rather than by
        // halves.
        assertEquals(View.INVISIBLE, view(a, R.id.page_idx).getVisibility());
        assertTrue(page.getWidth() > page.getHeight());
        assertFitted(page, matrix(a), 200, 100);
    }

    /** The page fills the view's width or height, whichever comes first. */
    private static void assertFitted(View page, float[] m, int width, int height) {
        // For a 60×80 page in a 320×480 view, min(5.33, 6.0) = 5.33, so the width fills first.
        assertEquals(Math.min(page.getWidth() / (float) width, page.getHeight() / (float) height), m[Matrix.MSCALE_X], 0.01);
    }

    @Test
    public void folderWithoutImagesShowsTheNoImageMessage() throws Exception {
        File empty = storage.newFolder("nothing");
        new File(empty, "notes.txt").createNewFile();
        ImageViewActivity a = open(empty, "p1.png").get();
        assertEquals(View.VISIBLE, view(a, R.id.no_image_1).getVisibility());
        assertEquals("p1.png", ((TextView) view(a, R.id.no_image_2)).getText().toString());
        assertEquals(View.INVISIBLE, view(a, R.id.matrix_image_view).getVisibility());
    }

    @Test
    public void zipEntriesAreSortedAndReopenAtTheSavedPage() throws Exception {
        File dir = storage.newFolder("zips");
        // Widths 50, 60, 70 in the order written; sorted by name the pages are p1, p10, p2.
        TestFiles.zip(dir, "a.cbz", "p2.png", "p10.png", "p1.png");
        ActivityController<ImageViewActivity> controller = open(dir, "a.cbz");
        ImageViewActivity a = controller.get();
        assertEquals("1(3)", label(a));
        // Width 70 means the first page is p1.png, the third entry written.
        assertEquals(70, pageWidth(a));
        assertEquals("a.cbz", ShadowToast.getTextOfLatestToast());

        tap(a, true);
        assertEquals("2(3)", label(a));
        assertEquals(60, pageWidth(a));
        // Destroying the activity saves the place that the reopening below restores.
        controller.pause().stop().destroy();

        ReadFileInfo saved = DatabaseHelper.getRecentFileInfo(a, dir.getPath(), "a.cbz");
        // The stored index counts from zero, so the second page is saved as "1".
        assertEquals("1", saved.getmIndex());
        assertEquals("3", saved.getmTotalCnt());
        // Reopening the same archive starts at the saved page, not the first.
        a = open(dir, "a.cbz").get();
        assertEquals("2(3)", label(a));
        assertEquals(60, pageWidth(a));
    }

    @Test
    public void rarPagesAreExtractedToTheBackupFileAndDecoded() throws Exception {
        File dir = storage.newFolder("rars");
        // 2.png is written first (width 50) and 1.png second (width 60), so page 1 having width 60
        // shows the entries are sorted.
        TestFiles.rar(dir, "b.cbr", "2.png", "1.png");
        ActivityController<ImageViewActivity> controller = open(dir, "b.cbr");
        ImageViewActivity a = controller.get();
        assertEquals("1(2)", label(a));
        assertEquals(60, pageWidth(a));
        assertEquals("b.cbr", ShadowToast.getTextOfLatestToast());
        // backup.img in the files dir exists while the rar is open and is gone after destroy.
        assertTrue(new File(a.getFilesDir(), "backup.img").exists());

        tap(a, true);
        assertEquals("2(2)", label(a));
        assertEquals(50, pageWidth(a));
        // The archive is closed after each page is read.
        assertEquals(0, TestFiles.openHandles(new File(dir, "b.cbr")));
        controller.pause().stop().destroy();
        assertFalse(new File(a.getFilesDir(), "backup.img").exists());
    }

    @Test
    public void tapsAndVolumeKeysTurnPagesOnToTheNextFolder() throws Exception {
        // With the animation setting off, each tap below turns the page directly.
        setPref("pref_set_animation", false);
        File c1 = storage.newFolder("c1");
        File c2 = storage.newFolder("c2");
        // c3 holds only a text file, so no folder with images follows c2.
        new File(storage.newFolder("c3"), "notes.txt").createNewFile();
        TestFiles.png(c1, "p1.png", 60, 80);
        TestFiles.png(c1, "p2.png", 60, 80);
        TestFiles.png(c2, "q1.png", 60, 80);
        ActivityController<ImageViewActivity> controller = open(c1, "p1.png");
        ImageViewActivity a = controller.get();

        tap(a, false);
        // A left tap on the first page toasts and stays there.
        assertEquals(a.getString(R.string.msg_first_page), ShadowToast.getTextOfLatestToast());
        tap(a, true);
        assertEquals("2(2)", label(a));

        // The volume keys turn pages only with their setting on.
        key(a, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals("2(2)", label(a));
        setPref("pref_set_volume_button", true);
        key(a, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals("1(2)", label(a));
        key(a, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals("2(2)", label(a));
        // Pausing writes the record for the file on screen.
        controller.pause().resume();
        assertNotNull(DatabaseHelper.getRecentFileInfo(a, c1.getPath(), "p2.png"));

        // On from the last page to the next folder, whose record replaces the finished one.
        tap(a, true);
        // A right tap past c1's last page opens c2 at its only page.
        assertEquals("1(1)", label(a));
        // c1's record is removed once its last page has been left.
        assertNull(DatabaseHelper.getRecentFileInfo(a, c1.getPath(), "p2.png"));
        controller.pause().resume();
        assertNotNull(DatabaseHelper.getRecentFileInfo(a, c2.getPath(), "q1.png"));
        tap(a, true);
        assertEquals("1(1)", label(a));
        // The label stays "1(1)" with the last-page toast, so c3 is not opened.
        assertEquals(a.getString(R.string.msg_last_page), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void archivesMoveOnToTheNextArchiveAndDropTheFinishedRecord() throws Exception {
        setPref("pref_set_animation", false);
        File dir = storage.newFolder("zips");
        // a.zip has one page and b.zip two, so a single tap from a.zip leaves it.
        TestFiles.zip(dir, "a.zip", "x.png");
        TestFiles.zip(dir, "b.zip", "y.png", "z.png");
        ActivityController<ImageViewActivity> controller = open(dir, "a.zip");
        ImageViewActivity a = controller.get();
        controller.pause().resume();
        assertNotNull(DatabaseHelper.getRecentFileInfo(a, dir.getPath(), "a.zip"));

        tap(a, true);
        // Moving on to b.zip removes a.zip's record.
        assertEquals("1(2)", label(a));
        assertNull(DatabaseHelper.getRecentFileInfo(a, dir.getPath(), "a.zip"));
        tap(a, true);
        assertEquals("2(2)", label(a));
        tap(a, true);
        // No archive follows b.zip, so a tap on its last page only toasts.
        assertEquals(a.getString(R.string.msg_last_page), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void slideAndPageCurlEndWithThePageShownAgain() throws Exception {
        File c1 = storage.newFolder("c1");
        TestFiles.png(c1, "p1.png", 200, 100);
        TestFiles.png(c1, "p2.png", 60, 80);
        ImageViewActivity a = open(c1, "p1.png").get();
        View page = view(a, R.id.matrix_image_view);
        // p1 is wide, so it opens on its first half.
        assertEquals("1-a(2)", label(a));

        // press skips the idle, so the state in the middle of the animation can be checked.
        press(a, true);
        // Going from one half to the other runs on the flow view while the matrix view is hidden,
        // and idling swaps them back.
        assertEquals(View.VISIBLE, view(a, R.id.flow_image_view).getVisibility());
        assertEquals(View.INVISIBLE, page.getVisibility());
        idle();
        assertEquals("1-b(2)", label(a));
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(View.INVISIBLE, view(a, R.id.flow_image_view).getVisibility());

        // Going from the last half on to the next file runs on the page-curl view instead.
        press(a, true);
        assertEquals(View.VISIBLE, view(a, R.id.pagecurl_image_view).getVisibility());
        assertEquals(View.INVISIBLE, page.getVisibility());
        idle();
        assertEquals("2(2)", label(a));
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(View.INVISIBLE, view(a, R.id.pagecurl_image_view).getVisibility());
    }

    @Test
    public void dragAndPinchStayInsideTheScreenAndWithinFiveTimes() throws Exception {
        File c1 = storage.newFolder("c1");
        TestFiles.png(c1, "big.png", 300, 400);
        ImageViewActivity a = open(c1, "big.png").get();
        View v = view(a, R.id.matrix_image_view);
        // The scale at which the page was fitted on opening.
        float fit = matrix(a)[Matrix.MSCALE_X];

        touch(v, MotionEvent.ACTION_DOWN, 100, 200);
        // A second finger at 200,200 with pointer index 1, 100 px from the first.
        touch(v, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 200, 200);
        touch(v, MotionEvent.ACTION_MOVE, 50, 200, 250, 200);
        // The fingers now stand 200 px apart, twice the starting distance, so the scale doubles.
        assertEquals(2 * fit, matrix(a)[Matrix.MSCALE_X], 0.01);
        // 1000 px apart is ten times the starting distance, yet the scale stays at 2*fit.
        touch(v, MotionEvent.ACTION_MOVE, 0, 200, 1000, 200);
        assertEquals(2 * fit, matrix(a)[Matrix.MSCALE_X], 0.01);
        touch(v, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 200, 1000, 200);
        // The second finger lifts before the first, ending the pinch.
        touch(v, MotionEvent.ACTION_UP, 0, 200);

        float[] m;
        touch(v, MotionEvent.ACTION_DOWN, 100, 100);
        // A drag far down and right stops with both offsets at 0, so the page's left and top edges
        // meet the view's.
        touch(v, MotionEvent.ACTION_MOVE, 2000, 2000);
        m = matrix(a);
        assertEquals(0, m[Matrix.MTRANS_X], 0.01);
        assertEquals(0, m[Matrix.MTRANS_Y], 0.01);
        // A drag far up and left stops where the right and bottom edges meet the view's, so offset
        // = view size minus scaled page size; a view 480 wide at scale 2 gives 480 − 600 = −120.
        touch(v, MotionEvent.ACTION_MOVE, -3000, -3000);
        touch(v, MotionEvent.ACTION_UP, -3000, -3000);
        m = matrix(a);
        assertEquals(v.getWidth() - 300 * m[Matrix.MSCALE_X], m[Matrix.MTRANS_X], 1);
        assertEquals(v.getHeight() - 400 * m[Matrix.MSCALE_Y], m[Matrix.MTRANS_Y], 1);
    }

    private static PopupWindow menu() {
        // Robolectric's latest popup; it must still be showing.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    private static void pick(PopupWindow popup, int position) {
        ListView list = (ListView) popup.getContentView().findViewById(R.id.listview);
        // Clicking a row built by the adapter at that position; any pick must close the popup.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        assertFalse(popup.isShowing());
    }

    @Test
    public void menuPopupMovesPagesSetsDirectionInvertsAndOpensSettings() throws Exception {
        File c1 = storage.newFolder("c1");
        for (int i = 1; i <= 3; i++)
            TestFiles.png(c1, "p" + i + ".png", 60, 80);
        ImageViewActivity a = open(c1, "p1.png").get();

        view(a, R.id.menu_btn).performClick();
        // Position 0 opens the move-to-page dialog.
        pick(menu(), 0);
        Dialog move = ShadowDialog.getLatestDialog();
        TextView index = (TextView) move.findViewById(R.id.move_index);
        assertEquals("( 1 ~ 3 )", ((TextView) move.findViewById(R.id.total_count)).getText().toString());
        // Each pair is an input and the toast it must raise; "4" is one past the 3 pages, and "00"
        // is refused like "0".
        String[][] refused = {{"", a.getString(R.string.dialog_msg_input_page_num)},
                {"0", a.getString(R.string.dialog_msg_start_zero)},
                {"00", a.getString(R.string.dialog_msg_start_zero)},
                {"4", String.format(a.getString(R.string.dialog_msg_end_over), 3)}};
        for (String[] input : refused) {
            index.setText(input[0]);
            move.findViewById(R.id.btn_move).performClick();
            assertEquals(input[1], ShadowToast.getTextOfLatestToast());
            // A refused input leaves the dialog open.
            assertTrue(move.isShowing());
        }
        index.setText("3");
        move.findViewById(R.id.btn_move).performClick();
        assertFalse(move.isShowing());
        // The accepted input closes the dialog and shows the third page.
        assertEquals("3(3)", label(a));

        // The MENU key opens the same popup.
        key(a, KeyEvent.KEYCODE_MENU);
        // Position 2 opens the reading-direction dialog, whose negative button sets direction "1".
        pick(menu(), 2);
        AlertDialog direction = ShadowAlertDialog.getLatestAlertDialog();
        direction.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(a).getString("pref_read_direction", "0"));
        // Direction "1" shows the left arrow and removes the right one.
        assertEquals(View.VISIBLE, view(a, R.id.img_arrow_left).getVisibility());
        assertEquals(View.GONE, view(a, R.id.img_arrow_right).getVisibility());

        key(a, KeyEvent.KEYCODE_MENU);
        pick(menu(), 3);
        // Position 3 inverts colours, setting the manager's flag to 1.
        assertEquals(1, manager(a).getmInvertColor());

        key(a, KeyEvent.KEYCODE_MENU);
        // Position 4 starts AdvancedSettingActivity.
        pick(menu(), 4);
        assertEquals(AdvancedSettingActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void brightnessDialogSetsTheWindowFromTheSystemOrItsOwnLevel() throws Exception {
        // The system level is set before opening, so the viewer starts from it.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 125);
        File c1 = storage.newFolder("c1");
        TestFiles.png(c1, "p1.png", 60, 80);
        ImageViewActivity a = open(c1, "p1.png").get();

        view(a, R.id.menu_btn).performClick();
        pick(menu(), 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        CheckBox system = (CheckBox) dialog.findViewById(R.id.checkbox);
        SeekBar slider = (SeekBar) dialog.findViewById(R.id.seekBar1);
        // The system level 125 of 250 is 50%, a window brightness of 0.55.
        assertTrue(system.isChecked());
        assertEquals(0.55f, a.getWindow().getAttributes().screenBrightness, 0.001);

        system.setChecked(false);
        slider.setProgress(30);
        // setProgress alone does not call the seek-bar listener's onStopTrackingTouch, so it is
        // called directly to preview the level in the window.
        a.onStopTrackingTouch(slider);
        // Both expected values equal 0.1 + 0.9 × the percentage: 50% gives 0.55 and 30% gives
        // 0.37.
        assertEquals(0.37f, a.getWindow().getAttributes().screenBrightness, 0.001);
        dialog.findViewById(R.id.btn_cancel).performClick();
        // Cancel restores the system level and leaves the system setting on.
        assertEquals(0.55f, a.getWindow().getAttributes().screenBrightness, 0.001);
        assertTrue(Preference.getSystemBrightness(a));

        view(a, R.id.menu_btn).performClick();
        pick(menu(), 1);
        system.setChecked(false);
        slider.setProgress(30);
        a.onStopTrackingTouch(slider);
        // OK stores the viewer's own level of 30 and turns the system setting off.
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(Preference.getSystemBrightness(a));
        assertEquals(30, Preference.getViewerBrightnessVal(a));

        view(a, R.id.menu_btn).performClick();
        pick(menu(), 1);
        // The views found at the first opening are still used, so the same dialog is shown again,
        // now starting from the saved values.
        assertFalse(system.isChecked());
        assertEquals("30%", ((TextView) dialog.findViewById(R.id.eidt_val)).getText().toString());
        system.setChecked(true);
        // Checking the system box disables the slider and previews the system level.
        assertFalse(slider.isEnabled());
        assertEquals(0.55f, a.getWindow().getAttributes().screenBrightness, 0.001);
        dialog.findViewById(R.id.btn_cancel).performClick();
        // Cancel returns to the saved 30%, which is 0.37.
        assertEquals(0.37f, a.getWindow().getAttributes().screenBrightness, 0.001);
    }

    @Test
    public void settingsAreAppliedWhenTheViewerResumes() throws Exception {
        File c1 = storage.newFolder("c1");
        TestFiles.png(c1, "p1.png", 60, 80);
        ActivityController<ImageViewActivity> controller = open(c1, "p1.png");
        ImageViewActivity a = controller.get();
        assertEquals(View.VISIBLE, view(a, R.id.img_arrow_right).getVisibility());
        assertEquals(View.VISIBLE, view(a, R.id.page_idx).getVisibility());

        // These are read when the activity resumes, so the pause and resume below apply them.
        setPref("pref_read_direction", "1");
        setPref("pref_set_screen_number", false);
        controller.pause().resume();
        assertEquals(View.VISIBLE, view(a, R.id.img_arrow_left).getVisibility());
        assertEquals(View.INVISIBLE, view(a, R.id.img_arrow_right).getVisibility());
        assertEquals(View.INVISIBLE, view(a, R.id.page_idx).getVisibility());
    }

    @Test
    public void placeIsSavedOnPauseAndViewerFinishCloses() throws Exception {
        File c1 = storage.newFolder("c1");
        for (int i = 1; i <= 3; i++)
            TestFiles.png(c1, "p" + i + ".png", 60, 80);
        ActivityController<ImageViewActivity> controller = open(c1, "p2.png");
        ImageViewActivity a = controller.get();
        controller.pause();
        ReadFileInfo saved = DatabaseHelper.getRecentFileInfo(a, c1.getPath(), "p2.png");
        // Pausing at p2 saves index "1", counted from zero, out of 3.
        assertEquals("1", saved.getmIndex());
        assertEquals("3", saved.getmTotalCnt());
        controller.resume();

        // The broadcast finishes the viewer once idling delivers it.
        a.sendBroadcast(new Intent(ImageViewActivity.VIEWER_FINISH));
        idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void leavingWhileThePageLoadsClosesTheViewer() throws Exception {
        File c1 = storage.newFolder("c1");
        TestFiles.png(c1, "p1.png", 60, 80);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewActivity.class)
                .putExtra("path_name", c1.getPath()).putExtra("file_name", "p1.png");
        ActivityController<ImageViewActivity> controller = Robolectric.buildActivity(ImageViewActivity.class, intent)
                .create().start().resume().pause().stop().destroy();
        assertTrue(controller.get().isFinishing());
        // The loader's message comes after the viewer is gone, and nothing is built on it.
        Field loader = ImageViewActivity.class.getDeclaredField("mLoadImageThread");
        loader.setAccessible(true);
        ((Thread) loader.get(controller.get())).join();
        idle();
        // The manager is still null, so the late message built nothing.
        assertNull(manager(controller.get()));
    }
}
