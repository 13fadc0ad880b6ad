package com.beldezo.whitelist;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int accent = 2131034137;
        public static int bg_card = 2131034146;
        public static int bg_gray = 2131034147;
        public static int divider = 2131034204;
        public static int primary = 2131034867;
        public static int primary_dark = 2131034868;
        public static int text_main = 2131034889;
        public static int text_secondary = 2131034890;
        public static int white = 2131034893;
    }

    public static final class string {
        private string() {}
        public static int accessibility_desc = 2131689499;
        public static int accessibility_prompt = 2131689500;
        public static int all_apps = 2131689501;
        public static int app_name = 2131689503;
        public static int back = 2131689505;
        public static int back_main = 2131689506;
        public static int backspace = 2131689507;
        public static int battery_prompt = 2131689508;
        public static int change_pwd = 2131689522;
        public static int choose_assist = 2131689526;
        public static int choose_main = 2131689527;
        public static int chooser_title = 2131689528;
        public static int confirm = 2131689530;
        public static int confirm_pwd = 2131689531;
        public static int debug_mode = 2131689532;
        public static int device_admin_prompt = 2131689533;
        public static int error_hint = 2131689535;
        public static int forgot_pwd = 2131689540;
        public static int load_failed = 2131689544;
        public static int main_app = 2131689561;
        public static int new_pwd = 2131689646;
        public static int no_assist = 2131689647;
        public static int no_main = 2131689648;
        public static int no_query_permission = 2131689649;
        public static int open_app = 2131689650;
        public static int password_hint = 2131689651;
        public static int pwd_changed = 2131689657;
        public static int pwd_error = 2131689658;
        public static int pwd_mismatch = 2131689659;
        public static int pwd_short = 2131689660;
        public static int random_code = 2131689661;
        public static int release_mode = 2131689662;
        public static int retry = 2131689663;
        public static int save = 2131689664;
        public static int saved = 2131689665;
        public static int select_first = 2131689670;
        public static int service_ready = 2131689671;
        public static int settings = 2131689672;
        public static int system_apps = 2131689676;
        public static int user_apps = 2131689677;
        public static int verify_fail = 2131689678;
        public static int verify_ok = 2131689679;
    }

    public static final class xml {
        private xml() {}

        public static int accessibility_config = 2131886080;
        public static int device_admin = 2131886081;
    }

    public static final class id {
        private id() {}
        public static int btn_0 = 2131230808;
        public static int btn_1 = 2131230809;
        public static int btn_2 = 2131230810;
        public static int btn_3 = 2131230811;
        public static int btn_4 = 2131230812;
        public static int btn_5 = 2131230813;
        public static int btn_6 = 2131230814;
        public static int btn_7 = 2131230815;
        public static int btn_8 = 2131230816;
        public static int btn_9 = 2131230817;
        public static int btn_back = 2131230818;
        public static int btn_back_chooser = 2131230819;
        public static int btn_back_err = 2131230820;
        public static int btn_back_fg = 2131230821;
        public static int btn_back_pwd = 2131230822;
        public static int btn_back_setting = 2131230823;
        public static int btn_bksp = 2131230824;
        public static int btn_change = 2131230825;
        public static int btn_choose_assist = 2131230826;
        public static int btn_choose_main = 2131230827;
        public static int btn_f0 = 2131230828;
        public static int btn_f1 = 2131230829;
        public static int btn_f2 = 2131230830;
        public static int btn_f3 = 2131230831;
        public static int btn_f4 = 2131230832;
        public static int btn_f5 = 2131230833;
        public static int btn_f6 = 2131230834;
        public static int btn_f7 = 2131230835;
        public static int btn_f8 = 2131230836;
        public static int btn_f9 = 2131230837;
        public static int btn_fb = 2131230838;
        public static int btn_filter_all = 2131230839;
        public static int btn_filter_sys = 2131230840;
        public static int btn_filter_user = 2131230841;
        public static int btn_fok = 2131230842;
        public static int btn_forgot = 2131230843;
        public static int btn_ok = 2131230844;
        public static int btn_ok_chooser = 2131230845;
        public static int btn_open = 2131230846;
        public static int btn_retry = 2131230847;
        public static int btn_setting = 2131230848;
        public static int cb_multi = 2131230851;
        public static int drag_bar = 2131230905;
        public static int iv_icon = 2131230965;
        public static int ll_assist = 2131230978;
        public static int panel_chooser = 2131231071;
        public static int panel_container = 2131231072;
        public static int panel_error = 2131231073;
        public static int panel_forgot = 2131231074;
        public static int panel_normal = 2131231075;
        public static int panel_pwd = 2131231076;
        public static int panel_settings = 2131231077;
        public static int rb_single = 2131231097;
        public static int root = 2131231105;
        public static int rv_apps = 2131231108;
        public static int switch_mode = 2131231164;
        public static int tv_arrow = 2131231214;
        public static int tv_code = 2131231215;
        public static int tv_current_app = 2131231216;
        public static int tv_err_msg = 2131231217;
        public static int tv_err_title = 2131231218;
        public static int tv_main_app = 2131231219;
        public static int tv_mode = 2131231220;
        public static int tv_name = 2131231221;
        public static int tv_pkg = 2131231222;
        public static int tv_pwd_display = 2131231223;
        public static int tv_title_chooser = 2131231224;
        public static int tv_verify = 2131231225;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131558400;
    }

    public static final class drawable {
        private drawable() {}

        public static int bg_card = 2131165305;
        public static int bg_input = 2131165306;
        public static int btn_primary = 2131165311;
    }

    public static final class layout {
        private layout() {}

        public static int app_list_item = 2131427356;
        public static int float_root = 2131427373;
    }

    public static final class style {
        private style() {}

        public static int FloatBtn = 2131755298;
        public static int Numpad = 2131755319;
        public static int OutlineBtn = 2131755320;
        public static int Theme_WhiteListLocker = 2131755639;
    }
}
