package com.quavetra.libstar.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quavetra.libstar.R;

/**
 * Class : ListPopup
 * 일반적인 AlertDialog와 비슷한 스타일의 PopupWindow
 */
public class ListPopup extends PopupWindow {
    public static final int THEME_LIGHT = 0;
    public static final int THEME_DARK  = 1;

    public static final int POS_BY_CENTER = 0;
    public static final int POS_BY_CALLER = 1;
    public static final int POS_BY_BOTTOM = 2;

    public static final int TITLE_BIG   = 22;
    public static final int TITLE_SMALL = 18;

    public static final int ITEM_MARGIN_OFFSET = 150;

    /**
     * Notified once per item click, before the popup dismisses itself.
     */
    public interface OnListPopupListener {
        /**
         * ListPopup 에서 메뉴를 선택했을 때 발생하는 이벤트 핸들러
         * @param parent The AdapterView where the click happened.
         * @param view The view within the AdapterView that was clicked (this
         * will be a view provided by the adapter)
         * @param position The position of the view in the adapter.
         * @param id The row id of the item that was clicked.
         */
        void OnListPopupItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    private Context mContext;
    private View mCallView;
    private String[] mMenu;
    private int[] mIcon;
    private int mPos;

    private LinearLayout panel_layout;
    private LinearLayout title_layout;
    private ImageView title_icon;
    private TextView   title_text;
    private int        mTheme;

    private int    mTitleIcon;
    private String mTitleText;

    private OnListPopupListener mListPopupListener;

    private static class ListItemContainer {
        ImageView item_img;
        TextView  item_title;
    }

    /**
     * ListPopup::ListPopup
     * String 을 이용한 생성자
     * @param context 호출한 Context
     * @param menu 문자열 메뉴
     * @param icon 문자열 메뉴 아이템 아이콘
     * @param v 호출한 View
     * @param theme ListPopup 테마
     */
    public ListPopup(Context context, String[] menu, int[] icon, View v, int theme) {
        mContext = context;
        mMenu = menu;
        mIcon = icon;
        mCallView = v;
        mTheme = theme;

        initValues();
        initView();
    }

    /**
     * ListPopup::ListPopup
     * String ID 를 이용한 생성자
     * @param context 호출한 Context
     * @param menu 문자열 리소스 메뉴
     * @param icon 문자열 메뉴 아이템 아이콘
     * @param v 호출한 View
     * @param theme ListPopup 테마
     */
    public ListPopup(Context context, int[] menu, int[] icon, View v, int theme) {
        mContext = context;
        mCallView = v;
        mIcon = icon;
        // Menu string resource IDs are resolved here, so later changes to the resources do not
        // affect an existing popup.
        mMenu = new String[menu.length];

        for (int i=0;i<menu.length;i++)
            mMenu[i] = mContext.getString(menu[i]);

        mTheme = theme;

        initValues();
        initView();
    }

    /**
     * ListPopup::initValues
     * ListPopup 에서 사용하는 속성값 초기화
     */
    private void initValues() {
        // New popups default to a drop-down under the calling view; setPosition must be called
        // before show() to change this.
        mPos = POS_BY_CALLER;

        // -1 means no title icon; inputTitleValue hides the whole title bar only when this is -1
        // and the title text is null.
        mTitleIcon = -1;
        mTitleText = null;
    }

