package io.bidmachine.rendering;

public final class R {
    private R() {
    }

    public static final class anim {
        public static int bm_bottom_sheet_slide_in = 2130771982;

        public static int bm_bottom_sheet_slide_out = 2130771983;

        private anim() {
        }
    }

    public static final class color {
        public static int bm_privacy_button_bg_color = 2131034165;

        public static int bm_privacy_button_icon_color = 2131034166;

        public static int bm_privacy_button_ripple_color = 2131034167;

        public static int bm_privacy_button_text_color = 2131034168;

        public static int bm_privacy_icon_ripple_color = 2131034169;

        public static int bm_privacy_sheet_bg_color = 2131034170;

        public static int bm_privacy_subtitle_color = 2131034171;

        public static int bm_privacy_title_color = 2131034172;

        private color() {
        }
    }

    public static final class dimen {
        public static int bm_bottom_sheet_round_radius = 2131099734;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int bm_bg_privacy_button = 2131165333;

        public static int bm_bg_privacy_divider = 2131165334;

        public static int bm_bg_privacy_sheet = 2131165335;

        public static int bm_bg_ripple_circle = 2131165336;

        public static int bm_ic_close = 2131165337;

        private drawable() {
        }
    }

    public static final class id {
        public static int bmPrivacySheetActionButtonsContainer = 2131296354;

        public static int bmPrivacySheetClose = 2131296355;

        public static int bmPrivacySheetSubtitle = 2131296356;

        public static int bmPrivacySheetTitle = 2131296357;

        private id() {
        }
    }

    public static final class integer {
        public static int bm_bottom_sheet_slide_duration = 2131361794;

        private integer() {
        }
    }

    public static final class layout {
        public static int bm_privacy_sheet = 2131492906;

        private layout() {
        }
    }

    public static final class style {
        public static int Bm_Animation_BottomSheetDialog = 2131886243;

        public static int Bm_BottomSheetDialog = 2131886244;

        private style() {
        }
    }
}
