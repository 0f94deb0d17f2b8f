package com.qualarel.unity;

public final class R {
    private R() {
    }

    public static final class id {
        public static int native_share_app_icon = 2131296734;

        public static int native_share_app_name = 2131296735;

        public static int native_share_grid_view_holder = 2131296736;

        private id() {
        }
    }

    public static final class layout {
        public static int native_share_custom_dialog_holder = 2131493006;

        public static int native_share_grid_element = 2131493007;

        public static int native_share_grid_view = 2131493008;

        private layout() {
        }
    }

    public static final class style {
        public static int Theme_NativeShareTransparent = 2131886425;

        private style() {
        }
    }
}
