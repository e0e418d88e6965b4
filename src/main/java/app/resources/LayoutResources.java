/*
 * Defines named int constants, all public static final with no methods, whose values share the
 * upper sixteen bits 0x7f09. That prefix keeps them apart from IdResources (0x7f07) and the other
 * two tables. The values rise in declaration order from 0x7f090000 to 0x7f09005f. The 82 constants
 * cover 96 possible values, each used once, which leaves 14 unused. As in IdResources, each is a
 * compile-time constant that is copied into the classes that read it.
 */
package app.resources;

/**
 * The class is final and has only static members, so nothing is gained by creating an instance.
 * Refer to each value as LayoutResources.name.
 */
public final class LayoutResources {

	/**
	 * The abc constants take 0x7f090000 to 0x7f09001b, one per line. The four activity constants
	 * after them continue without a gap to 0x7f09001f.
	 */
	public static final int abc_action_bar_title_item = 0x7f090000;
	public static final int abc_action_bar_up_container = 0x7f090001;
	public static final int abc_action_menu_item_layout = 0x7f090002;
	public static final int abc_action_menu_layout = 0x7f090003;
	public static final int abc_action_mode_bar = 0x7f090004;
	public static final int abc_action_mode_close_item_material = 0x7f090005;
	public static final int abc_activity_chooser_view = 0x7f090006;
	public static final int abc_activity_chooser_view_list_item = 0x7f090007;
	public static final int abc_alert_dialog_button_bar_material = 0x7f090008;
	public static final int abc_alert_dialog_material = 0x7f090009;
	public static final int abc_alert_dialog_title_material = 0x7f09000a;
	public static final int abc_cascading_menu_item_layout = 0x7f09000b;
	public static final int abc_dialog_title_material = 0x7f09000c;
	public static final int abc_expanded_menu_layout = 0x7f09000d;
	public static final int abc_list_menu_item_checkbox = 0x7f09000e;
	public static final int abc_list_menu_item_icon = 0x7f09000f;
	public static final int abc_list_menu_item_layout = 0x7f090010;
	public static final int abc_list_menu_item_radio = 0x7f090011;
	public static final int abc_popup_menu_header_item_layout = 0x7f090012;
	public static final int abc_popup_menu_item_layout = 0x7f090013;
	public static final int abc_screen_content_include = 0x7f090014;
	public static final int abc_screen_simple = 0x7f090015;
	public static final int abc_screen_simple_overlay_action_mode = 0x7f090016;
	public static final int abc_screen_toolbar = 0x7f090017;
	public static final int abc_search_dropdown_item_icons_2line = 0x7f090018;
	public static final int abc_search_view = 0x7f090019;
	public static final int abc_select_dialog_material = 0x7f09001a;
	public static final int abc_tooltip = 0x7f09001b;
	public static final int activity_app = 0x7f09001c;
	public static final int activity_gi = 0x7f09001d;
	public static final int activity_image_gallery = 0x7f09001e;
	public static final int activity_incidence = 0x7f09001f;
	/**
	 * activity_map is 0x7f090021 and fragment_alert is 0x7f090023, so 0x7f090020 and 0x7f090022
	 * are unused here.
	 */
	public static final int activity_map = 0x7f090021;
	public static final int fragment_alert = 0x7f090023;
	public static final int fragment_app = 0x7f090024;
	public static final int fragment_contact = 0x7f090025;
	public static final int fragment_contact_form = 0x7f090026;
	public static final int fragment_detail_list = 0x7f090027;
	public static final int fragment_error = 0x7f090028;
	public static final int fragment_feed_detail = 0x7f090029;
	public static final int fragment_image = 0x7f09002a;
	public static final int fragment_image_gallery = 0x7f09002b;
	public static final int fragment_incidences = 0x7f09002c;
	public static final int fragment_layout = 0x7f09002d;
	public static final int fragment_layout_accessory_chevron = 0x7f09002e;
	public static final int fragment_layout_component_buttons = 0x7f09002f;
	public static final int fragment_layout_component_map = 0x7f090030;
	public static final int fragment_layout_component_photo = 0x7f090031;
	public static final int fragment_layout_component_row = 0x7f090032;
	public static final int fragment_layout_component_separator = 0x7f090033;
	public static final int fragment_layout_component_text = 0x7f090034;
	public static final int fragment_link = 0x7f090035;
	/**
	 * After fragment_link at 0x7f090035, the fragment values skip to 0x7f090037, 0x7f09003a and
	 * 0x7f090040. That leaves eight values between 0x7f090036 and 0x7f09003f unused, and
	 * fragment_text and fragment_video then resume one per line.
	 */
	public static final int fragment_map = 0x7f090037;
	public static final int fragment_pdf = 0x7f09003a;
	public static final int fragment_source = 0x7f090040;
	public static final int fragment_text = 0x7f090041;
	public static final int fragment_video = 0x7f090042;
	/**
	 * The notification constants run unbroken from 0x7f090043 to 0x7f090051, which covers 15
	 * names.
	 */
	public static final int notification_action = 0x7f090043;
	public static final int notification_action_tombstone = 0x7f090044;
	public static final int notification_media_action = 0x7f090045;
	public static final int notification_media_cancel_action = 0x7f090046;
	public static final int notification_template_big_media = 0x7f090047;
	public static final int notification_template_big_media_custom = 0x7f090048;
	public static final int notification_template_big_media_narrow = 0x7f090049;
	public static final int notification_template_big_media_narrow_custom = 0x7f09004a;
	public static final int notification_template_custom_big = 0x7f09004b;
	public static final int notification_template_icon_group = 0x7f09004c;
	public static final int notification_template_lines_media = 0x7f09004d;
	public static final int notification_template_media = 0x7f09004e;
	public static final int notification_template_media_custom = 0x7f09004f;
	public static final int notification_template_part_chronometer = 0x7f090050;
	public static final int notification_template_part_time = 0x7f090051;
	public static final int row_contact_item = 0x7f090052;
	public static final int row_detail_list_item = 0x7f090053;
	/**
	 * row_incidence at 0x7f090055 and row_public_note at 0x7f090058 skip 0x7f090054, 0x7f090056
	 * and 0x7f090057.
	 */
	public static final int row_incidence = 0x7f090055;
	public static final int row_public_note = 0x7f090058;
	public static final int select_dialog_item_material = 0x7f09005a;
	public static final int select_dialog_multichoice_material = 0x7f09005b;
	public static final int select_dialog_singlechoice_material = 0x7f09005c;
	public static final int support_simple_spinner_dropdown_item = 0x7f09005d;
	/**
	 * toolbar and toolbar_app here (0x7f09005e and 0x7f09005f) are distinct from the same names in
	 * IdResources (0x7f070141 and 0x7f070142). A bare toolbar after static imports of both classes
	 * fails to compile as ambiguous, so qualify it with its class.
	 */
	public static final int toolbar = 0x7f09005e;
	public static final int toolbar_app = 0x7f09005f;

}
