package com.alibaba.verificationsdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
        public static final int ali_vsdk_loading_type = 0x7f040028;
    }
    public static final class drawable {
        public static final int ali_vsdk_back = 0x7f08005b;
        public static final int ali_vsdk_background = 0x7f08005c;
        public static final int ali_vsdk_ball = 0x7f08005d;
        public static final int ali_vsdk_ball_pressed = 0x7f08005e;
        public static final int ali_vsdk_button = 0x7f08005f;
        public static final int ali_vsdk_button_icon_dengdai = 0x7f080060;
        public static final int ali_vsdk_frame = 0x7f080061;
        public static final int ali_vsdk_frame1 = 0x7f080062;
        public static final int ali_vsdk_ic_back = 0x7f080063;
        public static final int ali_vsdk_ic_back_selected = 0x7f080064;
        public static final int ali_vsdk_lock_default = 0x7f080065;
        public static final int ali_vsdk_lock_success = 0x7f080066;
        public static final int ali_vsdk_logo = 0x7f080067;
        public static final int ali_vsdk_rect_blue = 0x7f080068;
        public static final int ali_vsdk_rect_gray = 0x7f080069;
        public static final int ali_vsdk_shadu_icon_dengdai = 0x7f08006a;
        public static final int ali_vsdk_shadu_icon_dengdai_center = 0x7f08006b;
    }
    public static final class id {
        public static final int btn_call = 0x7f090092;
        public static final int btn_submit = 0x7f090096;
        public static final int cancel = 0x7f09009d;
        public static final int check_login_loading = 0x7f0900f1;
        public static final int code = 0x7f090105;
        public static final int code_et = 0x7f09011f;
        public static final int code_layout = 0x7f090120;
        public static final int content = 0x7f090133;
        public static final int left_top_image = 0x7f090278;
        public static final int left_top_layout = 0x7f090279;
        public static final int left_top_text = 0x7f09027a;
        public static final int logo = 0x7f0902a6;
        public static final int message = 0x7f0902b8;
        public static final int number = 0x7f0902e9;
        public static final int number_et = 0x7f0902ea;
        public static final int number_layout = 0x7f0902eb;
        public static final int ok = 0x7f0902ee;
        public static final int root = 0x7f09037d;
        public static final int submit = 0x7f090415;
        public static final int submit_loading = 0x7f090417;
        public static final int submit_tx = 0x7f090418;
        public static final int subtitle = 0x7f090419;
        public static final int tips = 0x7f09042b;
        public static final int tips_sub = 0x7f09042c;
        public static final int title = 0x7f09042d;
        public static final int title_layout = 0x7f090430;
        public static final int title_text = 0x7f090432;
        public static final int verify_send_code = 0x7f0904ba;
    }
    public static final class layout {
        public static final int ali_vsdk_activity_verify = 0x7f0c0057;
        public static final int ali_vsdk_activity_verify_call = 0x7f0c0058;
        public static final int ali_vsdk_activity_verify_nocaptcha = 0x7f0c0059;
        public static final int ali_vsdk_activity_verify_sms = 0x7f0c005a;
        public static final int ali_vsdk_call_tips = 0x7f0c005b;
    }
    public static final class raw {
        public static final int keep = 0x7f0f0000;
    }
    public static final class string {
        public static final int ali_vsdk_network_error = 0x7f100028;
        public static final int ali_vsdk_refresh = 0x7f100029;
        public static final int ali_vsdk_tips = 0x7f10002a;
        public static final int ali_vsdk_tips_finish = 0x7f10002b;
        public static final int ali_vsdk_tips_sub = 0x7f10002c;
        public static final int ali_vsdk_titlebar_back = 0x7f10002d;
        public static final int ali_vsdk_titlebar_name = 0x7f10002e;
        public static final int ali_vsdk_verify_call_calling = 0x7f10002f;
        public static final int ali_vsdk_verify_call_dialog_cancel = 0x7f100030;
        public static final int ali_vsdk_verify_call_dialog_ok = 0x7f100031;
        public static final int ali_vsdk_verify_call_goto_tips = 0x7f100032;
        public static final int ali_vsdk_verify_call_recall = 0x7f100033;
        public static final int ali_vsdk_verify_call_title = 0x7f100034;
        public static final int ali_vsdk_verify_code = 0x7f100035;
        public static final int ali_vsdk_verify_error = 0x7f100036;
        public static final int ali_vsdk_verify_error_call = 0x7f100037;
        public static final int ali_vsdk_verify_in_progress = 0x7f100038;
        public static final int ali_vsdk_verify_no_code = 0x7f100039;
        public static final int ali_vsdk_verify_number = 0x7f10003a;
        public static final int ali_vsdk_verify_sms_send_code = 0x7f10003b;
        public static final int ali_vsdk_verify_sms_subtitle = 0x7f10003c;
        public static final int ali_vsdk_verify_sms_timeout = 0x7f10003d;
        public static final int ali_vsdk_verify_sms_title = 0x7f10003e;
        public static final int ali_vsdk_verify_sms_use_call = 0x7f10003f;
        public static final int ali_vsdk_verify_submit = 0x7f100040;
    }
    public static final class styleable {
        public static final int[] ALiLoaddingView = { 0x7f040028 };
        public static final int ALiLoaddingView_ali_vsdk_loading_type = 0;
    }
}
