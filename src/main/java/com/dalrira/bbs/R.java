package com.dalrira.bbs;

public final class R {

	public static final class styleable {
		public static final int ArcLayout_childSize = 2;
		public static final int ArcLayout_fromDegrees = 0;
		public static final int ArcLayout_toDegrees = 1;
		public static final int ArcMenu_childSize = 2;
		public static final int ArcMenu_fromDegrees = 0;
		public static final int ArcMenu_toDegrees = 1;
		public static final int CustomTheme_gifViewStyle = 0;
		public static final int coolyou_AbsListView_coolyou_listSelector = 0;
		public static final int coolyou_AbsListView_coolyou_drawSelectorOnTop = 1;
		public static final int coolyou_AbsListView_coolyou_stackFromBottom = 2;
		public static final int coolyou_AbsListView_coolyou_scrollingCache = 3;
		public static final int coolyou_AbsListView_coolyou_textFilterEnabled = 4;
		public static final int coolyou_AbsListView_coolyou_transcriptMode = 5;
		public static final int coolyou_AbsListView_coolyou_cacheColorHint = 6;
		public static final int coolyou_AbsListView_coolyou_fastScrollEnabled = 7;
		public static final int coolyou_AbsListView_coolyou_smoothScrollbar = 8;
		public static final int coolyou_AbsListView_coolyou_choiceMode = 9;
		public static final int coolyou_AbsListView_coolyou_fastScrollAlwaysVisible = 10;
		public static final int coolyou_ListView_coolyou_dividerHeight = 0;
		public static final int coolyou_ListView_coolyou_headerDividersEnabled = 1;
		public static final int coolyou_ListView_coolyou_footerDividersEnabled = 2;
		public static final int coolyou_ListView_coolyou_overScrollHeader = 3;
		public static final int coolyou_ListView_coolyou_overScrollFooter = 4;
		public static final int coolyou_PinterestLikeAdapterView_coolyou_plaColumnNumber = 0;
		public static final int coolyou_PinterestLikeAdapterView_coolyou_plaLandscapeColumnNumber = 1;
		public static final int coolyou_PinterestLikeAdapterView_coolyou_plaColumnPaddingLeft = 2;
		public static final int coolyou_PinterestLikeAdapterView_coolyou_plaColumnPaddingRight = 3;
		public static final int coolyou_RoundAngleImageView_coolyou_roundWidth = 0;
		public static final int coolyou_RoundAngleImageView_coolyou_roundHeight = 1;
		public static final int coolyou_RoundAngleImageView_coolyou_isRound = 2;
		public static final int coolyou_RoundAngleImageView_coolyou_isDownRound = 3;
		public static final int coolyou_RoundProgressBar_roundColor = 0;
		public static final int coolyou_RoundProgressBar_roundProgressColor = 1;
		public static final int coolyou_RoundProgressBar_roundWidth = 2;
		public static final int coolyou_RoundProgressBar_textColor = 3;
		public static final int coolyou_RoundProgressBar_textSize = 4;
		public static final int coolyou_RoundProgressBar_max = 5;
		public static final int coolyou_RoundProgressBar_textIsDisplayable = 6;
		public static final int coolyou_RoundProgressBar_style = 7;
		public static final int coolyou_View_coolyou_id = 0;
		public static final int coolyou_View_coolyou_tag = 1;
		public static final int coolyou_View_coolyou_scrollX = 2;
		public static final int coolyou_View_coolyou_scrollY = 3;
		public static final int coolyou_View_coolyou_padding = 4;
		public static final int coolyou_View_coolyou_paddingLeft = 5;
		public static final int coolyou_View_coolyou_paddingTop = 6;
		public static final int coolyou_View_coolyou_paddingRight = 7;
		public static final int coolyou_View_coolyou_paddingBottom = 8;
		public static final int coolyou_View_coolyou_paddingStart = 9;
		public static final int coolyou_View_coolyou_paddingEnd = 10;
		public static final int coolyou_View_coolyou_focusable = 11;
		public static final int coolyou_View_coolyou_focusableInTouchMode = 12;
		public static final int coolyou_View_coolyou_visibility = 13;
		public static final int coolyou_View_coolyou_fitsSystemWindows = 14;
		public static final int coolyou_View_coolyou_scrollbars = 15;
		public static final int coolyou_View_coolyou_scrollbarStyle = 16;
		public static final int coolyou_View_coolyou_isScrollContainer = 17;
		public static final int coolyou_View_coolyou_fadeScrollbars = 18;
		public static final int coolyou_View_coolyou_scrollbarFadeDuration = 19;
		public static final int coolyou_View_coolyou_scrollbarDefaultDelayBeforeFade = 20;
		public static final int coolyou_View_coolyou_scrollbarSize = 21;
		public static final int coolyou_View_coolyou_scrollbarThumbHorizontal = 22;
		public static final int coolyou_View_coolyou_scrollbarThumbVertical = 23;
		public static final int coolyou_View_coolyou_scrollbarTrackHorizontal = 24;
		public static final int coolyou_View_coolyou_scrollbarTrackVertical = 25;
		public static final int coolyou_View_coolyou_scrollbarAlwaysDrawHorizontalTrack = 26;
		public static final int coolyou_View_coolyou_scrollbarAlwaysDrawVerticalTrack = 27;
		public static final int coolyou_View_coolyou_fadingEdge = 28;
		public static final int coolyou_View_coolyou_requiresFadingEdge = 29;
		public static final int coolyou_View_coolyou_fadingEdgeLength = 30;
		public static final int coolyou_View_coolyou_nextFocusLeft = 31;
		public static final int coolyou_View_coolyou_nextFocusRight = 32;
		public static final int coolyou_View_coolyou_nextFocusUp = 33;
		public static final int coolyou_View_coolyou_nextFocusDown = 34;
		public static final int coolyou_View_coolyou_nextFocusForward = 35;
		public static final int coolyou_View_coolyou_clickable = 36;
		public static final int coolyou_View_coolyou_longClickable = 37;
		public static final int coolyou_View_coolyou_saveEnabled = 38;
		public static final int coolyou_View_coolyou_filterTouchesWhenObscured = 39;
		public static final int coolyou_View_coolyou_drawingCacheQuality = 40;
		public static final int coolyou_View_coolyou_keepScreenOn = 41;
		public static final int coolyou_View_coolyou_duplicateParentState = 42;
		public static final int coolyou_View_coolyou_minHeight = 43;
		public static final int coolyou_View_coolyou_minWidth = 44;
		public static final int coolyou_View_coolyou_soundEffectsEnabled = 45;
		public static final int coolyou_View_coolyou_hapticFeedbackEnabled = 46;
		public static final int coolyou_View_coolyou_contentDescription = 47;
		public static final int coolyou_View_coolyou_onClick = 48;
		public static final int coolyou_View_coolyou_overScrollMode = 49;
		public static final int coolyou_View_coolyou_alpha = 50;
		public static final int coolyou_View_coolyou_translationX = 51;
		public static final int coolyou_View_coolyou_translationY = 52;
		public static final int coolyou_View_coolyou_transformPivotX = 53;
		public static final int coolyou_View_coolyou_transformPivotY = 54;
		public static final int coolyou_View_coolyou_rotation = 55;
		public static final int coolyou_View_coolyou_rotationX = 56;
		public static final int coolyou_View_coolyou_rotationY = 57;
		public static final int coolyou_View_coolyou_scaleX = 58;
		public static final int coolyou_View_coolyou_scaleY = 59;
		public static final int coolyou_View_coolyou_verticalScrollbarPosition = 60;
		public static final int coolyou_View_coolyou_layerType = 61;
		public static final int coolyou_View_coolyou_layoutDirection = 62;
		public static final int coolyou_View_coolyou_textDirection = 63;
		public static final int coolyou_View_coolyou_textAlignment = 64;
		public static final int coolyou_View_coolyou_importantForAccessibility = 65;
		public static final int coolyou_View_coolyou_accessibilityFocusable = 66;
		public static final int coolyou_ViewGroup_coolyou_animateLayoutChanges = 0;
		public static final int coolyou_ViewGroup_coolyou_clipChildren = 1;
		public static final int coolyou_ViewGroup_coolyou_clipToPadding = 2;
		public static final int coolyou_ViewGroup_coolyou_layoutAnimation = 3;
		public static final int coolyou_ViewGroup_coolyou_animationCache = 4;
		public static final int coolyou_ViewGroup_coolyou_persistentDrawingCache = 5;
		public static final int coolyou_ViewGroup_coolyou_alwaysDrawnWithCache = 6;
		public static final int coolyou_ViewGroup_coolyou_addStatesFromChildren = 7;
		public static final int coolyou_ViewGroup_coolyou_descendantFocusability = 8;
		public static final int coolyou_ViewGroup_coolyou_splitMotionEvents = 9;

