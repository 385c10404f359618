/*
 * Supplies a count of views and returns each view by its position.
 */
package com.quavetra.libstar.adapter;

import android.view.View;

public interface TabsAdapter {
    public int getViewCount();
    public View getView(int pos);
}
