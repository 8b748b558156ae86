package com.obvobex.shell;

public final class R {
    private R() {}
    public static final class raw {
        public static final int keep = 0x7f0d0000;
        private raw() {}
    }
    public static final class string {
        public static final int app_name = 0x7f0e001f;
        public static final int hours_ago = 0x7f0e0044;
        public static final int just_now = 0x7f0e0045;
        public static final int minutes_ago = 0x7f0e0046;
        private string() {}
    }
    public static final class layout {
        public static final int getui_notification = 0x7f0a001d;
        private layout() {}
    }
    public static final class id {
        public static final int getui_big_bigtext_defaultView = 0x7f08004e;
        public static final int getui_big_bigview_defaultView = 0x7f08004f;
        public static final int getui_big_defaultView = 0x7f080050;
        public static final int getui_big_default_Content = 0x7f080051;
        public static final int getui_big_imageView_headsup = 0x7f080052;
        public static final int getui_big_imageView_headsup2 = 0x7f080053;
        public static final int getui_big_notification = 0x7f080054;
        public static final int getui_big_notification_content = 0x7f080055;
        public static final int getui_big_notification_date = 0x7f080056;
        public static final int getui_big_notification_icon = 0x7f080057;
        public static final int getui_big_notification_icon2 = 0x7f080058;
        public static final int getui_big_notification_title = 0x7f080059;
        public static final int getui_big_notification_title_center = 0x7f08005a;
        public static final int getui_big_text_headsup = 0x7f08005b;
        public static final int getui_bigview_banner = 0x7f08005c;
        public static final int getui_bigview_expanded = 0x7f08005d;
        public static final int getui_headsup_banner = 0x7f08005e;
        public static final int getui_icon_headsup = 0x7f08005f;
        public static final int getui_message_headsup = 0x7f080060;
        public static final int getui_notification_L = 0x7f080061;
        public static final int getui_notification_L_context = 0x7f080062;
        public static final int getui_notification_L_icon = 0x7f080063;
        public static final int getui_notification_L_line1 = 0x7f080064;
        public static final int getui_notification_L_line2 = 0x7f080065;
        public static final int getui_notification_L_line3 = 0x7f080066;
        public static final int getui_notification_L_right_icon = 0x7f080067;
        public static final int getui_notification_L_time = 0x7f080068;
        public static final int getui_notification__style2_title = 0x7f080069;
        public static final int getui_notification_bg = 0x7f08006a;
        public static final int getui_notification_date = 0x7f08006b;
        public static final int getui_notification_download_L = 0x7f08006c;
        public static final int getui_notification_download_content = 0x7f08006d;
        public static final int getui_notification_download_content_L = 0x7f08006e;
        public static final int getui_notification_download_info_L = 0x7f08006f;
        public static final int getui_notification_download_progressBar_L = 0x7f080070;
        public static final int getui_notification_download_progressbar = 0x7f080071;
        public static final int getui_notification_download_title_L = 0x7f080072;
        public static final int getui_notification_headsup = 0x7f080073;
        public static final int getui_notification_icon = 0x7f080074;
        public static final int getui_notification_icon2 = 0x7f080075;
        public static final int getui_notification_l_layout = 0x7f080076;
        public static final int getui_notification_style1 = 0x7f080077;
        public static final int getui_notification_style1_content = 0x7f080078;
        public static final int getui_notification_style1_title = 0x7f080079;
        public static final int getui_notification_style2 = 0x7f08007a;
        public static final int getui_notification_style3 = 0x7f08007b;
        public static final int getui_notification_style3_content = 0x7f08007c;
        public static final int getui_notification_style4 = 0x7f08007d;
        public static final int getui_notification_title_L = 0x7f08007e;
        public static final int getui_root_view = 0x7f08007f;
        public static final int getui_time_headsup = 0x7f080080;
        public static final int getui_title_headsup = 0x7f080081;
        private id() {}
    }
}
