package com.quavetra.libstar.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.quavetra.libstar.R;

/**
 * Class : SearchEditText
 * 검색 EditText 클래스
 */
public class SearchEditText extends EditText {
    private static final String TAG = "SearchEditText";

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        setBackgroundResource(android.R.drawable.edit_text);
        setTextColor(Color.BLACK);

        final Drawable clearIcon = getResources().getDrawable(R.drawable.ic_clear_search_api_holo_light);

        // Clear Icon 을 2배로 그린 높이로 설정; a freshly loaded drawable has empty bounds.
        setHeight(clearIcon.getIntrinsicHeight()*2);
        // Clear Icon 사이즈 2배 설정
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth()*2, clearIcon.getIntrinsicHeight()*2);
        // Index 2 of the compound drawables is the right-hand one, which the touch listener
        // checks.
        setCompoundDrawables(null, null, clearIcon, null);

        // Clear Icon 영역을 터치하면 입력 내용을 지운다.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (getCompoundDrawables()[2] != null) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // The hit area is the drawn icon, twice its intrinsic width.
                        if (event.getX() > getWidth() - getPaddingRight() - clearIcon.getBounds().width()) {
                            SearchEditText.this.setText("");
                        }
                    }
                }
                // Returns false so the EditText still handles the touch normally, including focus
                // and cursor placement.
                return false;
            }
        });

        // The watcher callbacks are empty, so adding it has no effect on the text.
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
