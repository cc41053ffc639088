package com.talmefen.cloud.wae.golf;

public final class R {
    public static final class anim {
        public static final int frame=0x7f040000;
        public static final int webview_start=0x7f040001;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int button_text=0x7f070001;
        public static final int dialog_line=0x7f070003;
        public static final int dialog_text=0x7f070002;
        public static final int transparent=0x7f070004;
        public static final int windowBackground=0x7f070000;
    }
    public static final class dimen {
        /** 小，中，大三种尺寸 */
        public static final int padding_large=0x7f080002;
        public static final int padding_medium=0x7f080001;
        public static final int padding_small=0x7f080000;
    }
    public static final class drawable {
        public static final int android_default_icon=0x7f020000;
        public static final int app=0x7f020001;
        public static final int app_default=0x7f020002;
        public static final int bg=0x7f020003;
        public static final int bg_dialog_er=0x7f020004;
        public static final int bg_dialog_nomal=0x7f020005;
        public static final int bt_bg_fouse=0x7f020006;
        public static final int bt_bg_nomal=0x7f020007;
        public static final int btn_bg=0x7f020008;
        public static final int dialog_bg=0x7f020009;
        public static final int edit_bg=0x7f02000a;
        public static final int golf_tv=0x7f02000b;
        public static final int ic_action_search=0x7f02000c;
        public static final int ic_launcher=0x7f02000d;
        public static final int icon=0x7f02000e;
        public static final int launcher=0x7f02000f;
        public static final int logo=0x7f020010;
        public static final int or=0x7f020011;
        public static final int shadow_bottom_center=0x7f020012;
        public static final int top=0x7f020013;
    }
    public static final class id {
        public static final int bt_cancel=0x7f0b000c;
        public static final int bt_ok=0x7f0b000b;
        public static final int bt_start_service=0x7f0b0004;
        public static final int btnCancel=0x7f0b0008;
        public static final int btnConfirm=0x7f0b0007;
        public static final int demo_login=0x7f0b0003;
        public static final int demo_url_loading=0x7f0b0002;
        public static final int etPwd=0x7f0b0006;
        public static final int et_name=0x7f0b0009;
        public static final int et_pwd=0x7f0b000a;
        public static final int main=0x7f0b0005;
        public static final int menu_settings=0x7f0b000d;
        public static final int test_login=0x7f0b0001;
        public static final int test_url_loading=0x7f0b0000;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int custom_main=0x7f030001;
        public static final int localbosssettings=0x7f030002;
        public static final int main=0x7f030003;
        public static final int managespace=0x7f030004;
        public static final int user_login=0x7f030005;
    }
    public static final class menu {
        public static final int activity_main=0x7f0a0000;
    }
    public static final class string {
        public static final int alert_dialog_cancel=0x7f06001b;
        public static final int alert_dialog_ok=0x7f06001a;
        public static final int app_name=0x7f060001;
        public static final int commonModule_app_name=0x7f060000;
        public static final int continue_download_player_str=0x7f06001f;
        public static final int default_server=0x7f060005;
        public static final int dimension_content=0x7f060018;
        public static final int download_complete_str=0x7f06001e;
        public static final int download_notice_str=0x7f06001c;
        public static final int download_progress_dialog_title=0x7f060020;
        public static final int download_uncomplete_str=0x7f06001d;
        public static final int error_download_player_str=0x7f060019;
        public static final int getetherror=0x7f060007;
        public static final int getwlanerror=0x7f060006;
        public static final int hello_world=0x7f060002;
        public static final int login_default_server_c=0x7f06000a;
        public static final int login_default_server_w=0x7f060009;
        public static final int login_false=0x7f060010;
        public static final int login_success=0x7f06000f;
        public static final int menu_settings=0x7f060003;
        public static final int net_check_mode=0x7f060012;
        public static final int net_connect_error=0x7f06000d;
        public static final int pwd=0x7f060013;
        public static final int response_content_error=0x7f06000e;
        public static final int service_start_message=0x7f060008;
        public static final int text_cancel=0x7f060017;
        public static final int text_ok=0x7f060016;
        public static final int title_activity_main=0x7f060004;
        public static final int user_id=0x7f060014;
        public static final int user_login_url_c=0x7f06000c;
        public static final int user_login_url_w=0x7f06000b;
        public static final int user_null_error=0x7f060011;
        public static final int user_pwd=0x7f060015;
    }
    public static final class style {
        public static final int AppTheme=0x7f090000;
        public static final int DialogTitleStyle_=0x7f090002;
        public static final int player_pwd_dialogbg=0x7f090001;
    }
    public static final class xml {
        public static final int localboss=0x7f050000;
    }
}
