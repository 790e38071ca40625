package com.cyrinia.feedbinreader;

public final class R {
    public static final class anim {
        public static final int clockwise_refresh = 0x7f040000;
    }
    public static final class array {
        public static final int dashclock_extension_preference_shortcut_display_names = 0x7f060000;
        public static final int dashclock_extension_preference_shortcut_values = 0x7f060001;
        public static final int days_to_sync = 0x7f060002;
        public static final int days_to_sync_values = 0x7f060003;
        public static final int immersive_mode_delay = 0x7f060004;
        public static final int immersive_mode_delay_values = 0x7f060005;
    }
    public static final class attr {
        public static final int adSize = 0x7f010000;
        public static final int adSizes = 0x7f010001;
        public static final int adUnitId = 0x7f010002;
        public static final int cameraBearing = 0x7f010004;
        public static final int cameraTargetLat = 0x7f010005;
        public static final int cameraTargetLng = 0x7f010006;
        public static final int cameraTilt = 0x7f010007;
        public static final int cameraZoom = 0x7f010008;
        public static final int mapType = 0x7f010003;
        public static final int uiCompass = 0x7f010009;
        public static final int uiRotateGestures = 0x7f01000a;
        public static final int uiScrollGestures = 0x7f01000b;
        public static final int uiTiltGestures = 0x7f01000c;
        public static final int uiZoomControls = 0x7f01000d;
        public static final int uiZoomGestures = 0x7f01000e;
        /**  Allows to disabled view lifecyle recreation of a GoogleMap fragment 
         *  when re-using the fragment in different adapter views. Use it cautiously, 
         *  this could lead to memory leaks. 
         */
        public static final int useViewLifecycle = 0x7f01000f;
        public static final int zOrderOnTop = 0x7f010010;
        public static final int underline_color = 0x7f010012;
        public static final int underline_height = 0x7f010011;
    }
    public static final class bool {
        public static final int ga_autoActivityTracking = 0x7f070000;
        public static final int ga_reportUncaughtExceptions = 0x7f070001;
    }
    public static final class color {
        public static final int card_background = 0x7f080000;
        public static final int card_background_pressed = 0x7f080001;
        public static final int card_footer_background = 0x7f080002;
        public static final int card_list_background = 0x7f080003;
        public static final int card_shadow = 0x7f080004;
        public static final int common_action_bar_splitter = 0x7f080005;
        public static final int common_signin_btn_dark_text_default = 0x7f080006;
        public static final int common_signin_btn_dark_text_disabled = 0x7f080007;
        public static final int common_signin_btn_dark_text_focused = 0x7f080008;
        public static final int common_signin_btn_dark_text_pressed = 0x7f080009;
        public static final int common_signin_btn_default_background = 0x7f08000a;
        public static final int common_signin_btn_light_text_default = 0x7f08000b;
        public static final int common_signin_btn_light_text_disabled = 0x7f08000c;
        public static final int common_signin_btn_light_text_focused = 0x7f08000d;
        public static final int common_signin_btn_light_text_pressed = 0x7f08000e;
        public static final int common_signin_btn_text_dark = 0x7f080015;
        public static final int common_signin_btn_text_light = 0x7f080016;
        public static final int entry_date = 0x7f08000f;
        public static final int entry_details_title = 0x7f080010;
        public static final int entry_details_underline = 0x7f080011;
        public static final int login_background = 0x7f080012;
        public static final int login_textview_text = 0x7f080013;
        public static final int separator_text = 0x7f080014;
    }
    public static final class dimen {
        public static final int card_background_default_radius = 0x7f0a0000;
        public static final int card_padding = 0x7f0a0001;
        public static final int card_shadow_padding = 0x7f0a0002;
        public static final int padding = 0x7f0a0003;
    }
    public static final class drawable {
        public static final int card_background = 0x7f020000;
        public static final int card_background_pressed = 0x7f020001;
        public static final int card_selector = 0x7f020002;
        public static final int common_signin_btn_icon_dark = 0x7f020003;
        public static final int common_signin_btn_icon_disabled_dark = 0x7f020004;
        public static final int common_signin_btn_icon_disabled_focus_dark = 0x7f020005;
        public static final int common_signin_btn_icon_disabled_focus_light = 0x7f020006;
        public static final int common_signin_btn_icon_disabled_light = 0x7f020007;
        public static final int common_signin_btn_icon_focus_dark = 0x7f020008;
        public static final int common_signin_btn_icon_focus_light = 0x7f020009;
        public static final int common_signin_btn_icon_light = 0x7f02000a;
        public static final int common_signin_btn_icon_normal_dark = 0x7f02000b;
        public static final int common_signin_btn_icon_normal_light = 0x7f02000c;
        public static final int common_signin_btn_icon_pressed_dark = 0x7f02000d;
        public static final int common_signin_btn_icon_pressed_light = 0x7f02000e;
        public static final int common_signin_btn_text_dark = 0x7f02000f;
        public static final int common_signin_btn_text_disabled_dark = 0x7f020010;
        public static final int common_signin_btn_text_disabled_focus_dark = 0x7f020011;
        public static final int common_signin_btn_text_disabled_focus_light = 0x7f020012;
        public static final int common_signin_btn_text_disabled_light = 0x7f020013;
        public static final int common_signin_btn_text_focus_dark = 0x7f020014;
        public static final int common_signin_btn_text_focus_light = 0x7f020015;
        public static final int common_signin_btn_text_light = 0x7f020016;
        public static final int common_signin_btn_text_normal_dark = 0x7f020017;
        public static final int common_signin_btn_text_normal_light = 0x7f020018;
        public static final int common_signin_btn_text_pressed_dark = 0x7f020019;
        public static final int common_signin_btn_text_pressed_light = 0x7f02001a;
        public static final int ic_action_collections = 0x7f02001b;
        public static final int ic_action_feed = 0x7f02001c;
        public static final int ic_action_read = 0x7f02001d;
        public static final int ic_action_readability_disable = 0x7f02001e;
        public static final int ic_action_readability_enable = 0x7f02001f;
        public static final int ic_action_refresh = 0x7f020020;
        public static final int ic_action_share = 0x7f020021;
        public static final int ic_action_star = 0x7f020022;
        public static final int ic_action_unread = 0x7f020023;
        public static final int ic_action_unstar = 0x7f020024;
        public static final int ic_dashclock_extension = 0x7f020025;
        public static final int ic_drawer = 0x7f020026;
        public static final int ic_drawer_am = 0x7f020027;
        public static final int ic_launcher = 0x7f020028;
        public static final int ic_logo_grey = 0x7f020029;
        public static final int ic_plusone_medium_off_client = 0x7f02002a;
        public static final int ic_plusone_small_off_client = 0x7f02002b;
        public static final int ic_plusone_standard_off_client = 0x7f02002c;
        public static final int ic_plusone_tall_off_client = 0x7f02002d;
        public static final int logo = 0x7f02002e;
    }
    public static final class id {
        public static final int entry_title = 0x7f090011;
        public static final int feed_title = 0x7f090012;
        public static final int entry_date = 0x7f090013;
        public static final int entry_content = 0x7f090014;
        public static final int adView = 0x7f090015;
        public static final int header = 0x7f090010;
        public static final int login_fragment = 0x7f09000f;
        public static final int purchase = 0x7f09000e;
        public static final int donate = 0x7f09000d;
        public static final int drawer_layout = 0x7f09000a;
        public static final int content_frame = 0x7f09000b;
        public static final int left_drawer = 0x7f09000c;
        public static final int none = 0x7f090000;
        public static final int normal = 0x7f090001;
        public static final int satellite = 0x7f090002;
        public static final int terrain = 0x7f090003;
        public static final int hybrid = 0x7f090004;
        public static final int loader_entries = 0x7f090005;
        public static final int loader_entries_detail = 0x7f090006;
        public static final int loader_feeds = 0x7f090007;
        public static final int loader_total_unread = 0x7f090008;
        public static final int loader_total_unread_and_starred = 0x7f090009;
        public static final int empty_text = 0x7f090018;
        public static final int view_pager = 0x7f090016;
        public static final int indeterminateProgressBar = 0x7f090017;
        public static final int logo = 0x7f090019;
        public static final int site = 0x7f09001a;
        public static final int email = 0x7f09001b;
        public static final int password = 0x7f09001c;
        public static final int cancel = 0x7f09001d;
        public static final int connect = 0x7f09001e;
        public static final int message = 0x7f09001f;
        public static final int retry = 0x7f090020;
        public static final int entry_star = 0x7f090021;
        public static final int icon = 0x7f090022;
        public static final int title = 0x7f090023;
        public static final int count = 0x7f090024;
        public static final int menu_settings = 0x7f090026;
        public static final int menu_sync = 0x7f090025;
        public static final int menu_in_app_billing = 0x7f090027;
        public static final int menu_debug_copy_db = 0x7f090028;
        public static final int menu_debug_clean_html = 0x7f090029;
        public static final int menu_debug_delete_readability = 0x7f09002a;
        public static final int menu_mark_as_read = 0x7f09002b;
        public static final int menu_display_all_entries = 0x7f09002c;
        public static final int menu_toggle_star = 0x7f09002d;
        public static final int menu_share = 0x7f09002e;
        public static final int menu_readability = 0x7f09002f;
        public static final int menu_unread = 0x7f090030;
        public static final int menu_display_all_feeds = 0x7f090031;
    }
    public static final class integer {
        public static final int google_play_services_version = 0x7f0b0000;
    }
    public static final class layout {
        public static final int action_refresh = 0x7f030000;
        public static final int activity_drawer_layout = 0x7f030001;
        public static final int activity_in_app_billing = 0x7f030002;
        public static final int activity_login = 0x7f030003;
        public static final int fragment_content = 0x7f030004;
        public static final int fragment_entries = 0x7f030005;
        public static final int fragment_entries_no_ads = 0x7f030006;
        public static final int fragment_entry_details = 0x7f030007;
        public static final int fragment_feeds = 0x7f030008;
        public static final int fragment_feeds_drawerlayout = 0x7f030009;
        public static final int fragment_feeds_no_ads = 0x7f03000a;
        public static final int fragment_login = 0x7f03000b;
        public static final int row_entry = 0x7f03000c;
        public static final int row_feed = 0x7f03000d;
        public static final int row_feed_drawerlayout = 0x7f03000e;
        public static final int row_separator_subscriptions = 0x7f03000f;
    }
    public static final class menu {
        public static final int activity_main = 0x7f0f0000;
        public static final int activity_main_debug = 0x7f0f0001;
        public static final int fragment_entries = 0x7f0f0002;
        public static final int fragment_entry_details = 0x7f0f0003;
        public static final int fragment_feeds = 0x7f0f0004;
    }
    public static final class plurals {
        public static final int dashclock_extension_unread_entries = 0x7f0c0000;
    }
    public static final class string {
        public static final int about_summary = 0x7f0d0000;
        public static final int about_title = 0x7f0d0001;
        public static final int account_checking = 0x7f0d0002;
        public static final int account_limit = 0x7f0d0003;
        public static final int account_successfully_added = 0x7f0d0004;
        public static final int all_items = 0x7f0d0005;
        public static final int analytics_summary = 0x7f0d0006;
        public static final int analytics_title = 0x7f0d0007;
        public static final int app_name = 0x7f0d0008;
        public static final int auth_client_needs_enabling_title = 0x7f0d0009;
        public static final int auth_client_needs_installation_title = 0x7f0d000a;
        public static final int auth_client_needs_update_title = 0x7f0d000b;
        public static final int auth_client_play_services_err_notification_msg = 0x7f0d000c;
        public static final int auth_client_requested_by_msg = 0x7f0d000d;
        public static final int auth_client_using_bad_version_title = 0x7f0d000e;
        public static final int beta_community_summary = 0x7f0d000f;
        public static final int beta_community_title = 0x7f0d0010;
        public static final int beta_enable_page_summary = 0x7f0d0011;
        public static final int beta_enable_page_title = 0x7f0d0012;
        public static final int cancel = 0x7f0d0013;
        public static final int cat_beta = 0x7f0d0014;
        public static final int cat_display = 0x7f0d0015;
        public static final int cat_general = 0x7f0d0016;
        public static final int cat_sync = 0x7f0d0017;
        public static final int com_crashlytics_android_build_id = 0x7f0d0018;
        public static final int com_cyrinia_feedbinreader_AboutPreferenceActivity = 0x7f0d0019;
        public static final int com_cyrinia_feedbinreader_DashclockExtensionPreferenceActivity = 0x7f0d001a;
        public static final int com_cyrinia_feedbinreader_EntriesActivity = 0x7f0d001b;
        public static final int com_cyrinia_feedbinreader_EntryDetailsActivity = 0x7f0d001c;
        public static final int com_cyrinia_feedbinreader_FeedbinReaderPreferenceActivity = 0x7f0d001d;
        public static final int com_cyrinia_feedbinreader_InAppBillingActivity = 0x7f0d001e;
        public static final int com_cyrinia_feedbinreader_LoginActivity = 0x7f0d001f;
        public static final int com_cyrinia_feedbinreader_MainActivity = 0x7f0d0020;
        public static final int com_cyrinia_feedbinreader_TagActivity = 0x7f0d0021;
        public static final int common_google_play_services_enable_button = 0x7f0d0022;
        public static final int common_google_play_services_enable_text = 0x7f0d0023;
        public static final int common_google_play_services_enable_title = 0x7f0d0024;
        public static final int common_google_play_services_install_button = 0x7f0d0025;
        public static final int common_google_play_services_install_text_phone = 0x7f0d0026;
        public static final int common_google_play_services_install_text_tablet = 0x7f0d0027;
        public static final int common_google_play_services_install_title = 0x7f0d0028;
        public static final int common_google_play_services_invalid_account_text = 0x7f0d0029;
        public static final int common_google_play_services_invalid_account_title = 0x7f0d002a;
        public static final int common_google_play_services_network_error_text = 0x7f0d002b;
        public static final int common_google_play_services_network_error_title = 0x7f0d002c;
        public static final int common_google_play_services_unknown_issue = 0x7f0d002d;
        public static final int common_google_play_services_unsupported_date_text = 0x7f0d002e;
        public static final int common_google_play_services_unsupported_text = 0x7f0d002f;
        public static final int common_google_play_services_unsupported_title = 0x7f0d0030;
        public static final int common_google_play_services_update_button = 0x7f0d0031;
        public static final int common_google_play_services_update_text = 0x7f0d0032;
        public static final int common_google_play_services_update_title = 0x7f0d0033;
        public static final int common_signin_button_text = 0x7f0d0034;
        public static final int common_signin_button_text_long = 0x7f0d0035;
        public static final int connection_error = 0x7f0d0036;
        public static final int dashclock_extension_default_shortcut = 0x7f0d0037;
        public static final int dashclock_extension_description = 0x7f0d0038;
        public static final int dashclock_extension_last_sync = 0x7f0d0039;
        public static final int dashclock_extension_preference_shortcut = 0x7f0d003a;
        public static final int dashclock_extension_preference_shortcut_summary = 0x7f0d003b;
        public static final int dashclock_extension_preference_show_last_sync_date = 0x7f0d003c;
        public static final int dashclock_extension_preference_title = 0x7f0d003d;
        public static final int dashclock_extension_title = 0x7f0d003e;
        public static final int days_to_sync_summary = 0x7f0d003f;
        public static final int days_to_sync_title = 0x7f0d0040;
        public static final int debug_account_email = 0x7f0d0041;
        public static final int debug_account_password = 0x7f0d0042;
        public static final int dialog_mark_all_as_read_message = 0x7f0d0043;
        public static final int dialog_mark_all_as_read_positive_button = 0x7f0d0044;
        public static final int dialog_mark_all_as_read_title = 0x7f0d0045;
        public static final int drawer_close = 0x7f0d0046;
        public static final int drawer_layout_enable_summary = 0x7f0d0047;
        public static final int drawer_layout_enable_title = 0x7f0d0048;
        public static final int drawer_open = 0x7f0d0049;
        public static final int empty_entries_list = 0x7f0d004a;
        public static final int empty_feeds_list = 0x7f0d004b;
        public static final int empty_starred_entries_list = 0x7f0d004c;
        public static final int empty_unread_entries_list = 0x7f0d004d;
        public static final int empty_unread_feeds_list = 0x7f0d004e;
        public static final int feedbin = 0x7f0d004f;
        public static final int fit_images_summary = 0x7f0d0050;
        public static final int fit_images_title = 0x7f0d0051;
        public static final int ga_trackingId = 0x7f0d0052;
        public static final int hint_email = 0x7f0d0053;
        public static final int hint_password = 0x7f0d0054;
        public static final int immersive_mode_delay_summary = 0x7f0d0055;
        public static final int immersive_mode_delay_title = 0x7f0d0056;
        public static final int immersive_mode_summary = 0x7f0d0057;
        public static final int immersive_mode_title = 0x7f0d0058;
        public static final int intent_share_title = 0x7f0d0059;
        public static final int loading = 0x7f0d005a;
        public static final int log_in = 0x7f0d005b;
        public static final int login_error_email = 0x7f0d005c;
        public static final int login_error_password = 0x7f0d005d;
        public static final int menu_debug = 0x7f0d005e;
        public static final int menu_debug_clean_html = 0x7f0d005f;
        public static final int menu_debug_copy_db = 0x7f0d0060;
        public static final int menu_debug_delete_readability = 0x7f0d0061;
        public static final int menu_display_all_entries = 0x7f0d0062;
        public static final int menu_display_all_feeds = 0x7f0d0063;
        public static final int menu_display_unread_entries = 0x7f0d0064;
        public static final int menu_display_unread_feeds = 0x7f0d0065;
        public static final int menu_in_app_billing = 0x7f0d0066;
        public static final int menu_mark_all_as_read = 0x7f0d0067;
        public static final int menu_readability_disable = 0x7f0d0068;
        public static final int menu_readability_enable = 0x7f0d0069;
        public static final int menu_settings = 0x7f0d006a;
        public static final int menu_share = 0x7f0d006b;
        public static final int menu_star = 0x7f0d006c;
        public static final int menu_sync = 0x7f0d006d;
        public static final int menu_unread = 0x7f0d006e;
        public static final int menu_unstar = 0x7f0d006f;
        public static final int pref_about = 0x7f0d0070;
        public static final int pref_about_dev = 0x7f0d0071;
        public static final int pref_about_dev_sum = 0x7f0d0072;
        public static final int pref_about_gplus_page = 0x7f0d0073;
        public static final int pref_about_gplus_page_sum = 0x7f0d0074;
        public static final int pref_about_mail = 0x7f0d0075;
        public static final int pref_about_mail_sum = 0x7f0d0076;
        public static final int pref_about_twitter = 0x7f0d0077;
        public static final int pref_about_twitter_sum = 0x7f0d0078;
        public static final int pref_about_version = 0x7f0d0079;
        public static final int readability_error = 0x7f0d007a;
        public static final int remove_ads = 0x7f0d007b;
        public static final int remove_ads_purchase = 0x7f0d007c;
        public static final int remove_ads_text = 0x7f0d007d;
        public static final int retry = 0x7f0d007e;
        public static final int separator_subscriptions = 0x7f0d007f;
        public static final int service_unavaible = 0x7f0d0080;
        public static final int show_tags_summary = 0x7f0d0081;
        public static final int show_tags_title = 0x7f0d0082;
        public static final int starred_items = 0x7f0d0083;
        public static final int sync_all_summary = 0x7f0d0084;
        public static final int sync_all_title = 0x7f0d0085;
        public static final int unauthorized_account = 0x7f0d0086;
    }
    public static final class style {
        public static final int Theme_Feedbin = 0x7f0e0000;
        public static final int Theme_Feedbin_Dashclock_Preference = 0x7f0e0001;
        public static final int Theme_Feedbin_Home = 0x7f0e0002;
        public static final int Theme_Feedbin_Login = 0x7f0e0003;
        public static final int Theme_Feedbin_NoTitle = 0x7f0e0004;
        public static final int Theme_Feedbin_Title_Home = 0x7f0e0005;
        public static final int Widget = 0x7f0e0006;
        public static final int Widget_Dashclock = 0x7f0e0007;
        public static final int Widget_Dashclock_ActionBar = 0x7f0e0008;
        public static final int Widget_Dashclock_ActionBar_Logo = 0x7f0e0009;
        public static final int Widget_Dashclock_ActionBar_Logo_Title = 0x7f0e000a;
        public static final int Widget_Dashclock_ActionBar_Logo_Title_Home = 0x7f0e000b;
        public static final int Widget_Holo_Light_ActionBar = 0x7f0e000c;
        public static final int Widget_Holo_Light_ActionBar_Logo = 0x7f0e000d;
        public static final int Widget_Holo_Light_ActionBar_Logo_Home = 0x7f0e000e;
        public static final int Widget_Holo_Light_ActionBar_Logo_Title = 0x7f0e000f;
        public static final int Widget_Holo_Light_ActionBar_Logo_Title_Home = 0x7f0e0010;
    }
    public static final class styleable {
        public static final int[] AdsAttrs = {
            0x7f010000, 0x7f010001, 0x7f010002
        };
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] MapAttrs = {
            0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006,
            0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a,
            0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e,
            0x7f01000f, 0x7f010010
        };
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_uiCompass = 6;
        public static final int MapAttrs_uiRotateGestures = 7;
        public static final int MapAttrs_uiScrollGestures = 8;
        public static final int MapAttrs_uiTiltGestures = 9;
        public static final int MapAttrs_uiZoomControls = 10;
        public static final int MapAttrs_uiZoomGestures = 11;
        public static final int MapAttrs_useViewLifecycle = 12;
        public static final int MapAttrs_zOrderOnTop = 13;
        public static final int[] UnderlinedTextView = {
            0x7f010011, 0x7f010012
        };
        public static final int UnderlinedTextView_underline_color = 1;
        public static final int UnderlinedTextView_underline_height = 0;
    }
    public static final class xml {
        public static final int about = 0x7f050000;
        public static final int authenticator = 0x7f050001;
        public static final int preferences_dashclock_extensions = 0x7f050002;
        public static final int settings = 0x7f050003;
        public static final int syncadapter = 0x7f050004;
    }
}
