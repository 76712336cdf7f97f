package com.renvenix.framework;

public final class R {

	private R() {}

	public static final class anim {
		private anim() {}
		public static final int paged_view_click_feedback = 0x7f01000b;
	}

	public static final class attr {
		private attr() {}
		public static final int pageLayoutPaddingBottom = 0x7f0200a2;
		public static final int pageLayoutPaddingLeft = 0x7f0200a3;
		public static final int pageLayoutPaddingRight = 0x7f0200a4;
		public static final int pageLayoutPaddingTop = 0x7f0200a5;
		public static final int pageSpacing = 0x7f0200a6;
	}

	public static final class bool {
		private bool() {}
		public static final int config_hardwareAccelerated = 0x7f030005;
	}

	public static final class color {
		private color() {}
		public static final int common_text_foreground_dark = 0x7f040029;
		public static final int dialog_backgroup_color = 0x7f04002a;
		public static final int label_text_foreground_white = 0x7f040039;
		public static final int list_view_backgroup_color = 0x7f04003a;
		public static final int option_moudle_backgroup_color = 0x7f040049;
		public static final int tab_widget_indicator_text_color = 0x7f04005f;
		public static final int tabs_container_backgroup_color = 0x7f040060;
		public static final int tabs_content_page_backgroup_color = 0x7f040061;
		public static final int tabs_indicator_select_text_color = 0x7f040062;
		public static final int tabs_indicator_unselect_text_color = 0x7f040063;
		public static final int text_blue = 0x7f040064;
		public static final int value_text_foreground_dark = 0x7f040069;
		public static final int white = 0x7f04006a;
		public static final int xy_chart_grid_color = 0x7f04006b;
		public static final int xy_chart_init_wave_color = 0x7f04006c;
		public static final int xy_chart_label_color = 0x7f04006d;
		public static final int xy_chart_simulator_wave_color = 0x7f04006e;
	}

	public static final class dimen {
		private dimen() {}
		public static final int apps_customize_pageLayoutPaddingBottom = 0x7f05004f;
		public static final int apps_customize_pageLayoutPaddingLeft = 0x7f050050;
		public static final int apps_customize_pageLayoutPaddingRight = 0x7f050051;
		public static final int apps_customize_pageLayoutPaddingTop = 0x7f050052;
		public static final int bottom_button_height = 0x7f050053;
		public static final int common_button_height = 0x7f050055;
		public static final int common_single_text_view_height = 0x7f050058;
		public static final int common_text_size = 0x7f050059;
		public static final int common_title_size = 0x7f05005a;
		public static final int tabs_container_hight = 0x7f05007c;
		public static final int tabs_widget_hight = 0x7f05007d;
		public static final int title_height = 0x7f05007e;
	}

	public static final class drawable {
		private drawable() {}
		public static final int ic_launcher = 0x7f06007a;
		public static final int next_step = 0x7f0600a2;
		public static final int next_step_button_bg = 0x7f0600a3;
		public static final int operation_clear_normal = 0x7f0600b1;
		public static final int operation_clear_pressed = 0x7f0600b2;
		public static final int operation_load_normal = 0x7f0600b3;
		public static final int operation_load_pressed = 0x7f0600b4;
		public static final int operation_settings_normal = 0x7f0600b5;
		public static final int operation_settings_pressed = 0x7f0600b6;
		public static final int operation_simulator_normal = 0x7f0600b7;
		public static final int operation_simulator_pressed = 0x7f0600b8;
		public static final int operation_start_normal = 0x7f0600b9;
		public static final int operation_start_pressed = 0x7f0600ba;
		public static final int operation_stop_normal = 0x7f0600bb;
		public static final int operation_stop_pressed = 0x7f0600bc;
		public static final int operation_store_normal = 0x7f0600bd;
		public static final int operation_store_pressed = 0x7f0600be;
		public static final int operation_waveform_clear_normal = 0x7f0600bf;
		public static final int operation_waveform_clear_pressed = 0x7f0600c0;
		public static final int operation_waveform_load_normal = 0x7f0600c1;
		public static final int operation_waveform_load_pressed = 0x7f0600c2;
		public static final int operation_zoom_in_normal = 0x7f0600c3;
		public static final int operation_zoom_in_pressed = 0x7f0600c4;
		public static final int operation_zoom_out_normal = 0x7f0600c5;
		public static final int operation_zoom_out_pressed = 0x7f0600c6;
		public static final int tab_selected_pressed_focused_holo = 0x7f0600e6;
		public static final int tab_widget_indicator_selector = 0x7f0600e7;
		public static final int tabs_container_backgroup = 0x7f0600e8;
		public static final int tabs_indicator_select_backgroup = 0x7f0600e9;
		public static final int tips_bg = 0x7f0600ea;
	}

