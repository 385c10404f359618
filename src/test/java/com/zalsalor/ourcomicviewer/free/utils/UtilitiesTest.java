package com.zalsalor.ourcomicviewer.free.utils;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The sort, file-kind and size rules that the browser and the viewer rest on. */
public class UtilitiesTest {

    private static List<String> sorted(String... names) {
        ArrayList<String> list = new ArrayList<String>(Arrays.asList(names));
        // The bounds are inclusive, so the last index is size minus one; a single name sorts over
        // the range 0 to 0.
        Utilities.quickSort(list, 0, list.size() - 1);
        return list;
    }

    @Test
    public void quickSortOrdersNamesAsAFileExplorerDoes() {
        assertEquals(Arrays.asList("page1.jpg", "page2.jpg", "page10.jpg", "page100.jpg"),
                sorted("page10.jpg", "page2.jpg", "page100.jpg", "page1.jpg"));
        // Letters compare without regard to case; a shorter name comes before a longer one it starts.
        assertEquals(Arrays.asList("a", "Ab", "b", "B2", "c"), sorted("c", "B2", "Ab", "b", "a"));
        // Leading zeros do not change a number's value; text before a number decides first.
        assertEquals(Arrays.asList("ch 002 a", "ch 3", "ch10", "vol1"), sorted("vol1", "ch10", "ch 3", "ch 002 a"));
        assertEquals(Arrays.asList("x"), sorted("x"));
    }

    @Test
    public void fileKindsFollowTheLastExtensionWithoutCase() {
        for (String name : new String[] {"a.jpg", "b.JPEG", "c.png", "d.Gif", "e.bmp"}) {
            assertTrue(name, Utilities.supportImageType(name));
            assertTrue(name, Utilities.supportFileKind(name));
            assertFalse(name, Utilities.isAchiveFile(name));
        }
        for (String name : new String[] {"a.zip", "b.RAR", "c.cbz", "d.cbr", "x.tar.ZIP"}) {
            assertTrue(name, Utilities.isAchiveFile(name));
            assertTrue(name, Utilities.supportFileKind(name));
            assertFalse(name, Utilities.supportImageType(name));
        }
        assertTrue(Utilities.isZipFile("a.ZIP") && Utilities.isCbzFile("a.cbz") && Utilities.isRarFile("a.rar") && Utilities.isCbrFile("a.CBR"));
        // A comic extension is not read as its archive format: cbz is not zip, and cbr is not rar.
        assertFalse(Utilities.isZipFile("a.cbz") || Utilities.isRarFile("a.cbr"));
        // No extension, a trailing dot, another kind, or a name under five characters.
        for (String name : new String[] {"jpg", "a.", "a.txt", "zip.png.txt", ".gif", "a.zi"})
            assertFalse(name, Utilities.supportFileKind(name));
        // The same name fails supportFileKind above for having under five characters, but
        // supportImageType applies no length limit.
        assertTrue(Utilities.supportImageType(".gif"));
    }

    @Test
    public void sizesArePrintedInTheLargestUnitBelow1024() {
        assertEquals("0B", Utilities.calItemSize(0));
        assertEquals("1023B", Utilities.calItemSize(1023));
        // The expected text is built with the same format call, since the decimal separator
        // follows the default locale.
        assertEquals(String.format("%.2f", 1.5f) + "KB", Utilities.calItemSize(1536));
        assertEquals(String.format("%.2f", 2f) + "MB", Utilities.calItemSize(2L * 1024 * 1024));
        assertEquals(String.format("%.2f", 3f) + "GB", Utilities.calItemSize(3L * 1024 * 1024 * 1024));
        // 1024 GB and above has no unit, so null comes back.
        assertNull(Utilities.calItemSize(1024L * 1024 * 1024 * 1024));
    }
}