		public static final int[] ArcLayout = {
			0x7f01003f, 0x7f010040, 0x7f010041
		};
		public static final int[] ArcMenu = {
			0x7f01003f, 0x7f010040, 0x7f010041
		};
		public static final int[] CustomTheme = {
			0x7f0100ae
		};
		public static final int[] GifView = {
			0x7f0100ab, 0x7f0100ac
		};
		
		public static final int[] coolyou_AbsListView = {
			0x7f01009b, 0x7f01009c, 0x7f01009d, 0x7f01009e,
			0x7f01009f, 0x7f0100a0, 0x7f0100a1, 0x7f0100a2,
			0x7f0100a3, 0x7f0100a4, 0x7f0100a5
		};
		public static final int[] coolyou_ListView = {
			0x7f0100a6, 0x7f0100a7, 0x7f0100a8, 0x7f0100a9,
			0x7f0100aa
		};
		public static final int[] coolyou_PinterestLikeAdapterView = {
			0x7f01004a, 0x7f01004b, 0x7f01004c, 0x7f01004d
		};
		public static final int[] coolyou_RoundAngleImageView = {
			0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003
		};
		public static final int[] coolyou_RoundProgressBar = {
			0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
			0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b
		};
		public static final int[] coolyou_View = {
			0x7f01004e, 0x7f01004f, 0x7f010050, 0x7f010051,
			0x7f010052, 0x7f010053, 0x7f010054, 0x7f010055,
			0x7f010056, 0x7f010057, 0x7f010058, 0x7f010059,
			0x7f01005a, 0x7f01005b, 0x7f01005c, 0x7f01005d,
			0x7f01005e, 0x7f01005f, 0x7f010060, 0x7f010061,
			0x7f010062, 0x7f010063, 0x7f010064, 0x7f010065,
			0x7f010066, 0x7f010067, 0x7f010068, 0x7f010069,
			0x7f01006a, 0x7f01006b, 0x7f01006c, 0x7f01006d,
			0x7f01006e, 0x7f01006f, 0x7f010070, 0x7f010071,
			0x7f010072, 0x7f010073, 0x7f010074, 0x7f010075,
			0x7f010076, 0x7f010077, 0x7f010078, 0x7f010079,
			0x7f01007a, 0x7f01007b, 0x7f01007c, 0x7f01007d,
			0x7f01007e, 0x7f01007f, 0x7f010080, 0x7f010081,
			0x7f010082, 0x7f010083, 0x7f010084, 0x7f010085,
			0x7f010086, 0x7f010087, 0x7f010088, 0x7f010089,
			0x7f01008a, 0x7f01008b, 0x7f01008c, 0x7f01008d,
			0x7f01008e, 0x7f01008f, 0x7f010090
		};
		public static final int[] coolyou_ViewGroup = {
			0x7f010091, 0x7f010092, 0x7f010093, 0x7f010094,
			0x7f010095, 0x7f010096, 0x7f010097, 0x7f010098,
			0x7f010099, 0x7f01009a
		};
		public static final int[] RingImage = {
			0x7f01000c, 0x7f01000d
		};	
		public static final int[] round_imageview={0x7f01000e, 0x7f01000f, 0x7f010010};
		
