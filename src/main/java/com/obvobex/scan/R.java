package com.obvobex.scan;

public final class R {

    private R() {
    }

    public static final class mipmap {
        public static final int qdoo_qrcode_ic_back = 2131492891;
        public static final int qdoo_qrcode_ic_flash_off = 2131492892;
        public static final int qdoo_qrcode_ic_flash_on = 2131492893;

        private mipmap() {
        }
    }

    public static final class layout {
        public static final int qdoo_qrcode_scan_activity = 2131361885;

        private layout() {
        }
    }

    public static final class raw {
        public static final int qdoo_qrcode_beep = 2131558401;

        private raw() {
        }
    }

    public static final class drawable {
        public static final int qdoo_qrcode_back_bg = 2131165324;

        private drawable() {
        }
    }

    public static final class id {
        public static final int qdoo_qrcode_auto_focus = 2131231002;
        public static final int qdoo_qrcode_decode = 2131231003;
        public static final int qdoo_qrcode_decode_failed = 2131231004;
        public static final int qdoo_qrcode_decode_quit = 2131231005;
        public static final int qdoo_qrcode_decode_succeeded = 2131231006;
        public static final int qdoo_qrcode_restart_preview = 2131231007;
        public static final int qdoo_qrcode_scan_back = 2131231008;
        public static final int qdoo_qrcode_scan_flash = 2131231009;
        public static final int qdoo_qrcode_scan_view = 2131231010;

        private id() {
        }
    }

    public static final class color {
        public static final int qdoo_qrcode_window_color = 2131034245;

        private color() {
        }
    }

    public static final class string {
        public static final int qdoo_qrcode_permission_cancel = 2131624059;
        public static final int qdoo_qrcode_permission_ok = 2131624060;
        public static final int qdoo_qrcode_permission_tips = 2131624061;

        private string() {
        }
    }
}
