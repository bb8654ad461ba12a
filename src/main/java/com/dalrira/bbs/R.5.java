package com.dalrira.bbs;

/**
 * Resource ID constants for the drawable, dimen and color resource types.
 */
public final class R {

	public static final class color {

		public static final int coolyou_add_pop_window = 0x7f060061;

		public static final int coolyou_background_night = 0x7f060060;

		public static final int coolyou_bg_hight_light = 0x7f06000c;

		public static final int coolyou_block_blue = 0x7f06001f;
		public static final int coolyou_block_boardroom = 0x7f060019;
		public static final int coolyou_block_cha_text_color = 0x7f06005b;
		public static final int coolyou_block_cha_text_color2 = 0x7f06005c;
		public static final int coolyou_block_content_color = 0x7f060007;
		public static final int coolyou_block_zalrelor = 0x7f060011;
		public static final int coolyou_block_coolfuns_feedback = 0x7f060013;
		public static final int coolyou_block_coolpad_5950 = 0x7f06001b;
		public static final int coolyou_block_coolpad_8720 = 0x7f06001c;
		public static final int coolyou_block_coolpad_daguan4 = 0x7f06001d;
		public static final int coolyou_block_coolpad_engineers = 0x7f06001e;
		public static final int coolyou_block_dashen = 0x7f060015;
		public static final int coolyou_block_dashen_f1 = 0x7f060016;
		public static final int coolyou_block_default_black = 0x7f060006;
		public static final int coolyou_block_default_white = 0x7f060004;
		public static final int coolyou_block_deflaut = 0x7f060014;
		public static final int coolyou_block_form_firm = 0x7f060012;
		public static final int coolyou_block_freshman = 0x7f060010;
		public static final int coolyou_block_inside_test = 0x7f060017;
		public static final int coolyou_block_leading_4g = 0x7f060018;
		public static final int coolyou_block_name = 0x7f060038;
		public static final int coolyou_block_playphone = 0x7f06000f;
		public static final int coolyou_block_recycle_bin = 0x7f06001a;
		public static final int coolyou_block_synthesize = 0x7f06000e;
		public static final int coolyou_block_text_color = 0x7f060059;
		public static final int coolyou_block_text_color2 = 0x7f06005a;
		public static final int coolyou_block_textview_color = 0x7f060003;
		public static final int coolyou_block_watering = 0x7f06000d;
		public static final int coolyou_blockname_divider = 0x7f060063;

		public static final int coolyou_bottom_normal_bg_color = 0x7f060023;

		public static final int coolyou_bottom_pressed_bg_color = 0x7f060024;

		public static final int coolyou_bottom_text_normal = 0x7f06000a;
		public static final int coolyou_default = 0x7f060033;
		public static final int coolyou_default_new = 0x7f060035;

		public static final int coolyou_default_night = 0x7f060037;
		public static final int coolyou_default_text = 0x7f060036;
		public static final int coolyou_default_text_color = 0x7f060058;

		public static final int coolyou_deflaut_blackground_color = 0x7f060008;

		public static final int coolyou_grid_gray_color = 0x7f060002;

		public static final int coolyou_hight_light = 0x7f060009;

		public static final int coolyou_kupai_bk_color = 0x7f06002b;
		public static final int coolyou_kupai_bkgray_color = 0x7f06002f;
		public static final int coolyou_kupai_btn_color = 0x7f06002c;
		public static final int coolyou_kupai_btn_color_sel = 0x7f06002d;
		public static final int coolyou_kupai_divider_color = 0x7f06002e;
		public static final int coolyou_kupai_sel_color = 0x7f060029;
		public static final int coolyou_kupai_text_color = 0x7f06002a;
		public static final int coolyou_kupai_text_p_color = 0x7f060030;

		public static final int coolyou_letter_read = 0x7f06004c;
		public static final int coolyou_letter_unread = 0x7f06004b;
		public static final int coolyou_listitem_night = 0x7f060032;
		public static final int coolyou_listitem_normal = 0x7f060031;
		public static final int coolyou_listitem_press = 0x7f06004f;
		public static final int coolyou_notice_textview_color = 0x7f060028;
		public static final int coolyou_person_default = 0x7f060039;
		public static final int coolyou_person_mask = 0x7f060062;
		public static final int coolyou_post_bottom_attach_text = 0x7f060050;
		public static final int coolyou_post_btn_selector_normal = 0x7f060026;
		public static final int coolyou_post_btn_selector_pressed = 0x7f060027;
		public static final int coolyou_post_final_day = 0x7f06005d;
		public static final int coolyou_post_final_night = 0x7f06005e;
		public static final int coolyou_post_send_unselect = 0x7f06005f;
		public static final int coolyou_post_text_color = 0x7f060022;
		public static final int coolyou_post_text_content_color = 0x7f060021;
		public static final int coolyou_post_text_title_color = 0x7f060020;
		public static final int coolyou_reply_toast = 0x7f060034;
		public static final int coolyou_shareWindowBackground = 0x7f060001;
		public static final int coolyou_sort_selected_menu = 0x7f060025;