	public static final class id {
		private id() {}
		public static final int apps_customize_content = 0x7f07001e;
		public static final int apps_customize_pane = 0x7f07001f;
		public static final int apps_customize_pane_content = 0x7f070020;
		public static final int apps_customize_progress_bar = 0x7f070021;
		public static final int base_layer = 0x7f070023;
		public static final int customize_toast_message = 0x7f070061;
		public static final int layout_fragment_contanier = 0x7f07009e;
		public static final int next_step_image_flag = 0x7f0700c6;
		public static final int next_step_image_tag = 0x7f0700c7;
		public static final int next_step_text = 0x7f0700c8;
		public static final int tabs_container = 0x7f0700fe;
	}

	public static final class integer {
		private integer() {}
		public static final int config_appsCustomizeSpringLoadedBgAlpha = 0x7f080003;
	}

	public static final class layout {
		private layout() {}
		public static final int apps_customize_pane = 0x7f09001a;
		public static final int apps_customize_progressbar = 0x7f09001b;
		public static final int base_layout = 0x7f09001c;
		public static final int customize_toast = 0x7f090029;
		public static final int layout_common_fragment = 0x7f090037;
		public static final int next_step_button = 0x7f09003b;
		public static final int tab_widget_indicator = 0x7f09004b;
		public static final int tips_textview = 0x7f09004e;
	}

	public static final class string {
		private string() {}
		public static final int Stop = 0x7f0a0000;
		public static final int cancel = 0x7f0a0046;
		public static final int clear = 0x7f0a004e;
		public static final int confirm = 0x7f0a0050;
		public static final int default_scroll_format = 0x7f0a0052;
		public static final int exit_tips = 0x7f0a0059;
		public static final int load = 0x7f0a008e;
		public static final int next = 0x7f0a0092;
		public static final int prev = 0x7f0a00a1;
		public static final int prompt = 0x7f0a00ac;
		public static final int reset = 0x7f0a00b1;
		public static final int retry = 0x7f0a00ba;
		public static final int save = 0x7f0a00bb;
		public static final int start = 0x7f0a00c5;
		public static final int zoom_in = 0x7f0a0115;
		public static final int zoom_out = 0x7f0a0116;
	}

	public static final class style {
		private style() {}
		public static final int AppBaseTheme = 0x7f0b0005;
		public static final int TabIndicator = 0x7f0b00c4;
		public static final int TabIndicator_AppsCustomize = 0x7f0b00c5;
		public static final int TabsContainer = 0x7f0b00c6;
		public static final int TabsWidget = 0x7f0b00c7;
		public static final int TextAppearance = 0x7f0b00c8;
		public static final int TextAppearance_CustomizeToast = 0x7f0b00fe;
		public static final int Theme = 0x7f0b0102;
	}

	public static final class styleable {
		private styleable() {}
		public static final int[] AppsCustomizePagedView = {  };
		public static final int[] PagedView = { 0x7f0200a2, 0x7f0200a3, 0x7f0200a4, 0x7f0200a5, 0x7f0200a6 };
		public static final int PagedView_pageLayoutPaddingBottom = 0x00000000;
		public static final int PagedView_pageLayoutPaddingLeft = 0x00000001;
		public static final int PagedView_pageLayoutPaddingRight = 0x00000002;
		public static final int PagedView_pageLayoutPaddingTop = 0x00000003;
		public static final int PagedView_pageSpacing = 0x00000004;
	}

	public static final class xml {
		private xml() {}
		public static final int old_language_code_comparison_table = 0x7f0d0000;
	}
}
