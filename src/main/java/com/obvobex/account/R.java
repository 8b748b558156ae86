package com.obvobex.account;

public final class R {

    private R() {
        super();
    }

    public static final class string {
        public static final int app_name = 2131623967;

        private string() {
            super();
        }
    }

}
