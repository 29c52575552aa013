package nl.obrorex.pushnotifications;

public final class R {
    public static final class drawable {
        public static final int common_full_open_on_phone=0x7f020110;
        public static final int common_ic_googleplayservices=0x7f020111;
        public static final int common_signin_btn_icon_dark=0x7f020112;
        public static final int common_signin_btn_icon_disabled_dark=0x7f020113;
        public static final int common_signin_btn_icon_disabled_focus_dark=0x7f020114;
        public static final int common_signin_btn_icon_disabled_focus_light=0x7f020115;
        public static final int common_signin_btn_icon_disabled_light=0x7f020116;
        public static final int common_signin_btn_icon_focus_dark=0x7f020117;
        public static final int common_signin_btn_icon_focus_light=0x7f020118;
        public static final int common_signin_btn_icon_light=0x7f020119;
        public static final int common_signin_btn_icon_normal_dark=0x7f02011a;
        public static final int common_signin_btn_icon_normal_light=0x7f02011b;
        public static final int common_signin_btn_icon_pressed_dark=0x7f02011c;
        public static final int common_signin_btn_icon_pressed_light=0x7f02011d;
        public static final int common_signin_btn_text_dark=0x7f02011e;
        public static final int common_signin_btn_text_disabled_dark=0x7f02011f;
        public static final int common_signin_btn_text_disabled_focus_dark=0x7f020120;
        public static final int common_signin_btn_text_disabled_focus_light=0x7f020121;
        public static final int common_signin_btn_text_disabled_light=0x7f020122;
        public static final int common_signin_btn_text_focus_dark=0x7f020123;
        public static final int common_signin_btn_text_focus_light=0x7f020124;
        public static final int common_signin_btn_text_light=0x7f020125;
        public static final int common_signin_btn_text_normal_dark=0x7f020126;
        public static final int common_signin_btn_text_normal_light=0x7f020127;
        public static final int common_signin_btn_text_pressed_dark=0x7f020128;
        public static final int common_signin_btn_text_pressed_light=0x7f020129;
        public static final int ic_plusone_medium_off_client=0x7f020138;
        public static final int ic_plusone_small_off_client=0x7f020139;
        public static final int ic_plusone_standard_off_client=0x7f02013a;
        public static final int ic_plusone_tall_off_client=0x7f02013b;
    }
    public static final class raw {
        public static final int gtm_analytics=0x7f050001;
    }
    public static final class styleable {
        /**
         * R.styleable.LoadingImageView
         */
        public static final int[] LoadingImageView={0x7f01005d, 0x7f01005e, 0x7f01005f};
        /**
         * R.styleable.LoadingImageView_circleCrop
         */
        public static final int LoadingImageView_circleCrop=2;
        /**
         * R.styleable.LoadingImageView_imageAspectRatio
         */
        public static final int LoadingImageView_imageAspectRatio=1;
        /**
         * R.styleable.LoadingImageView_imageAspectRatioAdjust
         */
        public static final int LoadingImageView_imageAspectRatioAdjust=0;
    }
    public static final class string {
        public static final int common_android_wear_notification_needs_update_text=0x7f0b004f;
        public static final int common_android_wear_update_text=0x7f0b0050;
        public static final int common_android_wear_update_title=0x7f0b0051;
        public static final int common_google_play_services_enable_button=0x7f0b0052;
        public static final int common_google_play_services_enable_text=0x7f0b0053;
        public static final int common_google_play_services_enable_title=0x7f0b0054;
        public static final int common_google_play_services_error_notification_requested_by_msg=0x7f0b0055;
        public static final int common_google_play_services_install_button=0x7f0b0056;
        public static final int common_google_play_services_install_text_phone=0x7f0b0057;
        public static final int common_google_play_services_install_text_tablet=0x7f0b0058;
        public static final int common_google_play_services_install_title=0x7f0b0059;
        public static final int common_google_play_services_invalid_account_text=0x7f0b005a;
        public static final int common_google_play_services_invalid_account_title=0x7f0b005b;
        public static final int common_google_play_services_needs_enabling_title=0x7f0b005c;
        public static final int common_google_play_services_network_error_text=0x7f0b005d;
        public static final int common_google_play_services_network_error_title=0x7f0b005e;
        public static final int common_google_play_services_notification_needs_installation_title=0x7f0b005f;
        public static final int common_google_play_services_notification_needs_update_title=0x7f0b0060;
        public static final int common_google_play_services_notification_ticker=0x7f0b0061;
        public static final int common_google_play_services_unknown_issue=0x7f0b0062;
        public static final int common_google_play_services_unsupported_text=0x7f0b0063;
        public static final int common_google_play_services_unsupported_title=0x7f0b0064;
        public static final int common_google_play_services_update_button=0x7f0b0065;
        public static final int common_google_play_services_update_text=0x7f0b0066;
        public static final int common_google_play_services_update_title=0x7f0b0067;
        public static final int common_open_on_phone=0x7f0b0068;
        public static final int common_signin_button_text=0x7f0b0069;
        public static final int common_signin_button_text_long=0x7f0b006a;
    }
    public static final class attr {
        public static final int circleCrop=0x7f01005f;
        public static final int imageAspectRatio=0x7f01005e;
        public static final int imageAspectRatioAdjust=0x7f01005d;
    }
    public static final class integer {
        public static final int google_play_services_version=0x7f0a0001;
    }
    public static final class id {
        public static final int adjust_height=0x7f08000e;
        public static final int adjust_width=0x7f08000d;
        public static final int none=0x7f080009;
    }
    public static final class color {
        public static final int common_action_bar_splitter=0x7f070011;
        public static final int common_signin_btn_dark_text_default=0x7f070012;
        public static final int common_signin_btn_dark_text_disabled=0x7f070013;
        public static final int common_signin_btn_dark_text_focused=0x7f070014;
        public static final int common_signin_btn_dark_text_pressed=0x7f070015;
        public static final int common_signin_btn_default_background=0x7f070016;
        public static final int common_signin_btn_light_text_default=0x7f070017;
        public static final int common_signin_btn_light_text_disabled=0x7f070018;
        public static final int common_signin_btn_light_text_focused=0x7f070019;
        public static final int common_signin_btn_light_text_pressed=0x7f07001a;
        public static final int common_signin_btn_text_dark=0x7f07002a;
        public static final int common_signin_btn_text_light=0x7f07002b;
    }
}
