package com.ralvevia.smartpass.billing;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static int padding_large=0x7f040002;
        public static int padding_medium=0x7f040001;
        public static int padding_small=0x7f040000;
    }
    public static final class drawable {
        public static int ic_action_search=0x7f020000;
        public static int ic_launcher=0x7f020001;
    }
    public static final class id {
        public static int menu_settings=0x7f080000;
    }
    public static final class layout {
        public static int activity_main=0x7f030000;
    }
    public static final class menu {
        public static int activity_main=0x7f070000;
    }
    public static final class string {
        public static int alml_err_app_disconnect_auth=0x7f050014;
        public static int alml_err_application_auth=0x7f050015;
        public static int alml_err_application_bind=0x7f050008;
        public static int alml_err_application_invalidate=0x7f050034;
        public static int alml_err_application_issue=0x7f050026;
        public static int alml_err_auone_token_not_setup_auth=0x7f050012;
        public static int alml_err_auone_token_not_setup_invalidate=0x7f050031;
        public static int alml_err_auone_token_not_setup_issue=0x7f050021;
        public static int alml_err_auth_auth=0x7f05000c;
        public static int alml_err_auth_invalidate=0x7f05002a;
        public static int alml_err_auth_issue=0x7f050019;
        public static int alml_err_captcha_auth=0x7f050011;
        public static int alml_err_captcha_inavalidate=0x7f05002e;
        public static int alml_err_captcha_issue=0x7f05001d;
        public static int alml_err_connect_auth=0x7f050009;
        public static int alml_err_connect_invalidate=0x7f050027;
        public static int alml_err_connect_issue=0x7f050016;
        public static int alml_err_disabled_auidsetting_auth=0x7f050013;
        public static int alml_err_disabled_auidsetting_invalidate=0x7f050032;
        public static int alml_err_disabled_auidsetting_issue=0x7f050024;
        public static int alml_err_illegal_access_auth=0x7f05000f;
        public static int alml_err_input_auth=0x7f050010;
        public static int alml_err_input_invalidate=0x7f05002d;
        public static int alml_err_input_issue=0x7f05001c;
        public static int alml_err_item_already_bought_issue=0x7f05001f;
        public static int alml_err_item_buy_cancel_issue=0x7f05001e;
        public static int alml_err_item_not_registered_invalidate=0x7f05002f;
        public static int alml_err_item_not_registered_issue=0x7f050020;
        public static int alml_err_item_setting_excluded_invalidate=0x7f050030;
        public static int alml_err_market_app_disconnect_invalidate=0x7f050033;
        public static int alml_err_market_app_disconnect_issue=0x7f050025;
        public static int alml_err_market_app_nothing_bind=0x7f050006;
        public static int alml_err_need_version_up_auth=0x7f05000e;
        public static int alml_err_need_version_up_invalidate=0x7f05002c;
        public static int alml_err_need_version_up_issue=0x7f05001b;
        public static int alml_err_over_credit_limit_issue=0x7f050023;
        public static int alml_err_pc_relation_issue=0x7f050022;
        public static int alml_err_permission_bind=0x7f050007;
        public static int alml_err_server_auth=0x7f05000a;
        public static int alml_err_server_invalidate=0x7f050028;
        public static int alml_err_server_issue=0x7f050017;
        public static int alml_err_server_maintenance_auth=0x7f05000b;
        public static int alml_err_server_maintenance_invalidate=0x7f050029;
        public static int alml_err_server_maintenance_issue=0x7f050018;
        public static int alml_err_updating_auth=0x7f05000d;
        public static int alml_err_updating_invalidate=0x7f05002b;
        public static int alml_err_updating_issue=0x7f05001a;
        public static int alml_error=0x7f050004;
        public static int app_name=0x7f050000;
        public static int hello_world=0x7f050001;
        public static int loading___=0x7f050005;
        public static int menu_settings=0x7f050002;
        public static int title_activity_main=0x7f050003;
    }
    public static final class style {
        public static int AppTheme=0x7f060000;
    }
}