		public static final int coolyou_subtitle_text_color = 0x7f06000b;
		public static final int coolyou_tab_noselect = 0x7f060051;
		public static final int coolyou_tab_select = 0x7f060052;
		public static final int coolyou_tasktext_color = 0x7f060053;

		public static final int coolyou_titlebar_background = 0x7f06004e;
		public static final int coolyou_translucent = 0x7f060057;
		public static final int coolyou_transparent = 0x7f060000;
		public static final int coolyou_transparent_black = 0x7f06004d;
		public static final int coolyou_tuya_backgourd_color_blue = 0x7f06003b;
		public static final int coolyou_tuya_backgourd_color_gray = 0x7f060040;
		public static final int coolyou_tuya_backgourd_color_green = 0x7f06003a;
		public static final int coolyou_tuya_backgourd_color_orange = 0x7f06003d;
		public static final int coolyou_tuya_backgourd_color_pink = 0x7f06003e;
		public static final int coolyou_tuya_backgourd_color_purple = 0x7f06003c;
		public static final int coolyou_tuya_backgourd_color_white = 0x7f060041;
		public static final int coolyou_tuya_backgourd_color_yellow = 0x7f06003f;
		public static final int coolyou_tuya_brush_color_black = 0x7f060049;
		public static final int coolyou_tuya_brush_color_blue = 0x7f060044;
		public static final int coolyou_tuya_brush_color_green = 0x7f060043;
		public static final int coolyou_tuya_brush_color_indigo = 0x7f060047;
		public static final int coolyou_tuya_brush_color_orange = 0x7f06004a;
		public static final int coolyou_tuya_brush_color_peach = 0x7f060042;
		public static final int coolyou_tuya_brush_color_purple = 0x7f060045;
		public static final int coolyou_tuya_brush_color_red = 0x7f060046;
		public static final int coolyou_tuya_brush_color_yellow = 0x7f060048;
		public static final int dialog_button_default_text_color = 0x7f060054;
		public static final int dialog_button_disabled_text_color = 0x7f060055;
		public static final int dialog_button_pressed_text_color = 0x7f060056;
		public static final int dialog_button_text_color = 0x7f060066;
		public static final int qiku_block_item_pressed = 0x7f060005;
		public static final int qiku_local_item_pressed = 0x7f060065;
		public static final int qiku_locationitem_pressed = 0x7f060064;
	}

	public static final class dimen {

		public static final int activity_horizontal_margin = 0x7f07003f;

		public static final int activity_vertical_margin = 0x7f070040;

		public static final int alert_dialog_button_min_height = 0x7f07003b;

		public static final int coolyou_add_iamge_minithumb = 0x7f070008;

		public static final int coolyou_add_pop = 0x7f070032;

		public static final int coolyou_advert_imageview_size = 0x7f070010;

		public static final int coolyou_atfriend_left_first = 0x7f070017;
		public static final int coolyou_atfriend_left_other = 0x7f070018;

		public static final int coolyou_block_imageview_height = 0x7f07001e;
		public static final int coolyou_block_imageview_size = 0x7f07000e;
		public static final int coolyou_block_imageview_width = 0x7f07001f;

		public static final int coolyou_block_item_height = 0x7f070006;
		public static final int coolyou_block_list_height = 0x7f07000d;

		public static final int coolyou_block_list_margin = 0x7f07000a;
		public static final int coolyou_block_textview_largesize = 0x7f070001;
		public static final int coolyou_block_textview_littlesize = 0x7f070007;
		public static final int coolyou_block_textview_middlesize = 0x7f070002;
		public static final int coolyou_block_textview_size = 0x7f070003;
		public static final int coolyou_category_margin1 = 0x7f07000b;
		public static final int coolyou_category_margin2 = 0x7f07000c;

		public static final int coolyou_devider_height = 0x7f070039;

