/*
 * Takes the recent-read table through add, count, update, read, list and delete using
 * DatabaseHelper's static calls. Three rows are added, two of them archives in one folder, to show
 * that a folder row is found by its path alone while an archive row is found by path plus file
 * name. Each step depends on the rows the earlier steps left behind.
 */
package com.zalsalor.ourcomicviewer.free;

import static org.junit.Assert.*;

import android.content.Context;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The recent-read rules: a folder's row is found by its path, an archive's by path and file. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void rowsAreAddedUpdatedListedNewestFirstAndDeleted() {
        // The arguments are path, file name, page index, total count and read date, all as
        // strings.
        DatabaseHelper.addRecentRead(context, new ReadFileInfo("/sd/c1", "p1.png", "0", "9", "2024/01/01 09:00:00"));
        DatabaseHelper.addRecentRead(context, new ReadFileInfo("/sd/z", "a.zip", "0", "5", "2024/01/02 09:00:00"));
        DatabaseHelper.addRecentRead(context, new ReadFileInfo("/sd/z", "b.zip", "1", "7", "2024/01/03 09:00:00"));
        assertEquals(1, DatabaseHelper.getCountImgRecentFile(context, "/sd/c1"));
        assertEquals(1, DatabaseHelper.getCountZipRecentFile(context, "/sd/z", "a.zip"));
        // Path alone is not enough for an archive; a file name with no row counts 0.
        assertEquals(0, DatabaseHelper.getCountZipRecentFile(context, "/sd/z", "c.zip"));

        // A folder's row follows the page read in it: its file, index and date change.
        DatabaseHelper.updateImgFileRecentReadFile(context, new ReadFileInfo("/sd/c1", "p4.png", "3", "9", "2024/01/04 09:00:00"));
        // After the update the old file name no longer finds the folder's row.
        assertNull(DatabaseHelper.getRecentFileInfo(context, "/sd/c1", "p1.png"));
        ReadFileInfo folder = DatabaseHelper.getRecentFileInfo(context, "/sd/c1", "p4.png");
        assertEquals("3", folder.getmIndex());
        assertEquals("9", folder.getmTotalCnt());

        // An archive's row is matched by path and file; the other archive in the folder keeps its own.
        DatabaseHelper.updateZipFileRecentReadFile(context, new ReadFileInfo("/sd/z", "a.zip", "4", "99", "2024/01/05 09:00:00"));
        ReadFileInfo archive = DatabaseHelper.getRecentFileInfo(context, "/sd/z", "a.zip");
        assertEquals("4", archive.getmIndex());
        // The archive update wrote the index but not the total: the total stays 5, not 99.
        assertEquals("5", archive.getmTotalCnt());
        assertEquals("1", DatabaseHelper.getRecentFileInfo(context, "/sd/z", "b.zip").getmIndex());

        // The list is newest first by the read dates the updates set: a.zip's update is the
        // latest, then the folder's update, then b.zip's date from when it was added.
        ArrayList<ReadFileInfo> all = DatabaseHelper.getAllRecentFileInfo(context);
        assertEquals(3, all.size());
        assertEquals("a.zip", all.get(0).getmFileName());
        assertEquals("p4.png", all.get(1).getmFileName());
        assertEquals("b.zip", all.get(2).getmFileName());

        // delete returns how many rows it removed, so a second call on the same row returns 0.
        assertEquals(1, DatabaseHelper.deleteRecentReadFile(context, "/sd/z", "a.zip"));
        assertEquals(0, DatabaseHelper.deleteRecentReadFile(context, "/sd/z", "a.zip"));
        assertEquals(2, DatabaseHelper.getAllRecentFileInfo(context).size());
    }
}
