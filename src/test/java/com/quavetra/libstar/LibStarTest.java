/*
 * Tests three parts of a library under Robolectric: a list popup's placement, theme and closing, a
 * search field's clear touch, and a two-layer decode of a video URL. The popup and search tests
 * build their views inside one activity and check what they show through resource ids and shadows.
 * The decode test builds its input from a known URL, encoding it twice with Base64 and adding junk
 * characters at fixed places, and expects getVodUrl to give the URL back.
 */
package com.quavetra.libstar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quavetra.libstar.utils.StarUtils;
import com.quavetra.libstar.widget.ListPopup;
import com.quavetra.libstar.widget.SearchEditText;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

/** The library's ListPopup, SearchEditText and StarUtils.getVodUrl. */
@RunWith(RobolectricTestRunner.class)
public class LibStarTest {
    /**
     * setup() takes the activity through create, start and resume, so popups can attach to its
     * window; JUnit makes a new test instance for each test, so each test gets a fresh activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Makes a 100 by 50 pixel view the only child of a new content view, so a popup has a view
     * inside a window to be placed against; a second call replaces the whole content.
     */
    private View anchor() {
        FrameLayout root = new FrameLayout(activity);
        View anchor = new View(activity);
        root.addView(anchor, 100, 50);
        activity.setContentView(root);
        return anchor;
    }

    /**
     * Reads, through the Robolectric shadow, which drawable resource the panel's background was
     * made from, so position and theme can be checked as plain resource ids.
     */
    private static int backgroundOf(ListPopup popup) {
        return shadowOf(popup.getContentView().findViewById(R.id.panel_layout).getBackground()).getCreatedFromResId();
    }

    private static ListView list(ListPopup popup) {
        return (ListView) popup.getContentView().findViewById(R.id.listview);
    }

    @Test
    public void listPopupTakesItsPlaceAndThemeAndClosesOnAPickOrMenu() {
        View anchor = anchor();
        // The light popup gets string items and a null icon array.
        ListPopup light = new ListPopup(activity, new String[] {"One", "Two"}, null, anchor, ListPopup.THEME_LIGHT);
        // A one-element array, because the lambda can write to an element but not to a local
        // variable.
        final int[] picked = {-1};
        light.setOnListPopupListener((parent, view, position, id) -> picked[0] = position);

        light.setPosition(ListPopup.POS_BY_CENTER);
        light.setTitle("Title");
        light.show();
        assertTrue(light.isShowing());
        // Centred and light, the panel uses the full bright background.
        assertEquals(R.drawable.popup_full_bright, backgroundOf(light));
        assertEquals(View.VISIBLE, light.getContentView().findViewById(R.id.topPanel).getVisibility());
        assertEquals("Title", ((TextView) light.getContentView().findViewById(R.id.title_text)).getText().toString());
        assertEquals((int) activity.getResources().getDimension(R.dimen.list_popup_width), light.getWidth());
        // The row is built straight from the adapter, so no layout pass is needed to read its text
        // color.
        View row = list(light).getAdapter().getView(1, null, list(light));
        assertEquals(Color.BLACK, ((TextView) row.findViewById(R.id.list_title)).getCurrentTextColor());
        // With no icon array the row's icon is hidden.
        assertEquals(View.GONE, row.findViewById(R.id.list_icon).getVisibility());

        // A pick reports its position to the listener and also closes the popup.
        list(light).performItemClick(row, 1, 0);
        assertEquals(1, picked[0]);
        assertFalse(light.isShowing());

        light.setPosition(ListPopup.POS_BY_CALLER);
        // setPosition changes the background at once, without a show; shown by the caller, the
        // light panel uses the bottom bright drawable.
        assertEquals(R.drawable.popup_bottom_bright, backgroundOf(light));
        // Opened after a touch, the focusable popup's window takes the key, and its content view
        // gets the focus by itself.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        light.show();
        // At the caller's position the title bar is hidden even though a title was set.
        assertEquals(View.GONE, light.getContentView().findViewById(R.id.topPanel).getVisibility());
        // The main looper runs what show left pending before the key is sent.
        shadowOf(Looper.getMainLooper()).idle();
        light.getContentView().getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertFalse(light.isShowing());

        light.setPosition(ListPopup.POS_BY_BOTTOM);
        // At the bottom the light panel takes the top bright drawable.
        assertEquals(R.drawable.popup_top_bright, backgroundOf(light));

        // The dark popup takes its items as string resource ids and does have an icon.
        ListPopup dark = new ListPopup(activity, new int[] {android.R.string.ok}, new int[] {R.drawable.ic_launcher}, anchor, ListPopup.THEME_DARK);
        dark.setPosition(ListPopup.POS_BY_BOTTOM);
        dark.show();
        assertTrue(dark.isShowing());
        assertEquals(View.GONE, dark.getContentView().findViewById(R.id.topPanel).getVisibility());
        // The dark theme uses one holo background rather than the position-based bright ones.
        assertEquals(R.drawable.list_popup_bg_holo, backgroundOf(dark));
        View darkRow = list(dark).getAdapter().getView(0, null, list(dark));
        // Dark rows get white text and a visible icon.
        assertEquals(Color.WHITE, ((TextView) darkRow.findViewById(R.id.list_title)).getCurrentTextColor());
        assertEquals(View.VISIBLE, darkRow.findViewById(R.id.list_icon).getVisibility());
    }

    @Test
    public void searchEditTextIsEmptiedByItsClearIconOnly() {
        SearchEditText search = new SearchEditText(activity, null);
        FrameLayout root = new FrameLayout(activity);
        root.addView(search, 300, FrameLayout.LayoutParams.WRAP_CONTENT);
        activity.setContentView(root);
        // The view is measured and laid out by hand to be 300 pixels wide, so a touch can land at
        // a known distance from its right edge.
        root.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 300, root.getMeasuredHeight());

        search.setText("batman");
        // A touch near the left edge leaves the text as it is.
        search.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 20, 10, 0));
        assertEquals("batman", search.getText().toString());
        // A touch 5 pixels from the right edge empties the field.
        search.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 295, 10, 0));
        assertEquals("", search.getText().toString());
    }

    /** Puts a junk character before each index given, counted in the result. */
    private static String withJunk(String text, int... indexes) {
        // Each insert lands in the string as it stands after the earlier inserts: "abcdefghij"
        // with 3, 6 and 9 gives "abc~de~fg~hij".
        StringBuilder out = new StringBuilder(text);
        for (int index : indexes)
            out.insert(index, '~');
        return out.toString();
    }

    @Test
    public void vodUrlIsDecodedFromItsTwoLayers() {
        String plain = "http://127.0.0.1/vod/episode-01.mp4";
        Base64.Encoder base64 = Base64.getEncoder();
        // The inner layer is the Base64 text of the URL's UTF-8 bytes, with junk at indexes 3, 6
        // and 9 of the result.
        String inner = withJunk(base64.encodeToString(plain.getBytes(StandardCharsets.UTF_8)), 3, 6, 9);
        String outer = base64.encodeToString(inner.getBytes(StandardCharsets.UTF_8));
        // The outer junk stands 4th, 7th and 10th from the end of the result.
        int length = outer.length() + 3;
        // For a 60-character outer text, length is 63 and junk goes in at 53, 56 and 59; each
        // later insert lies past the earlier ones, so none of them shifts, and 59 ends up 4th from
        // the end of 63.
        String encoded = withJunk(outer, length - 10, length - 7, length - 4);
        // getVodUrl must take out both sets of junk and undo both Base64 layers to get the plain
        // URL back.
        assertEquals(plain, StarUtils.getVodUrl(encoded));
    }
}