		public static final int coolyou_face_iamge_minithumb = 0x7f070009;
		public static final int coolyou_face_size = 0x7f070012;
		public static final int coolyou_face_size_s = 0x7f070013;
		public static final int coolyou_fengmian_imageview_size = 0x7f070029;
		public static final int coolyou_image_pop_left = 0x7f070031;
		public static final int coolyou_image_pop_pad = 0x7f070030;
		public static final int coolyou_kupai_93 = 0x7f07002a;

		public static final int coolyou_kupai_item_height = 0x7f07002b;
		public static final int coolyou_kupai_item_width = 0x7f07002c;
		public static final int coolyou_kupai_edittext_height = 0x7f07002e;
		public static final int coolyou_kupai_fengmian_text_height = 0x7f070023;
		public static final int coolyou_kupai_image_top_padding = 0x7f07002f;
		public static final int coolyou_kupai_imageview_height = 0x7f070021;
		public static final int coolyou_kupai_item_b = 0x7f07002d;
		public static final int coolyou_kupai_layout_height = 0x7f070020;
		public static final int coolyou_kupai_layout_max = 0x7f070025;
		public static final int coolyou_kupai_layout_min = 0x7f070024;
		public static final int coolyou_kupai_post_sort_height = 0x7f07001b;
		public static final int coolyou_kupai_post_sort_textsize = 0x7f070019;
		public static final int coolyou_kupai_post_sort_width = 0x7f07001a;
		public static final int coolyou_kupai_text_height = 0x7f070022;
		public static final int coolyou_listitem_height = 0x7f070038;
		public static final int coolyou_login_dialog = 0x7f07003a;
		public static final int coolyou_post_edittext_height = 0x7f070005;
		public static final int coolyou_post_imageview_size = 0x7f07000f;
		public static final int coolyou_post_textview_title = 0x7f070004;
		public static final int coolyou_press_layout_size = 0x7f070036;

		public static final int coolyou_recomm_padding = 0x7f070011;

		public static final int coolyou_reply_textview_height = 0x7f070000;
		public static final int coolyou_special_bottom_size = 0x7f070027;
		public static final int coolyou_special_imageview_size = 0x7f070026;
		public static final int coolyou_special_layout_size = 0x7f070028;
		public static final int coolyou_subblock_popwindow_pos_x = 0x7f07001c;
		public static final int coolyou_subblock_popwindow_pos_y = 0x7f07001d;
		public static final int coolyou_subblock_sort_height = 0x7f070016;
		public static final int coolyou_subblock_sort_textsize = 0x7f070014;
		public static final int coolyou_subblock_sort_width = 0x7f070015;
		public static final int coolyou_titlebar_cursor_bottom_distance = 0x7f070034;
		public static final int coolyou_titlebar_cursor_height = 0x7f070035;

		public static final int coolyou_titlebar_height = 0x7f070037;
		public static final int coolyou_titlebar_height_default = 0x7f070033;
		public static final int menuChildSize = 0x7f07003e;
		public static final int menuFromDegrees = 0x7f07003c;
		public static final int menuToDegrees = 0x7f07003d;
		public static final int notification_icon_height = 0x7f070042;

		public static final int notification_icon_width = 0x7f070041;
	}

	public static final class drawable {

