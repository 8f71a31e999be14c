package com.talsavia.mobile.Download;

public final class R {

    public static final class style {
        public static final int pttheme = 0x7f050000;
    }

    public static final class layout {

        public static final int pt_web_view_layout = 0x7f030003;
        public static final int splash = 0x7f030004;
        public static final int surfaceplayer_layout = 0x7f030005;
    }

    public static final class id {
        public static final int adsR2 = 0x7f06000e;
        public static final int adsRl = 0x7f06000d;
        public static final int dialog = 0x7f060012;
        public static final int img_loading = 0x7f060013;
        public static final int jumpSplash = 0x7f060010;
        public static final int pt_loading_anim_View = 0x7f06000b;
        public static final int pt_loading_bk_View = 0x7f06000a;
        public static final int pt_t_splash = 0x7f06000c;
        public static final int pt_web_view_id = 0x7f060009;
        public static final int selfimg = 0x7f06000f;
        public static final int surface_view = 0x7f060011;
    }

    public static final class drawable {
        public static final int loading2 = 0x7f020007;
        public static final int loading3 = 0x7f020008;
        public static final int loading4 = 0x7f020009;
        public static final int navigation1 = 0x7f02000a;
        public static final int pt_baidu_splash_buttom_1080 = 0x7f02000c;
        public static final int pt_baiduad_splash_bk = 0x7f02000d;
        public static final int pt_loading_bk_1080 = 0x7f02000e;
        public static final int pt_loading_bk_720 = 0x7f02000f;
        public static final int pt_loading_force_1080 = 0x7f020010;
        public static final int pt_loading_force_720 = 0x7f020011;
        public static final int pt_video1080 = 0x7f020012;
        public static final int pt_video720 = 0x7f020013;
        public static final int video_pause_1080 = 0x7f020014;
        public static final int video_pause_720 = 0x7f020015;
    }

    public static final class anim {
        public static final int pt_web_view_anim = 0x7f040000;
    }

}
