package com.cytavel.paycommon;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {}
        public static final int colorAccent = 2131099695;
        public static final int colorPrimary = 2131099696;
        public static final int colorPrimaryDark = 2131099697;
    }

    public static final class style {
        private style() {}
        public static final int AppTheme = 2131886090;
    }
}