		public static final int home_button_down2 = 0x7f020111;
		public static final int home_button_up = 0x7f020112;
		public static final int home_button_up2 = 0x7f020113;
		public static final int jkxz = 0x7f020114;
		public static final int kupai_no_image = 0x7f020115;
		public static final int local_button_down = 0x7f020116;
		public static final int local_button_down2 = 0x7f020117;
		public static final int local_button_up = 0x7f020118;
		public static final int local_button_up2 = 0x7f020119;
		public static final int local_rank = 0x7f02011a;
		public static final int local_user_admin = 0x7f02011b;
		public static final int local_user_admin1 = 0x7f02011c;
		public static final int login_dialog_bg = 0x7f02011d;
		public static final int login_dialog_new = 0x7f02011e;
		public static final int login_dialog_system = 0x7f02011f;
		public static final int me_button_down = 0x7f020120;
		public static final int me_button_down2 = 0x7f020121;
		public static final int me_button_up = 0x7f020122;
		public static final int me_button_up2 = 0x7f020123;
		public static final int medal_8676_a01 = 0x7f020124;
		public static final int medal_8681_a01 = 0x7f020125;
		public static final int medal_f4 = 0x7f020126;
		public static final int medal_jike = 0x7f020127;
		public static final int medal_qiku_8692_a00 = 0x7f020128;
		public static final int medal_qiku_8692_a01 = 0x7f020129;
		public static final int note = 0x7f02012a;
		public static final int person_administrator = 0x7f02012b;
		public static final int person_background = 0x7f02012c;
		public static final int person_background_1 = 0x7f02012d;
		public static final int person_background_2 = 0x7f02012e;
		public static final int person_background_3 = 0x7f02012f;
		public static final int person_background_4 = 0x7f020130;
		public static final int person_background_5 = 0x7f020131;
		public static final int person_background_6 = 0x7f020132;
		public static final int person_background_7 = 0x7f020133;
		public static final int person_background_8 = 0x7f020134;
		public static final int person_background_9 = 0x7f020135;
		public static final int person_consultant = 0x7f020136;
		public static final int person_developer = 0x7f020137;
		public static final int person_evaluating = 0x7f020138;
		public static final int person_forummoderator = 0x7f020139;
		public static final int person_marines = 0x7f02013a;
		public static final int person_official = 0x7f02013b;
		public static final int person_resource = 0x7f02013c;
		public static final int person_shoot = 0x7f02013d;
		public static final int progressbar_color = 0x7f02013e;
		public static final int qiku_alert_dialog_button_selector = 0x7f02013f;
		public static final int qiku_alert_dialog_button_selector_black = 0x7f020140;
		public static final int qiku_all_activities = 0x7f020141;
		public static final int qiku_block_item = 0x7f020142;
		public static final int qiku_blockitem_bg = 0x7f020143;
		public static final int qiku_blockitem_bg2 = 0x7f020144;
		public static final int qiku_blockitem_edit_bg = 0x7f020145;
		public static final int qiku_blockitem_edit_bg2 = 0x7f020146;
		public static final int qiku_buglist_default = 0x7f020147;
		public static final int qiku_buglist_selector = 0x7f020148;
		public static final int qiku_dialog_bg = 0x7f020149;
		public static final int qiku_dialog_bg2 = 0x7f02014a;
		public static final int qiku_guanzhu_img = 0x7f02014b;
		public static final int qiku_icon_level = 0x7f02014c;
		public static final int qiku_icon_medal = 0x7f02014d;
		public static final int qiku_letter_img = 0x7f02014e;
		public static final int qiku_level_corners_bg = 0x7f02014f;
		public static final int qiku_level_corners_bg2 = 0x7f020150;
		public static final int qiku_local_activities = 0x7f020151;
		public static final int qiku_local_apply_add = 0x7f020152;
		public static final int qiku_local_apply_photo = 0x7f020153;
		public static final int qiku_local_button_corners = 0x7f020154;
		public static final int qiku_local_button_corners1 = 0x7f020155;
		public static final int qiku_local_button_left = 0x7f020156;
		public static final int qiku_local_button_left1 = 0x7f020157;
		public static final int qiku_local_button_right = 0x7f020158;
		public static final int qiku_local_button_right1 = 0x7f020159;
		public static final int qiku_local_from = 0x7f02015a;
		public static final int qiku_local_image = 0x7f02015b;
		public static final int qiku_local_rank = 0x7f02015c;
		public static final int qiku_localactivity_default = 0x7f02015d;
		public static final int qiku_location_bg = 0x7f02015e;
		public static final int qiku_location_bg2 = 0x7f02015f;
		public static final int qiku_location_icon = 0x7f020160;
		public static final int qiku_location_join = 0x7f020161;
		public static final int qiku_location_more = 0x7f020162;
		public static final int qiku_location_search = 0x7f020163;
		public static final int qiku_locationitem_bg = 0x7f020164;
		public static final int qiku_model_day = 0x7f020165;
		public static final int qiku_model_night = 0x7f020166;
		public static final int qiku_mymentions = 0x7f020167;
		public static final int qiku_mynews = 0x7f020168;
		public static final int qiku_myreply = 0x7f020169;
		public static final int qiku_no_image = 0x7f02016a;
		public static final int qiku_noexellent_press = 0x7f02016b;
		public static final int qiku_person_vip = 0x7f02016c;
		public static final int qiku_post_status1 = 0x7f02016d;
		public static final int qiku_post_status10 = 0x7f02016e;
		public static final int qiku_post_status11 = 0x7f02016f;
		public static final int qiku_post_status2 = 0x7f020170;
		public static final int qiku_post_status3 = 0x7f020171;
		public static final int qiku_post_status4 = 0x7f020172;
		public static final int qiku_post_status5 = 0x7f020173;
		public static final int qiku_post_status6 = 0x7f020174;
		public static final int qiku_post_status7 = 0x7f020175;
		public static final int qiku_post_status8 = 0x7f020176;
		public static final int qiku_post_status9 = 0x7f020177;
		public static final int qiku_postexellent_press = 0x7f020178;
		public static final int qiku_progressbar_circle = 0x7f020179;
		public static final int qiku_progressbar_loading = 0x7f02017a;
		public static final int qiku_recommend = 0x7f02017b;
		public static final int qiku_report = 0x7f02017c;
		public static final int qiku_rotate_progress = 0x7f02017d;
		public static final int qiku_search_hot_btn_bg = 0x7f02017e;
		public static final int qiku_search_icon = 0x7f02017f;
		public static final int qiku_service_app = 0x7f020180;
		public static final int qiku_service_shop = 0x7f020181;
		public static final int qiku_service_tmall = 0x7f020182;
		public static final int qiku_service_website = 0x7f020183;
		public static final int qiku_share_btn = 0x7f020184;
		public static final int qiku_sign_success = 0x7f020185;
		public static final int qiku_systemnews = 0x7f020186;
		public static final int qiku_title_down = 0x7f020187;
		public static final int qiku_toast_bg = 0x7f020188;
		public static final int recommend_icon_bg = 0x7f020189;
		public static final int recommend_list_item_bg = 0x7f02018a;
		public static final int recommend_list_item_select_bg = 0x7f02018b;
		public static final int recommend_loading = 0x7f02018c;
		public static final int recommend_star_half = 0x7f02018d;
		public static final int recommend_star_normal = 0x7f02018e;
		public static final int recommend_star_select = 0x7f02018f;
		public static final int red = 0x7f020190;
		public static final int rongyubanzhu = 0x7f020191;
		public static final int rynct = 0x7f020192;
		public static final int send_post_button_night2 = 0x7f020193;
		public static final int send_post_button_normal = 0x7f020194;
		public static final int sendletter = 0x7f020195;
		public static final int sendpost = 0x7f020196;
		public static final int sendpost_select_tx_bg = 0x7f020197;
		public static final int sendpost_unselect_tx_bg = 0x7f020198;
		public static final int shejidaren = 0x7f020199;
		public static final int sheyingdaren = 0x7f02019a;
		public static final int sign_rank_first = 0x7f02019b;
		public static final int sign_rank_other = 0x7f02019c;
		public static final int signin = 0x7f02019d;
		public static final int sprygw = 0x7f02019e;
		public static final int tiyandaren = 0x7f02019f;
		public static final int umeng_common_gradient_orange = 0x7f0201a0;
		public static final int umeng_common_gradient_red = 0x7f0201a1;
		public static final int umeng_update_btn_check_off_focused_holo_light = 0x7f0201a2;
		public static final int umeng_update_btn_check_off_holo_light = 0x7f0201a3;
		public static final int umeng_update_btn_check_off_pressed_holo_light = 0x7f0201a4;
		public static final int umeng_update_btn_check_on_focused_holo_light = 0x7f0201a5;
		public static final int umeng_update_btn_check_on_holo_light = 0x7f0201a6;
		public static final int umeng_update_btn_check_on_pressed_holo_light = 0x7f0201a7;
		public static final int umeng_update_button_cancel_bg_focused = 0x7f0201a8;
		public static final int umeng_update_button_cancel_bg_normal = 0x7f0201a9;
		public static final int umeng_update_button_cancel_bg_selector = 0x7f0201aa;
		public static final int umeng_update_button_cancel_bg_tap = 0x7f0201ab;
		public static final int umeng_update_button_check_selector = 0x7f0201ac;
		public static final int umeng_update_button_close_bg_selector = 0x7f0201ad;
		public static final int umeng_update_button_ok_bg_focused = 0x7f0201ae;
		public static final int umeng_update_button_ok_bg_normal = 0x7f0201af;
		public static final int umeng_update_button_ok_bg_selector = 0x7f0201b0;
		public static final int umeng_update_button_ok_bg_tap = 0x7f0201b1;
		public static final int umeng_update_close_bg_normal = 0x7f0201b2;
		public static final int umeng_update_close_bg_tap = 0x7f0201b3;
		public static final int umeng_update_dialog_bg = 0x7f0201b4;
		public static final int umeng_update_wifi_disable = 0x7f0201b5;
		public static final int userinfo_button_selector = 0x7f0201b6;
		public static final int vipgb = 0x7f0201b7;
		public static final int wanjidaren = 0x7f0201b8;
		public static final int welcome_icon_selectd = 0x7f0201b9;
		public static final int yijianlingxiu = 0x7f0201ba;

		public static final int ziyuandaren = 0x7f0201bb;
	}
}