		public static final int[] JazzyListView = {
			0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014,
			0x7f010015
		};
		public static final int GifView_gif = 0;
		public static final int GifView_paused = 1;
		public static final int Widget_GifView_widget_gif = 0;
		public static final int RoundedImageView_android_scaleType = 0;
		public static final int RoundedImageView_corner_radius = 1;
		public static final int RoundedImageView_mutate_background = 2;
		public static final int RoundedImageView_oval = 3;
		public static final int RingImage_border_width = 0;
		public static final int RingImage_border_color = 1;
		public static final int round_imageview_border_outside_color = 1;		
		public static final int round_imageview_border_thickness = 0;
		public static final int round_imageview_border_inside_color = 2;
		public static final int[] RoundedImageView = {
			0x0101011d, 0x7f010045, 0x7f010046, 0x7f010047
		};
		public static final int[] Widget_GifView = {
			0x7f0100ad
		};
		public static final int JazzyListView_effect = 0;
		public static final int JazzyListView_only_animate_new_items = 1;
		public static final int JazzyListView_only_animate_fling = 2;
		public static final int JazzyListView_simulate_grid_with_list = 3;
		public static final int JazzyListView_max_velocity = 4;
	}

	public static final class style {
		public static final int coolyou_AppTheme = 0x7f090000;
		public static final int coolyou_firstActivityTheme = 0x7f090001;
		public static final int qiku_theme = 0x7f090002;
		public static final int coolyou_home_tab_bottom = 0x7f090003;
		public static final int coolyou_progressBarHorizontal_color = 0x7f090004;
		public static final int coolyou_AnimationFade = 0x7f090006;
		public static final int coolyou_dialog = 0x7f090005;
		public static final int coolyou_share_dilog_anima = 0x7f090007;
		public static final int myDialogTheme = 0x7f090008;

		
		public static final int AppTheme = 0x7f090014;
		public static final int AppBaseTheme=0x7f090013;
		
		
		public static final int AnimationExcllent_post = 0x7f09000b;
		public static final int AnimationExcllent_kupai = 0x7f09000a;
		
