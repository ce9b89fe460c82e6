package com.hb.ride.permission;

public final class R {
    private R() {
    }

    public static final class layout {
        public static final int hb_test_layout = 0x7f0c006f;
        private layout() {

        }
    }

    public static final class string {
        public static final int cancel = 0x7f11008b;
        public static final int ok = 0x7f110174;
        public static final int permission_name_location_message = 0x7f1101a5;
        public static final int permission_name_location_title = 0x7f1101a6;
        public static final int permission_name_storage_message = 0x7f1101ac;
        public static final int permission_name_storage_title = 0x7f1101ad;
        private string() {

        }
    }
}
