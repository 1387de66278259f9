package com.dorrara.fullhousecasino.kernel;

public final class R {
    private R() { }

    public static final class drawable {
        public static final int ic_launcher_background = 2131230893;
        public static final int ic_launcher_foreground = 2131230894;
        public static final int ic_notification = 2131230895;
        public static final int n10 = 2131230899;
        public static final int n101 = 2131230900;
        public static final int n101_cn = 2131230901;
        public static final int n106 = 2131230902;
        public static final int n106_cn = 2131230903;
        public static final int n108 = 2131230904;
        public static final int n108_cn = 2131230905;
        public static final int n10_cn = 2131230906;
        public static final int n11 = 2131230907;
        public static final int n112 = 2131230908;
        public static final int n112_cn = 2131230909;
        public static final int n114 = 2131230910;
        public static final int n114_cn = 2131230911;
        public static final int n115 = 2131230912;
        public static final int n115_cn = 2131230913;
        public static final int n116 = 2131230914;
        public static final int n116_cn = 2131230915;
        public static final int n11_cn = 2131230916;
        public static final int n51 = 2131230917;
        public static final int n51_cn = 2131230918;
        public static final int n52 = 2131230919;
        public static final int n52_cn = 2131230920;
        public static final int n53 = 2131230921;
        public static final int n53_cn = 2131230922;
        public static final int n54 = 2131230923;
        public static final int n54_cn = 2131230924;
        public static final int n7 = 2131230925;
        public static final int n7_cn = 2131230926;

        private drawable() { }
    }
    public static final class id {
        public static final int image_button   = 2131361971;
        public static final int image_icon   = 2131361972;

        private id() { }
    }
    public static final class layout {
        public static final int notify_layout   = 2131558468;

        private layout() { }
    }
    public static final class mipmap {
        public static final int ic_launcher = 2131623938;
        public static final int ic_launcher_en = 2131623940;
        public static final int ic_launcher_en_bg = 2131623941;
        public static final int ic_launcher_hk = 2131623943;
        public static final int ic_launcher_hk_bg = 2131623944;
        public static final int ic_launcher_ja = 2131623945;
        public static final int ic_launcher_ja_bg = 2131623946;
        public static final int ic_launcher_tw = 2131623947;
        public static final int ic_launcher_tw_bg = 2131623948;

        private mipmap() { }
    }
    public static final class string {
        public static final int app_name = 2131755045;

        private string() { }
    }
}