		public static final int DayTheme=0x7f09000d;
		public static final int DayTheme_main=0x7f09000f;
		
		public static final int DayTheme_send=0x7f090011;
		public static final int NightTheme=0x7f09000c;
		public static final int NightTheme_main=0x7f09000e;
		public static final int NightTheme_send=0x7f090010;

		public static final int Theme_Translucent = 0x7f090009;
		public static final int popwin_anim_style = 0x7f090012;
		public static final int progress_style_circle = 0x7f090015;
		public static final int putao_ProgressDialog = 0x7f090016;
		

	}




	public static final class string {
		//about us
		public static final int coolyou_about_us = 0x7f080242;

		public static final int coolyou_all = 0x7f080017;

		public static final int coolyou_common_problem = 0x7f080047;
		public static final int coolyou_come_from = 0x7f0800f9;
		public static final int coolyou_come_from_PC = 0x7f0800fa;

		//关于
		public static final int coolyou_about_application = 0x7f080039;
		public static final int coolyou_about_us_introduce = 0x7f08006a;
		public static final int coolyou_apk_sign = 0x7f0800bb;
		public static final int coolyou_change_title = 0x7f08006f;
		public static final int coolyou_dashen_00_text = 0x7f0801b1;
		public static final int coolyou_block = 0x7f08003c;
		public static final int coolyou_choose_block = 0x7f08003d;
		public static final int coolyou_choose_sepcial = 0x7f08003e;
		public static final int coolyou_add = 0x7f080026;
		public static final int coolyou_add_affix = 0x7f080025;
		public static final int coolyou_collect_disenable = 0x7f080115;
		public static final int coolyou_block_today = 0x7f0801ed;
		public static final int coolyou_block_post = 0x7f0801ee;
		public static final int coolyou_comment = 0x7f080110;
		public static final int coolyou_all_photo = 0x7f08018b;
		public static final int coolyou_dashen_01_text = 0x7f0801b2;
		public static final int coolyou_dashen_02_text = 0x7f0801b3;
		public static final int coolyou_dashen_03_text = 0x7f0801b4;
		public static final int coolyou_dashen_04_text = 0x7f0801b5;
		public static final int coolyou_dashen_05_text = 0x7f0801b6;
		public static final int coolyou_dashen_06_text = 0x7f080199;
		public static final int coolyou_dashen_07_text = 0x7f08019a;
		public static final int coolyou_dashen_08_text = 0x7f08019b;
		public static final int coolyou_dashen_09_text = 0x7f08019c;
		public static final int coolyou_dashen_10_text = 0x7f08019d;
		public static final int coolyou_dashen_11_text = 0x7f08019e;
		public static final int coolyou_dashen_12_text = 0x7f08019f;
		public static final int coolyou_dashen_13_text = 0x7f0801a0;
		public static final int coolyou_dashen_14_text = 0x7f0801a1;
		public static final int coolyou_dashen_15_text = 0x7f0801a2;
		public static final int coolyou_dashen_16_text = 0x7f0801a3;
		public static final int coolyou_dashen_17_text = 0x7f0801a4;
		public static final int coolyou_dashen_18_text = 0x7f0801a5;
		public static final int coolyou_dashen_19_text = 0x7f0801a6;
		public static final int coolyou_dashen_20_text = 0x7f0801a7;
		public static final int coolyou_dashen_21_text = 0x7f0801a8;
		public static final int coolyou_dashen_22_text = 0x7f0801a9;
		public static final int coolyou_dashen_23_text = 0x7f0801aa;
		public static final int coolyou_dashen_24_text = 0x7f0801ab;
		public static final int coolyou_dashen_25_text = 0x7f0801ac;
		public static final int coolyou_dashen_26_text = 0x7f0801ad;
		public static final int coolyou_dashen_27_text = 0x7f0801ae;
		public static final int coolyou_dashen_28_text = 0x7f0801af;
		public static final int coolyou_dashen_29_text = 0x7f0801b0;
		public static final int coolyou_dashen_30_text = 0x7f0801b9;
		public static final int coolyou_dashen_31_text = 0x7f0801ba;
		public static final int coolyou_dashen_32_text = 0x7f0801b8;
		public static final int coolyou_dashen_33_text = 0x7f0801b7;
		public static final int coolyou_dashen_34_text = 0x7f0801bb;
		public static final int coolyou_dashen_35_text = 0x7f0801bc;
		public static final int coolyou_dashen_36_text = 0x7f0801bd;