    /**
     * ListPopup::initView
     * ListPopup 기본 View 설정
     */
    private void initView() {
        LayoutInflater li = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = li.inflate(R.layout.list_popup_layout, null);

        panel_layout = (LinearLayout) view.findViewById(R.id.panel_layout);
        if (mTheme == THEME_LIGHT)
            panel_layout.setBackgroundResource(R.drawable.popup_bottom_bright);
        else
            panel_layout.setBackgroundResource(R.drawable.list_popup_bg_holo);

        // 타이틀 View 기본 설정
        title_layout = (LinearLayout) view.findViewById(R.id.topPanel);
        title_icon   = (ImageView) view.findViewById(R.id.title_icon);
        title_text   = (TextView) view.findViewById(R.id.title_text);

        // ListView 기본 설정
        ListView listView = (ListView) view.findViewById(R.id.listview);
        listView.setSelector(R.drawable.list_selector_holo_light);
        listView.setAdapter(new ListPopupAdapter(mMenu));
        // A listener must be set with setOnListPopupListener before any item can be clicked,
        // because it is called here without a null check.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 해당아이템을 클릭했을 때의 이벤트 핸들러 발생
                mListPopupListener.OnListPopupItemClick(parent, view, position, id);
                // The popup closes after every item click, so it never stays open for a second
                // choice.
                close();
            }
        });

        // Being focusable, the popup receives the key events handled by the key listener below.
        setFocusable(true);
        // The width is the widest item measured once at construction; icons set later through
        // setMenuIcon are not reflected in it.
        setWidth(getWindowWidth());
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        // A non-null background drawable is set so that touches outside the popup can dismiss it
        // together with setOutsideTouchable.
        setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), (Bitmap)null));
        setContentView(view);
        // The content view must be able to take focus in touch mode, or the MENU key never reaches
        // the listener.
        getContentView().setFocusableInTouchMode(true);
        getContentView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the first MENU key press closes the popup; repeats and key-up events are
                // passed on.
                if (keyCode == KeyEvent.KEYCODE_MENU &&
                        event.getRepeatCount() == 0 &&
                        event.getAction() == KeyEvent.ACTION_DOWN) {
                    close();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * ListPopup::getWindowWidth
     * Popup Window 의 최대폭을 가져온다.
     * @return ListWindow 의 최대폭을 반환한다.
     */
    private int getWindowWidth() {
        int width = 0;
        LayoutInflater li = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contextView = li.inflate(R.layout.list_popup_item, null);
        ImageView image = (ImageView)contextView.findViewById(R.id.list_icon);
        TextView  text  = (TextView)contextView.findViewById(R.id.list_title);

        // One item view is reused to measure every entry, and the widest result plus
        // ITEM_MARGIN_OFFSET is kept. For example, measured widths of 200 and 260 give 410. An
        // empty menu gives 0.
        for (int i=0;i<mMenu.length;i++) {
            text.setText(mMenu[i]);

            // When icons are given, mIcon must be at least as long as mMenu or this indexing
            // throws.
            if (mIcon != null && mIcon.length > 0)
                image.setImageResource(mIcon[i]);

            // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural
            // unconstrained width.
            contextView.measure(0, 0);

            if (contextView.getMeasuredWidth() + ITEM_MARGIN_OFFSET> width)
                width = contextView.getMeasuredWidth() + ITEM_MARGIN_OFFSET;
        }
        return width;
    }

    /**
     * ListPopup::close
     * Popup Window 를 종료한다.
     */
    private void close() {
        dismiss();
    }

    /**
     * ListPopup::inputTitleValue
     * Popup Window 를 보여주기 전에 타이틀 정보를 넣는다.
     */
    private void inputTitleValue() {
        if (mTitleIcon == -1 && mTitleText == null)
            title_layout.setVisibility(View.GONE);
        else {
            // A title icon is shown only for a resource ID of 0 or more; with only an icon set,
            // the text is set to null and the title bar is still shown.
            if (mTitleIcon >= 0) {
                title_icon.setImageResource(mTitleIcon);
                title_icon.setVisibility(View.VISIBLE);
            } else
                title_icon.setVisibility(View.GONE);

            title_text.setText(mTitleText);
            title_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * ListPopup::show
     * Popup Window 를 보여준다.
     */
    public void show() {
        // The drop-down and bottom forms always hide the title, so titles appear only when the
        // position is POS_BY_CENTER.
        if (mPos == POS_BY_CALLER) {
            title_layout.setVisibility(View.GONE);
            // Shifted 5 pixels to the left of the calling view's left edge.
            showAsDropDown(mCallView, -5, 0);
        }
        else if (mPos == POS_BY_CENTER) {
            inputTitleValue();
            // The centred popup replaces the measured width with the fixed list_popup_width
            // dimension.
            int width = (int) mContext.getResources().getDimension(R.dimen.list_popup_width);
            setWidth(width);
            showAtLocation(mCallView, Gravity.CENTER, 0, 0);
        }
        else if (mPos == POS_BY_BOTTOM) {
            title_layout.setVisibility(View.GONE);
            showAtLocation(mCallView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * ListPopup::setPosition
     * ListPopup 이 싸타나는 위치를 설정한다.
     * @param pos 위치값
     */
    public void setPosition(int pos) {
        // Only the three POS_BY constants have an effect. Any other value keeps the current
        // background, and show() then displays nothing.
        mPos = pos;

        if (mPos == POS_BY_CALLER) {
            // The dark theme uses one background for every position; the light theme picks a shape
            // that matches where the popup is placed.
            if (mTheme == THEME_LIGHT)
                panel_layout.setBackgroundResource(R.drawable.popup_bottom_bright);
            else
                panel_layout.setBackgroundResource(R.drawable.list_popup_bg_holo);
        }
        else if (mPos == POS_BY_CENTER) {
            if (mTheme == THEME_LIGHT)
                panel_layout.setBackgroundResource(R.drawable.popup_full_bright);
            else
                panel_layout.setBackgroundResource(R.drawable.list_popup_bg_holo);
        }
        else if (mPos == POS_BY_BOTTOM) {
            if (mTheme == THEME_LIGHT)
                panel_layout.setBackgroundResource(R.drawable.popup_top_bright);
            else
                panel_layout.setBackgroundResource(R.drawable.list_popup_bg_holo);
        }
    }

    /**
     * ListPopup::setMenuIcon
     * 메뉴아이템 아이콘을 설정한다.
     * @param icon 아이콘 정보
     */
    public void setMenuIcon(int[] icon) {
        mIcon = icon;
    }

    /**
     * ListPopup::setIcon
     * 아이콘 정보를 넣는다.
     * @param icon 아이콘 정보
     */
    public void setIcon(int icon) {
        mTitleIcon = icon;
    }

    /**
     * ListPopup::setTitle
     * 타이틀 정보를 넣는다.
     * @param title 타이틀 텍스트
     */
    public void setTitle(String title) {
        mTitleText = title;
        // The size is fitted to the measured menu width, not to the centred width used in show().
        int width = getWindowWidth();

        // Steps down 1 sp at a time from 22 to 18 and stops at the first size narrower than the
        // width. When even 18 does not fit, the size is left at 18.
        for (int i=TITLE_BIG;i>=TITLE_SMALL;i--) {
            title_text.setTextSize(i);
            int valSize = (int)title_text.getPaint().measureText(title);
            if (valSize < width)
                break;
        }
    }

    /**
     * ListPopup::setOnListPopupListener
     * ListPopup 이벤트 핸들러를 지정한다.
     * @param listener 리스너 인스턴스
     */
    public void setOnListPopupListener(OnListPopupListener listener) {
        mListPopupListener = listener;
    }

    /**
     * Class : ListPopupAdapter
     * ListPopup 메뉴 아이템 표시를 위한 Adapter 클래스
     */
    private class ListPopupAdapter extends BaseAdapter {
        String[] listMenu;

        public ListPopupAdapter(String[] menu) {
            listMenu = menu;
        }

        @Override
        public int getCount() {
            return listMenu.length;
        }

        @Override
        public Object getItem(int position) {
            // Items carry no data objects or IDs; listeners should use the position argument.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListItemContainer holder;
            if (convertView == null) {
                LayoutInflater li = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = li.inflate(R.layout.list_popup_item, null);

                holder = new ListItemContainer();
                holder.item_img   = (ImageView)convertView.findViewById(R.id.list_icon);
                holder.item_title = (TextView)convertView.findViewById(R.id.list_title);
                convertView.setTag(holder);
            }
            else {
                holder = (ListItemContainer) convertView.getTag();
            }

            // Because views are recycled, visibility is set again on each bind so a row never
            // keeps an earlier state.
            if (mIcon == null || mIcon.length == 0)
                holder.item_img.setVisibility(View.GONE);
            else {
                holder.item_img.setVisibility(View.VISIBLE);
                holder.item_img.setImageResource(mIcon[position]);
            }

            holder.item_title.setText(listMenu[position]);

            // The text colour follows the theme so it stays readable on the light or dark panel
            // backgrounds.
            if (mTheme == THEME_LIGHT)
                holder.item_title.setTextColor(Color.BLACK);
            else
                holder.item_title.setTextColor(Color.WHITE);

            return convertView;
        }
    }
}
