package com.galrodex.androidbase;

public final class R {
    public R() {
    }

    public static final class color {
        public static final int dodlibTranslucent = 2131427355;

        public color() {
        }
    }

    public static final class drawable {
        public static final int dodlib_loopin_loading_1 = 2130837594;
        public static final int dodlib_loopin_loading_11 = 2130837595;
        public static final int dodlib_loopin_loading_3 = 2130837596;
        public static final int dodlib_loopin_loading_5 = 2130837597;
        public static final int dodlib_loopin_loading_7 = 2130837598;
        public static final int dodlib_loopin_loading_9 = 2130837599;
        public static final int dodlib_refresh_loading = 2130837600;

        public drawable() {
        }
    }

    public static final class id {
        public static final int pb_loading = 2131492970;

        public id() {
        }
    }

    public static final class layout {
        public static final int dodlib_waiting_progress = 2130968605;

        public layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131165222;

        public string() {
        }
    }

    public static final class style {
        public static final int DodLibCustomDialog = 2131296480;
        public static final int dodlibSmallLoadingProgressStyle = 2131296630;

        public style() {
        }
    }
}
