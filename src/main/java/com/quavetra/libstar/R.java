package com.quavetra.libstar;

/**
 * Class : R
 * Description : 소스 내부에서 사용하는 Resource 선언
 */
public final class R {
    public static final class drawable {
        public static final int ic_clear_search_api_holo_light = 2130837548;
        public static final int ic_launcher = 2130837549;
        public static final int popup_bottom_bright = 2130837572;
        public static final int popup_bottom_dark = 2130837573;
        public static final int popup_full_bright = 2130837574;
        public static final int popup_full_dark = 2130837575;
        public static final int popup_top_bright = 2130837576;
        public static final int popup_top_dark = 2130837577;
        public static final int list_popup_bg_holo = 2130837566;
        public static final int list_selector_holo_light = 2130837569;
        public static final int list_pressed_holo_light = 2130837567;
        public static final int list_longpressed_holo = 2130837565;
        public static final int list_selector_background_transition_holo_light = 2130837568;
        public static final int menu_panel_holo_light = 2130837570;
        public static final int spinner_divider = 2130837584;
    }
    public static final class id {
        public static final int topPanel = 2131427390;
        public static final int titleDividerTop = 2131427391;
        public static final int title_template = 2131427392;
        public static final int titleDivider = 2131427395;
        public static final int title_icon = 2131427393;
        public static final int title_text = 2131427394;
        public static final int listview = 2131427396;
        public static final int panel_layout = 2131427389;
        public static final int list_icon = 2131427387;
        public static final int list_title = 2131427388;
    }
    public static final class layout {
        public static final int list_popup_layout = 2130903049;
        public static final int list_popup_item = 2130903048;
        public static final int simple_spinner_item = 2130903055;
        public static final int simple_spinner_dropdown_item = 2130903054;
        public static final int search_edittext_layout = 2130903053;
    }
    public static final class dimen {
        public static final int list_popup_width = 2131230724;
        public static final int list_popup_title_height = 2131230722;
        public static final int list_popup_row_height = 2131230723;
        public static final int activity_horizontal_margin = 2131230720;
        public static final int activity_vertical_margin =  2131230721;
    }
    public static final class color {
        public static final int holo_blue_light = 2131165185;
        public static final int transparent = 2131165184;
    }
}
