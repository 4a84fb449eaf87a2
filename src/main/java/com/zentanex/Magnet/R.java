package com.zentanex.Magnet;

public final class R {
    public static final class anim {
        public static final int slide_down = 2131034139;
        public static final int slide_up = 2131034140;
    }

    public static final class drawable {
        public static final int bottom_shadow = 2130837577;
        public static final int ic_launcher = 2130837624;
        public static final int trash = 2130837689;
    }

    public static final class dimen {
        public static final int default_padding_bottom = 2131361874;
    }

    public static final class id {
        public static final int action_settings = 2131689751;
        public static final int shadow = 2131689747;
        public static final int xButton = 2131689748;
        public static final int xButtonImg = 2131689749;
    }

    public static final class layout {
        public static final int x_button_holder = 2130968667;
    }

    public static final class menu {
        public static final int paranormal = 2131755011;
    }

    public static final class string {
        public static final int action_settings = 2131230746;
        public static final int app_name = 2131230753;
        public static final int hello_world = 2131230774;
    }

    public static final class style {
        public static final int AppTheme = 2131427462;
    }
}
