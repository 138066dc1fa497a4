package nextapp.sdfix;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int holo_blue_dark=0x7f040000;
        public static final int holo_green_dark=0x7f040004;
        public static final int holo_orange_dark=0x7f040002;
        public static final int holo_purple_dark=0x7f040001;
        public static final int holo_red_dark=0x7f040003;
        public static final int white=0x7f040005;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
    }
    public static final class drawable {
        public static final int ic_app_atlas=0x7f020000;
        public static final int ic_app_fx=0x7f020001;
        public static final int ic_app_keyboard=0x7f020002;
        public static final int ic_app_systempanel=0x7f020003;
        public static final int ic_app_websharing=0x7f020004;
        public static final int ic_launcher=0x7f020005;
    }
    public static final class id {
        public static final int action_back=0x7f09000a;
        public static final int action_close=0x7f090006;
        public static final int action_continue=0x7f09000b;
        public static final int action_exit=0x7f090007;
        public static final int action_settings=0x7f09000f;
        public static final int app_list=0x7f090005;
        public static final int confirm_check=0x7f090009;
        public static final int description=0x7f090002;
        public static final int icon=0x7f090000;
        public static final int progressBar1=0x7f09000e;
        public static final int risk=0x7f09000c;
        public static final int scrollView=0x7f090003;
        public static final int scrollView1=0x7f090008;
        public static final int tech_details=0x7f09000d;
        public static final int textView1=0x7f090004;
        public static final int title=0x7f090001;
    }
    public static final class layout {
        public static final int layout_app_link=0x7f030000;
        public static final int layout_complete=0x7f030001;
        public static final int layout_error=0x7f030002;
        public static final int layout_ready=0x7f030003;
        public static final int layout_welcome=0x7f030004;
        public static final int layout_working=0x7f030005;
    }
    public static final class menu {
        public static final int main=0x7f080000;
    }
    public static final class string {
        public static final int action_back=0x7f060016;
        public static final int action_close=0x7f060015;
        public static final int action_continue=0x7f060017;
        public static final int action_exit=0x7f060014;
        public static final int action_settings=0x7f060002;
        public static final int app_atlas_description=0x7f060029;
        public static final int app_atlas_package=0x7f060027;
        public static final int app_atlas_title=0x7f060028;
        public static final int app_fx_description=0x7f06002c;
        public static final int app_fx_package=0x7f06002a;
        public static final int app_fx_title=0x7f06002b;
        public static final int app_header_name=0x7f060001;
        public static final int app_nak_description=0x7f06002f;
        public static final int app_nak_package=0x7f06002d;
        public static final int app_nak_title=0x7f06002e;
        public static final int app_name=0x7f060000;
        public static final int app_sp_description=0x7f060035;
        public static final int app_sp_package=0x7f060033;
        public static final int app_sp_title=0x7f060034;
        public static final int app_ws_description=0x7f060032;
        public static final int app_ws_package=0x7f060030;
        public static final int app_ws_title=0x7f060031;
        public static final int complete_description=0x7f060022;
        public static final int complete_more_apps_heading=0x7f060023;
        public static final int complete_no_action_description=0x7f060025;
        public static final int complete_no_action_title=0x7f060024;
        public static final int complete_title=0x7f060021;
        public static final int confirm_check_text=0x7f060013;
        public static final int error_cannot_parse_file=0x7f06000d;
        public static final int error_cannot_read_file=0x7f06000c;
        public static final int error_file_not_found_format=0x7f060010;
        public static final int error_internal_multiple_update=0x7f06000e;
        public static final int error_internal_not_valid=0x7f06000f;
        public static final int error_title=0x7f060026;
        public static final int error_write=0x7f060011;
        public static final int hello_world=0x7f060003;
        public static final int modification_error_root_access_failure=0x7f06000b;
        public static final int proceed_button_text=0x7f060012;
        public static final int ready_continue_checkbox=0x7f060020;
        public static final int ready_description=0x7f06001f;
        public static final int ready_title=0x7f06001e;
        public static final int validation_error_multiple_wes_entries=0x7f060008;
        public static final int validation_error_no_wes_element=0x7f060009;
        public static final int validation_error_root_element=0x7f060004;
        public static final int validation_error_wes_declares_media_rw=0x7f060005;
        public static final int validation_error_wes_declares_nothing=0x7f060007;
        public static final int validation_error_wes_missing_sdcard_rw=0x7f060006;
        public static final int validation_error_wes_update_failed=0x7f06000a;
        public static final int welcome_action_continue=0x7f06001c;
        public static final int welcome_description=0x7f060019;
        public static final int welcome_risk=0x7f06001a;
        public static final int welcome_technical=0x7f06001b;
        public static final int welcome_title=0x7f060018;
        public static final int working_title=0x7f06001d;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
    }
}
