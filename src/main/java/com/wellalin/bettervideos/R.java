package com.wellalin.bettervideos;

public final class R {
    public static final class anim {
        public static final int fade_out=0x7f040000;
        public static final int left_slide_in=0x7f040001;
        public static final int left_slide_out=0x7f040002;
        public static final int right_slide_in=0x7f040003;
        public static final int right_slide_out=0x7f040004;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int application_background_color=0x7f060000;
        public static final int base_text_color=0x7f060001;
        public static final int gray_text_color=0x7f060002;
        public static final int light_gray_text_color=0x7f060003;
        public static final int gray_highlighted_text_color=0x7f060004;
        public static final int disabled_text_color=0x7f060005;
        public static final int base_button_text_color=0x7f060006;
        public static final int base_button_selected_text_color=0x7f060007;
        public static final int header_background_color=0x7f060008;
        public static final int selected_red_color=0x7f060009;
        public static final int white_color=0x7f06000a;
        public static final int red_bar_color=0x7f06000b;
        public static final int gray_background_color=0x7f06000c;
        public static final int edittext_gray_color=0x7f06000d;
        public static final int dark_gray_line_color=0x7f06000e;
        public static final int limited_version_text_color=0x7f06000f;
        public static final int base_button_text_selector=0x7f060010;
        public static final int base_text_selector=0x7f060011;
        public static final int change_model_text_selector=0x7f060012;
        public static final int model_list_text_selector=0x7f060013;
    }
    public static final class drawable {
        public static final int activation_ok_button_background=0x7f020000;
        public static final int application_background=0x7f020001;
        public static final int application_background_2x=0x7f020002;
        public static final int application_background_tile=0x7f020003;
        public static final int application_background_tile_img=0x7f020004;
        public static final int backarrow_selector=0x7f020005;
        public static final int background_bottom_red_bars=0x7f020006;
        public static final int background_left_red_bars=0x7f020007;
        public static final int background_left_red_bars_disabled=0x7f020008;
        public static final int background_splashscreen=0x7f020009;
        public static final int background_top_bottom_red_bars=0x7f02000a;
        public static final int button_arrow_small=0x7f02000b;
        public static final int button_backarrow=0x7f02000c;
        public static final int button_backarrow_selected=0x7f02000d;
        public static final int button_change=0x7f02000e;
        public static final int button_change_selected=0x7f02000f;
        public static final int button_info=0x7f020010;
        public static final int button_info_selected=0x7f020011;
        public static final int button_redarrow=0x7f020012;
        public static final int button_redarrow_disabled=0x7f020013;
        public static final int button_redarrow_selected=0x7f020014;
        public static final int change_model_selector=0x7f020015;
        public static final int checkbox=0x7f020016;
        public static final int checkbox_selected=0x7f020017;
        public static final int checkbox_selector=0x7f020018;
        public static final int download_button_backgroud=0x7f020019;
        public static final int download_button_background_selected=0x7f02001a;
        public static final int download_button_background_selector=0x7f02001b;
        public static final int gray_background=0x7f02001c;
        public static final int gray_bars_button_background=0x7f02001d;
        public static final int header_image_landscape=0x7f02001e;
        public static final int header_image_phone=0x7f02001f;
        public static final int header_image_portrait=0x7f020020;
        public static final int ic_action_search=0x7f020021;
        public static final int ic_launcher=0x7f020022;
        public static final int info_selector=0x7f020023;
        public static final int read_manual_button_background=0x7f020024;
        public static final int read_manual_button_background_selected=0x7f020025;
        public static final int read_manual_button_background_selector=0x7f020026;
        public static final int red_arrow_selector=0x7f020027;
        public static final int white_arrow_selector=0x7f020028;
    }
    public static final class id {
        public static final int about_back_button=0x7f0a0001;
        public static final int about_backbutton_wrapper=0x7f0a0000;
        public static final int about_second_title_text=0x7f0a0003;
        public static final int about_text_content=0x7f0a0004;
        public static final int about_title_text=0x7f0a0002;
        public static final int activation_back_button=0x7f0a0006;
        public static final int activation_backbutton_wrapper=0x7f0a0005;
        public static final int activation_content_layout=0x7f0a0008;
        public static final int activation_content_text=0x7f0a0009;
        public static final int activation_form_layout=0x7f0a000a;
        public static final int activation_hint_text=0x7f0a000b;
        public static final int activation_input_edit_text=0x7f0a000c;
        public static final int activation_ok_button=0x7f0a000d;
        public static final int activation_title_text=0x7f0a0007;
        public static final int change_model_back_button=0x7f0a000f;
        public static final int change_model_backbutton_wrapper=0x7f0a000e;
        public static final int change_model_choose_hint_text=0x7f0a0011;
        public static final int change_model_model_list=0x7f0a0012;
        public static final int change_model_title_text=0x7f0a0010;
        public static final int main_menu_about_button=0x7f0a0027;
        public static final int main_menu_activate_button=0x7f0a001d;
        public static final int main_menu_activate_content_text=0x7f0a001e;
        public static final int main_menu_activate_layout=0x7f0a001c;
        public static final int main_menu_change_model_button=0x7f0a0026;
        public static final int main_menu_downloading_book=0x7f0a0019;
        public static final int main_menu_downloading_book_layout=0x7f0a0018;
        public static final int main_menu_downloading_manual=0x7f0a0023;
        public static final int main_menu_downloading_manual_layout=0x7f0a0022;
        public static final int main_menu_image_wrapper=0x7f0a002a;
        public static final int main_menu_limited_version_text=0x7f0a001a;
        public static final int main_menu_main_layout=0x7f0a0013;
        public static final int main_menu_manual_layout=0x7f0a001f;
        public static final int main_menu_manual_text_content=0x7f0a0021;
        public static final int main_menu_picture_content_text=0x7f0a0016;
        public static final int main_menu_picture_header_text=0x7f0a0015;
        public static final int main_menu_picture_text_layout=0x7f0a0014;
        public static final int main_menu_read_book_button=0x7f0a0017;
        public static final int main_menu_read_book_content_text=0x7f0a001b;
        public static final int main_menu_read_manual_button=0x7f0a0020;
        public static final int main_menu_selected_model_static_text=0x7f0a0024;
        public static final int main_menu_selected_model_text=0x7f0a0025;
        public static final int main_menu_splash_screen=0x7f0a0028;
        public static final int main_menu_splash_screen_text=0x7f0a0029;
        public static final int mainmenu_about_button_container=0x7f0a002b;
        public static final int model_list_download_button=0x7f0a0033;
        public static final int model_list_downloading_indicator=0x7f0a0035;
        public static final int model_list_downloading_indicator_text=0x7f0a0036;
        public static final int model_list_item_textview=0x7f0a0032;
        public static final int model_list_read_manual_button=0x7f0a0034;
        public static final int options_clear_cache=0x7f0a0039;
        public static final int options_deactivate=0x7f0a0038;
        public static final int options_toggle_texts=0x7f0a003a;
        public static final int pdfreader_back_button=0x7f0a002f;
        public static final int pdfreader_document_view=0x7f0a002c;
        public static final int pdfreader_pdf_title_text=0x7f0a0030;
        public static final int pdfreader_search_button=0x7f0a0031;
        public static final int pdfreader_thumbnails=0x7f0a002d;
        public static final int pdfreader_topbar=0x7f0a002e;
        public static final int progressBar1=0x7f0a0037;
    }
    public static final class layout {
        public static final int activity_about_application=0x7f030000;
        public static final int activity_activation=0x7f030001;
        public static final int activity_change_model=0x7f030002;
        public static final int activity_main_menu=0x7f030003;
        public static final int activity_pdfreader=0x7f030004;
        public static final int model_list_item=0x7f030005;
        public static final int progress_hud=0x7f030006;
    }
    public static final class menu {
        public static final int activity_main_menu=0x7f090000;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
        public static final int title_activity_main_menu=0x7f070001;
        public static final int title_activity_pdfreader=0x7f070002;
        public static final int title_activity_about_application=0x7f070003;
        public static final int title_activity_activation=0x7f070004;
        public static final int title_change_model=0x7f070005;
        public static final int text_label_picture_header_text=0x7f070006;
        public static final int text_label_picture_content_text=0x7f070007;
        public static final int button_label_read_book=0x7f070008;
        public static final int button_label_download_book=0x7f070009;
        public static final int text_label_downloading_book=0x7f07000a;
        public static final int text_label_limited_version=0x7f07000b;
        public static final int text_label_read_book_limited_content=0x7f07000c;
        public static final int button_label_activate=0x7f07000d;
        public static final int text_label_activate_content=0x7f07000e;
        public static final int text_label_read_book_full_content=0x7f07000f;
        public static final int button_label_camcorder_manual=0x7f070010;
        public static final int button_label_download_manual=0x7f070011;
        public static final int text_label_manual_text_content=0x7f070012;
        public static final int text_label_downloading_manual=0x7f070013;
        public static final int text_label_selected_model=0x7f070014;
        public static final int button_label_change_model=0x7f070015;
        public static final int text_label_no_model_selected_info_text=0x7f070016;
        public static final int button_label_about=0x7f070017;
        public static final int text_label_activation_title_text=0x7f070018;
        public static final int text_label_activation_content=0x7f070019;
        public static final int text_label_activation_hint_text=0x7f07001a;
        public static final int activation_input_prefix=0x7f07001c;
        public static final int button_label_activation_ok_button=0x7f07001b;
        public static final int text_label_activation_dialog_header=0x7f07001d;
        public static final int text_label_activation_complete_content=0x7f07001e;
        public static final int button_activation_complete=0x7f07001f;
        public static final int text_label_activation_failed=0x7f070020;
        public static final int text_label_about_title_text=0x7f070021;
        public static final int text_label_about_second_title_text=0x7f070022;
        public static final int text_label_about_content=0x7f070023;
        public static final int text_label_change_model_title_text=0x7f070024;
        public static final int text_label_choose_model_hint_text=0x7f070025;
        public static final int button_label_back=0x7f070028;
        public static final int text_label_downloading=0x7f070026;
        public static final int text_label_book_title=0x7f070027;
        public static final int button_label_read=0x7f07002a;
        public static final int button_label_download=0x7f070029;
        public static final int text_label_splash_screen=0x7f07002b;
        public static final int text_label_firstrun_message_header=0x7f07002c;
        public static final int text_label_firstrun_message_content=0x7f07002d;
        public static final int text_label_firstrun_message_content_no_network=0x7f07002e;
        public static final int button_label_firstrun_ok=0x7f07002f;
        public static final int text_label_initialization_error_message_header=0x7f070030;
        public static final int text_label_initialization_error_message_content=0x7f070031;
        public static final int button_label_initialization_error_message_ok=0x7f070032;
        public static final int text_label_book_download_error_message_header=0x7f070033;
        public static final int text_label_book_download_error_message_content=0x7f070034;
        public static final int button_label_book_download_error_message_ok=0x7f070035;
        public static final int text_label_manual_download_error_message_header=0x7f070036;
        public static final int text_label_manual_download_error_message_content=0x7f070037;
        public static final int button_label_manual_download_error_message_ok=0x7f070038;
        public static final int options_deactivate=0x7f070039;
        public static final int options_clear_cache=0x7f07003a;
        public static final int options_reload_book=0x7f07003b;
        public static final int options_toggle_texts=0x7f07003c;
    }
    public static final class style {
        public static final int AppTheme=0x7f080000;
        public static final int BaseTextView=0x7f080001;
        public static final int BaseButton=0x7f080002;
        public static final int MainMenuLayout=0x7f080003;
        public static final int TitleText=0x7f080004;
        public static final int ModelItemButton=0x7f080005;
        public static final int ProgressBar=0x7f080006;
        public static final int ProgressBarDialog=0x7f080007;
        public static final int DarkGrayHorizontalLine=0x7f080008;
        public static final int MainMenuPictureText=0x7f080009;
    }
    public static final class xml {
        public static final int searchable=0x7f050000;
    }
}
