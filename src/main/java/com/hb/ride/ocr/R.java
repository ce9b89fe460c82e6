package com.hb.ride.ocr;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int cui_list_selector_normal = 2131099826;
        public static final int cui_list_selector_pressed = 2131099827;

        private color() {
        }
    }

    public static final class drawable {
        public static final int ocr_pre_check_fail_info_left_img = 2131231169;
        public static final int ocr_pre_check_fail_info_left_img_shap = 2131231170;
        public static final int ocr_pre_check_fail_info_shap = 2131231171;
        public static final int ocr_pre_check_fail_skip_left_img = 2131231172;
        public static final int ocr_pre_check_fail_skip_right_img = 2131231173;
        public static final int ocr_pre_check_fail_skip_shap = 2131231174;

        private drawable() {
        }
    }

    public static final class anim {
        public static final int cui_fade_in = 2130772004;
        public static final int cui_fade_out = 2130772005;

        private anim() {
        }
    }

    public static final class xml {
        public static final int provider_paths_pelrofen = 2132017155;

        private xml() {
        }
    }

    public static final class layout {
        public static final int hehe_ac_recog = 2131492976;
        public static final int ocr_pre_check_fail_info_layout = 2131493091;
        public static final int ocr_pre_check_fail_skip_layout = 2131493092;

        private layout() {
        }
    }

    public static final class id {
        public static final int ocr_pre_check_info = 2131296983;
        public static final int ocr_pre_check_skip_layout = 2131296984;
        public static final int ocr_pre_check_skip_left_img = 2131296985;
        public static final int res_tv = 2131297127;

        private id() {
        }
    }

    public static final class string {
        public static final int a_label_captrue = 2131820544;
        public static final int a_label_gallery = 2131820545;
        public static final int app_name = 2131820599;
        public static final int cui_a_msg_empty_tips = 2131820700;
        public static final int cui_app_title = 2131820701;
        public static final int cui_dl_tips_pick_photo = 2131820702;
        public static final int cui_dl_tips_take_photo = 2131820703;
        public static final int cui_rotation_title = 2131820704;
        public static final int pelrofen_copyright = 2131820781;

        private string() {
        }
    }
}