		public static final int coolyou_cancel = 0x7f080018;

		public static final int coolyou_change_mynickname = 0x7f08006d;
		public static final int coolyou_copy_link_tip = 0x7f08006b;


		public static final int coolyou_blocktitle1 = 0x7f080198;
		public static final int coolyou_block1_1 = 0x7f080170;
		public static final int coolyou_block1_2 = 0x7f080171;
		public static final int coolyou_block1_3 = 0x7f080172;
		public static final int coolyou_block1_4 = 0x7f080173;
		public static final int coolyou_block1_5 = 0x7f080174;
		public static final int coolyou_block1_6 = 0x7f080175;
		public static final int coolyou_block1_7 = 0x7f080176;
		public static final int coolyou_block1_8 = 0x7f080177;
		public static final int coolyou_block1_9 = 0x7f080178;
		public static final int coolyou_block1_10 = 0x7f080179;
		public static final int coolyou_block1_11 = 0x7f08017a;
		public static final int coolyou_block1_12 = 0x7f08017b;
		public static final int coolyou_block1_13 = 0x7f08017c;
		public static final int coolyou_block1_14 = 0x7f08017d;

		public static final int coolyou_block2_1 = 0x7f08017e;
		public static final int coolyou_block2_2 = 0x7f08017f;
		public static final int coolyou_block2_3 = 0x7f080180;
		public static final int coolyou_copy_toast = 0x7f08003b;

		public static final int coolyou_copylink = 0x7f0801c5;


		public static final int coolyou_app_uninstall = 0x7f0801ca;

		public static final int coolyou_atname = 0x7f0801ef;
		public static final int coolyou_common_block_text = 0x7f0801da;
		public static final int coolyou_block_atservice = 0x7f08016e;
		public static final int coolyou_block_priceactivity = 0x7f08016f;
		public static final int coolyou_baidu_Channel = 0x7f08013d;

		public static final int coolyou_add_send_post = 0x7f080222;
		public static final int coolyou_add_send_sign = 0x7f080223;
		public static final int coolyou_add_send_signed = 0x7f080224;
		public static final int coolyou_add_send_camera = 0x7f080225;
		public static final int coolyou_add_send_news = 0x7f080226;
		public static final int coolyou_block_data_null = 0x7f080106;

		//退出提示
		public static final int coolyou_camera_no_work = 0x7f080227;
		public static final int coolyou_copy = 0x7f08001a;
		public static final int coolyou_customer_activity_quit = 0x7f080105;

		public static final int bullets = 0x7f080257;
		public static final int coolyou_block_moderators = 0x7f0801dc;
		public static final int coolyou_block_analyse_data = 0x7f0801db;
		public static final int coolyou_collection_own = 0x7f080042;


