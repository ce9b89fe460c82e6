package com.cytavel.fmap.protocol;

public final class R {
    private R() {
    }

    public static final class style {
        private style() {
        }

        public static final int AppTheme = 0x7f12000a;
    }
    public static final class color {
        private color() {
        }

        public static final int colorAccent = 0x7f06002f;
        public static final int colorPrimary = 0x7f060030;
        public static final int colorPrimaryDark = 0x7f060031;
    }
}
