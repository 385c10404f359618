/*
 * Drives the app's main screen under Robolectric: the launcher start activity's hand-off, the two
 * tabs and their pager, the folder browser, the recent-read list and its delete mode, and the
 * settings screen. Before each test, external storage points at a temporary folder with a comics
 * folder inside. Recent reads are added to DatabaseHelper before the screen is built, because what
 * a new main screen shows depends on them. Pages are found by the tags the support library's
 * fragment pager adapter gives its fragments, and rows are built straight from each list's adapter
 * rather than taken from laid-out children.
 */
package com.zalsalor.ourcomicviewer.free;

import static com.zalsalor.ourcomicviewer.free.TestFiles.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsalor.ourcomicviewer.free.fragments.FragmentFolderOpen;
import com.zalsalor.ourcomicviewer.free.fragments.FragmentReadFile;
import com.zalsalor.ourcomicviewer.free.utils.Preference;
import com.zalsalor.ourcomicviewer.free.utils.Utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The start, the tabs, the folder browser, the recent list, delete mode, settings. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Rule public TemporaryFolder storage = new TemporaryFolder();
    /**
     * A second temporary folder, made in the same system temp directory as the storage root, so it
     * shows up in the browser's top list as an empty folder.
     */
    @Rule public TemporaryFolder emptyTopFolder = new TemporaryFolder();

    private File comics;

    @Before
    public void setUp() throws Exception {
        // This runs before any activity is built, so the browser sees the temporary root as
        // external storage.
        ShadowEnvironment.setExternalStorageDirectory(storage.getRoot().toPath());
        comics = storage.newFolder("comics");
    }

    private static void addRead(String path, String file, String index, String total, String date) {
        DatabaseHelper.addRecentRead(RuntimeEnvironment.getApplication(),
                new ReadFileInfo(path, file, index, total, date));
    }

    private static ActivityController<TabMainActivity> startMain() throws Exception {
        ActivityController<TabMainActivity> controller = Robolectric.buildActivity(TabMainActivity.class).setup();
        return controller;
    }

    private static FragmentFolderOpen folderPage(TabMainActivity a) {
        // The tag is "android:switcher:", the pager id and the page position; position 0 is the
        // folder page and 1 the recent page.
        return (FragmentFolderOpen) a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
    }

    private static FragmentReadFile readPage(TabMainActivity a) {
        return (FragmentReadFile) a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
    }

    private static ListView list(android.support.v4.app.Fragment page) {
        return (ListView) page.getView().findViewById(R.id.list);
    }

    /**
     * With no view to reuse, getView builds a new row for any position, whether or not it is on
     * screen.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static List<String> rowTexts(ListView list, int textId) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(((TextView) row(list, i).findViewById(textId)).getText().toString());
        return names;
    }

    private static void click(ListView list, String name) {
        // The row is found by its name text; the assertion fails with the name if it is missing.
        int position = rowTexts(list, R.id.item_name).indexOf(name);
        assertTrue(name + " is listed", position >= 0);
        list.performItemClick(row(list, position), position, 0);
    }

    @Test
    public void startOpensTheMainScreenAndTheNewestReadOnlyWhenThereIsOne() throws Exception {
        StartDummyActivity start = Robolectric.buildActivity(StartDummyActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // The start activity finishes itself and starts the main screen.
        assertTrue(start.isFinishing());
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(TabMainActivity.class.getName(), next.getComponent().getClassName());

        // The queue is cleared so that any started activity found next comes from the main screen.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        TabMainActivity main = Robolectric.buildActivity(TabMainActivity.class, next).setup().get();
        // With no reads stored, the main screen opens nothing and the direct-open flag stays
        // false.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(Preference.getGoDirectComicViewerFlag(main));

        TestFiles.png(comics, "p1.png", 40, 60);
        // old.zip has no file on disk; the newer read, p1.png, exists.
        addRead(comics.getPath(), "old.zip", "0", "3", "2024/01/01 10:00:00");
        addRead(comics.getPath(), "p1.png", "0", "1", "2024/02/01 10:00:00");
        // The start activity is built again before each main screen, as on a launch from the
        // launcher.
        Robolectric.buildActivity(StartDummyActivity.class).setup();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        main = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        Intent viewer = shadowOf(main).getNextStartedActivity();
        // The main screen opens the newest read in the viewer, giving its folder and file as
        // extras, and then the flag reads false.
        assertEquals(ImageViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(comics.getPath(), viewer.getStringExtra("path_name"));
        assertEquals("p1.png", viewer.getStringExtra("file_name"));
        assertFalse(Preference.getGoDirectComicViewerFlag(main));

        // With "load last comic" off the flag is cleared and nothing opens.
        android.preference.PreferenceManager.getDefaultSharedPreferences(main).edit()
                .putBoolean("pref_set_load_last_comic", false).commit();
        Robolectric.buildActivity(StartDummyActivity.class).setup();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // With the preference off, even a launch followed by a new main screen starts no activity.
        main = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(Preference.getGoDirectComicViewerFlag(main));
    }

    @Test
    public void tabAndPageFollowEachOther() throws Exception {
        TabMainActivity main = startMain().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        assertEquals(2, main.getActionBar().getTabCount());
        assertEquals(2, pager.getAdapter().getCount());
        // The pager is given a height above zero in the layout that also holds the banner.
        assertTrue("the pages have room beside the banner", pager.getHeight() > 0);

        // Choosing a tab moves the pager, and moving the pager selects the matching tab.
        main.getActionBar().selectTab(main.getActionBar().getTabAt(1));
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertEquals(0, main.getActionBar().getSelectedNavigationIndex());
    }

    @Test
    public void folderBrowserListsSortsOpensAndGoesUp() throws Exception {
        new File(comics, "b10").mkdir();
        new File(comics, "b2").mkdir();
        TestFiles.png(comics, "p10.png", 40, 60);
        File p2 = TestFiles.png(comics, "p2.png", 40, 60);
        TestFiles.zip(comics, "a.zip", "1.png");
        assertTrue(new File(comics, "notes.txt").createNewFile());
        // The expected order: the up row, then folders, then files, with names compared so that b2
        // comes before b10 and p2 before p10.
        List<String> comicsRows = Arrays.asList(". .", "b2", "b10", "a.zip", "notes.txt", "p2.png", "p10.png");

        // With no read yet it starts at the top; after a pause and resume it goes back there and
        // down again folder by folder.
        ActivityController<TabMainActivity> fresh = startMain();
        ListView freshList = list(folderPage(fresh.get()));
        // Before any read, the browser starts at the top, where the storage root is listed by its
        // name.
        click(freshList, storage.getRoot().getName());
        fresh.pause().resume();
        click(freshList, storage.getRoot().getName());
        click(freshList, "comics");
        assertEquals(comicsRows, rowTexts(freshList, R.id.item_name));

        // This read makes the next main screen start in the comics folder.
        addRead(comics.getPath(), "p2.png", "0", "2", "2024/01/01 10:00:00");
        TabMainActivity main = startMain().get();
        ListView list = list(folderPage(main));
        TextView empty = (TextView) folderPage(main).getView().findViewById(R.id.empty_msg);

        // It starts in the folder of the newest read: up first, then folders, then files.
        assertEquals(comicsRows, rowTexts(list, R.id.item_name));
        // Position 5 is p2.png: up row, two folders, then a.zip and notes.txt.
        View p2Row = row(list, 5);
        // The size column shows Utilities.calItemSize applied to the file's length in bytes.
        assertEquals(Utilities.calItemSize(p2.length()), ((TextView) p2Row.findViewById(R.id.item_cnt)).getText().toString());
        // The icon depends on the kind of row: image, archive, folder, unsupported file or up.
        assertEquals(R.drawable.img_icon, iconOf(p2Row, R.id.item_kind));
        assertEquals(R.drawable.achive_icon, iconOf(row(list, 3), R.id.item_kind));
        assertEquals(R.drawable.folder_icon, iconOf(row(list, 1), R.id.item_kind));
        assertEquals(R.drawable.not_support_icon, iconOf(row(list, 4), R.id.item_kind));
        assertEquals(R.drawable.back_folder_icon, iconOf(row(list, 0), R.id.item_kind));

        // An unsupported file gives a toast and starts nothing.
        click(list, "notes.txt");
        assertEquals(main.getString(R.string.msg_not_support_file), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        click(list, "p2.png");
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(comics.getPath(), viewer.getStringExtra("path_name"));
        assertEquals("p2.png", viewer.getStringExtra("file_name"));

        click(list, "b2");
        assertEquals(Arrays.asList(". ."), rowTexts(list, R.id.item_name));
        assertEquals(View.VISIBLE, empty.getVisibility());
        // The message is the folder's name, a space, then the empty-folder text.
        assertEquals("b2 " + main.getString(R.string.msg_empty_folder_list), empty.getText().toString());

        click(list, ". .");
        assertEquals(View.INVISIBLE, empty.getVisibility());
        // The storage root holds only comics, so one step up lists the up row and comics.
        click(list, ". .");
        assertEquals(Arrays.asList(". .", "comics"), rowTexts(list, R.id.item_name));
        click(list, ". .");

        // The top of storage lists folders only, with no way up; an empty folder there shows its
        // message, and going back up to the top hides it.
        List<String> top = rowTexts(list, R.id.item_name);
        // The top list is compared with itself after the round trip, as it holds whatever else is
        // in the temp directory.
        assertFalse(top.contains(". ."));
        assertTrue(top.contains(storage.getRoot().getName()));
        click(list, emptyTopFolder.getRoot().getName());
        assertEquals(View.VISIBLE, empty.getVisibility());
        click(list, ". .");
        assertEquals(top, rowTexts(list, R.id.item_name));
        assertEquals(View.INVISIBLE, empty.getVisibility());
    }

    private static int iconOf(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void recentListShowsRowsDropsGoneFilesAndOpensTheViewer() throws Exception {
        // Three reads, newest first: an archive, a file that is not on disk and an image.
        TestFiles.zip(comics, "a.zip", "1.png");
        TestFiles.png(comics, "p1.png", 40, 60);
        addRead(comics.getPath(), "a.zip", "2", "10", "2024/03/01 10:00:00");
        addRead(comics.getPath(), "gone.cbz", "0", "5", "2024/02/01 10:00:00");
        addRead(comics.getPath(), "p1.png", "0", "1", "2024/01/01 10:00:00");

        ActivityController<TabMainActivity> controller = startMain();
        TabMainActivity main = controller.get();
        FragmentReadFile page = readPage(main);
        ListView list = list(page);
        // The recent list fills in later, so the test waits until it has two rows, the missing
        // file's row left out.
        waitFor(() -> list.getAdapter().getCount() == 2);

        assertEquals(Arrays.asList("a.zip", "p1.png"), rowTexts(list, R.id.file_name));
        View first = row(list, 0);
        // Index 2 of 10 is shown one-based: 2 + 1 gives "3/10".
        assertEquals("3/10", ((TextView) first.findViewById(R.id.file_cnt)).getText().toString());
        assertEquals("2024/03/01 10:00:00", ((TextView) first.findViewById(R.id.read_date)).getText().toString());
        assertEquals(R.drawable.achive_icon, iconOf(first, R.id.image_icon));
        assertEquals(R.drawable.img_icon, iconOf(row(list, 1), R.id.image_icon));
        // The row for the missing file is also removed from the database.
        assertNull(DatabaseHelper.getRecentFileInfo(main, comics.getPath(), "gone.cbz"));

        list.performItemClick(row(list, 1), 1, 0);
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("p1.png", viewer.getStringExtra("file_name"));

        // Reloaded on resume: once both files are gone the list is told that it is empty.
        new File(comics, "a.zip").delete();
        new File(comics, "p1.png").delete();
        // Pausing and resuming reloads the list, which now finds neither file.
        controller.pause().resume();
        View empty = page.getView().findViewById(R.id.empty_msg);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, list.getCount());
    }

    @Test
    public void recentListChangesOnlyOnTheMainThread() throws Exception {
        TestFiles.png(comics, "p1.png", 40, 60);
        TestFiles.png(comics, "p2.png", 40, 60);
        addRead(comics.getPath(), "p1.png", "0", "1", "2024/02/01 10:00:00");
        addRead(comics.getPath(), "p2.png", "0", "1", "2024/01/01 10:00:00");
        List<Runnable> loads = new ArrayList<Runnable>();
        // Background parts of the async tasks are queued in loads and run only when the test calls
        // them.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);

        ActivityController<TabMainActivity> controller = startMain();
        ListView list = list(readPage(controller.get()));
        // The first load's background part runs here; idling the main looper then delivers its
        // result to the list.
        loads.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getCount());

        // The reload's background part has run, its result has not reached the main thread yet:
        // a layout now must still see the two rows that the list view was told of.
        new File(comics, "p2.png").delete();
        // Resuming starts a reload whose background part waits in loads.
        controller.pause().resume();
        loads.remove(0).run();
        // The adapter still reports 2, so its data changes only in the part that runs on the main
        // thread.
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void deleteModeFollowsTheOverflowMenuAndBack() throws Exception {
        TestFiles.png(comics, "p1.png", 40, 60);
        TestFiles.zip(comics, "a.zip", "1.png");
        addRead(comics.getPath(), "p1.png", "0", "1", "2024/01/01 10:00:00");
        // a.zip's read is newer, so it is row 0.
        addRead(comics.getPath(), "a.zip", "0", "1", "2024/01/02 10:00:00");

        TabMainActivity main = startMain().get();
        FragmentReadFile page = readPage(main);
        ListView list = list(page);
        waitFor(() -> list.getAdapter().getCount() == 2);
        Menu menu = shadowOf(main).getOptionsMenu();
        android.view.MenuItem overflow = menu.findItem(R.id.action_overflow);
        // The delete entry is the first item in the overflow's submenu.
        android.view.MenuItem delete = overflow.getSubMenu().getItem(0);
        assertEquals(R.id.action_delete, delete.getItemId());

        // On the folder tab, opening the overflow hides the delete entry; on the recent tab it is
        // shown and enabled.
        main.onOptionsItemSelected(overflow);
        assertFalse(delete.isVisible());
        main.getActionBar().selectTab(main.getActionBar().getTabAt(1));
        main.onOptionsItemSelected(overflow);
        assertTrue(delete.isVisible());
        assertTrue(delete.isEnabled());

        // Delete mode shows a delete button on each row.
        main.onOptionsItemSelected(delete);
        assertTrue(page.getDelMode());
        View button = row(list, 0).findViewById(R.id.list_delete);
        assertEquals(View.VISIBLE, button.getVisibility());

        // Back leaves delete mode before it closes the screen.
        main.onBackPressed();
        assertFalse(page.getDelMode());
        assertFalse(main.isFinishing());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.list_delete).getVisibility());

        main.onOptionsItemSelected(delete);
        // Deleting row 0 removes a.zip's row from the database, and delete mode stays on while
        // rows remain.
        row(list, 0).findViewById(R.id.list_delete).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertNull(DatabaseHelper.getRecentFileInfo(main, comics.getPath(), "a.zip"));
        assertTrue(page.getDelMode());
        // Deleting the last row also ends delete mode.
        row(list, 0).findViewById(R.id.list_delete).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertFalse(page.getDelMode());

        // With the list empty, the delete entry is disabled, and back now closes the screen.
        main.onOptionsItemSelected(overflow);
        assertFalse(delete.isEnabled());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void deleteModeReachesTheShownPageAfterTheScreenIsRecreated() throws Exception {
        TestFiles.png(comics, "p1.png", 40, 60);
        addRead(comics.getPath(), "p1.png", "0", "1", "2024/01/01 10:00:00");
        ActivityController<TabMainActivity> controller = startMain();
        // After recreate, the pages are the ones restored by the fragment manager, and delete mode
        // must still reach the page that is shown.
        controller.recreate();
        TabMainActivity main = controller.get();
        main.getActionBar().selectTab(main.getActionBar().getTabAt(1));
        FragmentReadFile page = readPage(main);
        waitFor(() -> list(page).getAdapter().getCount() == 1);

        // The delete item is found by its id directly in the menu rather than through the
        // overflow.
        main.onOptionsItemSelected(shadowOf(main).getOptionsMenu().findItem(R.id.action_delete));
        assertTrue(page.getDelMode());
        main.onBackPressed();
        assertFalse(page.getDelMode());
        assertFalse(main.isFinishing());
    }

    @Test
    public void settingsOpenFromTheOverflowAndShowEveryPreference() throws Exception {
        TabMainActivity main = startMain().get();
        Menu menu = shadowOf(main).getOptionsMenu();
        main.onOptionsItemSelected(menu.findItem(R.id.action_settings));
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(AdvancedSettingActivity.class.getName(), settings.getComponent().getClassName());

        // The settings screen is built from the intent the main screen sent.
        PreferenceActivity screen = Robolectric.buildActivity(AdvancedSettingActivity.class, settings).setup().get();
        // Each key must be present on the screen; pref_set_fit_screen is the key that
        // Preference.getPrefFitScreen reads.
        for (String key : new String[] {"pref_read_direction", "pref_set_animation", "pref_ani_speed",
                "pref_set_fit_screen", "pref_set_orientation", "pref_set_screen_number",
                "pref_set_touch_vibrate", "pref_set_volume_button", "pref_set_load_last_comic"})
            assertNotNull(key, screen.findPreference(key));
    }
}