		public static final int coolyou_cool_cloud_login_hint = 0x7f08006c;
		public static final int coolyou_cool_cloud_network_error = 0x7f080007;
		//退出
		public static final int coolyou_cool_logout = 0x7f080013;
		public static final int coolyou_bug_report = 0x7f0801f0;
		public static final int coolyou_bug_allfeedback = 0x7f080204;
		public static final int coolyou_bug_allmodule = 0x7f080203;
		public static final int coolyou_bug_chulizhong = 0x7f08020c;
		public static final int coolyou_bug_commit_report = 0x7f0801f1;
		public static final int coolyou_bug_commit_success = 0x7f0801f2;
		public static final int coolyou_bug_confirm = 0x7f080202;
		public static final int coolyou_bug_daichuli = 0x7f08020a;
		public static final int coolyou_bug_dealed = 0x7f0801fd;
		public static final int coolyou_bug_dealed_nodata = 0x7f0801ff;
		public static final int coolyou_bug_dealing = 0x7f0801fc;
		public static final int coolyou_bug_dealing_nodata = 0x7f0801fe;
		public static final int coolyou_bug_description = 0x7f0801f8;
		public static final int coolyou_bug_logfile = 0x7f0801fa;
		public static final int coolyou_bug_repeatstep = 0x7f0801f9;
		public static final int coolyou_bug_encounter = 0x7f080209;

		public static final int coolyou_bug_in_treatment = 0x7f080208;
		public static final int coolyou_bug_module = 0x7f0801f3;
		public static final int coolyou_bug_myfeedback = 0x7f080205;
		public static final int coolyou_bug_phone_type = 0x7f080207;
		public static final int coolyou_bug_probability = 0x7f0801f5;
		public static final int coolyou_bug_qingbuchong = 0x7f08020b;
		public static final int coolyou_bug_querenjiejue = 0x7f080210;
		public static final int coolyou_bug_romversion = 0x7f0801f6;
		public static final int coolyou_bug_send = 0x7f080201;
		public static final int coolyou_bug_sysversion = 0x7f0801f4;
		public static final int coolyou_bug_title = 0x7f0801f7;
		public static final int coolyou_bug_version_question = 0x7f080206;
		public static final int coolyou_bug_yidafu = 0x7f08020d;
		public static final int coolyou_bug_yishoulu = 0x7f08020e;
		public static final int coolyou_bug_yijiejue = 0x7f08020f;
		public static final int coolyou_bug_confirm_toast = 0x7f08021b;
		public static final int coolyou_bug_module_toast = 0x7f080218;
		public static final int coolyou_bug_repeatstep_toast = 0x7f080219;
		public static final int coolyou_bug_start_sendbug_toast = 0x7f08021a;
		public static final int coolyou_bug_repeat_null = 0x7f080213;
		public static final int coolyou_bug_title_null = 0x7f080211;
		public static final int coolyou_bug_desc_null = 0x7f080212;
		public static final int coolyou_bug_title_hint = 0x7f080214;
		public static final int coolyou_bug_description_hint = 0x7f080215;
		public static final int coolyou_bug_repeatstep_hint = 0x7f080216;
		public static final int coolyou_bug_log = 0x7f08021c;
		public static final int coolyou_bug_up_log = 0x7f08021e;
		public static final int coolyou_app_name = 0x7f080015;

		public static final int can_not_find_browser = 0x7f080241;
		public static final int change_background_message = 0x7f08026a;
		public static final int bound_items = 0x7f080255;
		public static final int clear_search_history = 0x7f08026f;
		public static final int change_background_text = 0x7f08026c;
		public static final int change_background_title = 0x7f08026b;

		public static final int UMBreak_Network = 0x7f0802e9;
		public static final int UMUpdateTitle = 0x7f0802ea;
		public static final int UMNewVersion = 0x7f0802eb;
		public static final int UMUpdateContent = 0x7f0802ec;
		public static final int UMTargetSize = 0x7f0802ee;
		public static final int UMUpdateSize = 0x7f0802ed;
		public static final int UMGprsCondition = 0x7f0802ef;
		public static final int UMUpdateNow = 0x7f0802f0;
		public static final int UMNotNow = 0x7f0802f2;
		public static final int UMIgnore = 0x7f0802f3;
		public static final int UMAppUpdate = 0x7f0802f1;
		public static final int UMToast_IsUpdating = 0x7f0802f4;
		public static final int UMDialog_InstallAPK = 0x7f0802f5;
		public static final int UMUpdateCheck = 0x7f0802f6;



	}


}
