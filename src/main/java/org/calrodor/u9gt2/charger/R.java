package org.calrodor.u9gt2.charger;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int padding_large=0x7f040002;
        public static final int padding_medium=0x7f040001;
        public static final int padding_small=0x7f040000;
    }
    public static final class drawable {
        public static final int ic_action_search=0x7f020000;
        public static final int ic_launcher=0x7f020001;
    }
    public static final class id {
        public static final int burnButton=0x7f080004;
        public static final int doAfter=0x7f080003;
        public static final int exitButton=0x7f080006;
        public static final int main_message=0x7f080000;
        public static final int menu_settings=0x7f080007;
        public static final int progressBar=0x7f080001;
        public static final int progressText=0x7f080002;
        public static final int rebootButton=0x7f080005;
    }
    public static final class layout {
        public static final int activity_u9_gt2__charger=0x7f030000;
    }
    public static final class menu {
        public static final int activity_u9_gt2__charger=0x7f070000;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int hello_world=0x7f050001;
        public static final int menu_settings=0x7f050002;
        public static final int title_activity_u9_gt2__charger=0x7f050003;
    }
    public static final class style {
        public static final int AppTheme=0x7f060000;
    }
}
