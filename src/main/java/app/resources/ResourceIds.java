/*
 * Holds named int identifiers as static final fields of one class, so other code can refer to each
 * number by name. Most fields get their value from an inline initializer. Eleven fields are
 * declared blank and assigned once in the static initializer at the end of the class. Values rise
 * with declaration order and none repeats, so no two names share a number. Reading one of the
 * blank fields from another class first initializes the class, which runs the static block.
 */
package app.resources;

/**
 * Fields with an inline initializer are constant variables under Java rules. Compilers copy their
 * values into the code that uses them, so changing a number here reaches other classes only after
 * those classes are recompiled.
 */
public final class ResourceIds {

  /**
   * The first and smallest value. From here to badge each field is exactly one higher than the one
   * before, so 88 fields cover 2131099648 through 2131099735.
   */
  public final static int abc_ab_share_pack_mtrl_alpha = 2131099648;
  public final static int abc_action_bar_item_background_material = 2131099649;
  public final static int abc_btn_borderless_material = 2131099650;
  public final static int abc_btn_check_material = 2131099651;
  public final static int abc_btn_check_to_on_mtrl_000 = 2131099652;
  public final static int abc_btn_check_to_on_mtrl_015 = 2131099653;
  public final static int abc_btn_colored_material = 2131099654;
  public final static int abc_btn_default_mtrl_shape = 2131099655;
  public final static int abc_btn_radio_material = 2131099656;
  public final static int abc_btn_radio_to_on_mtrl_000 = 2131099657;
  public final static int abc_btn_radio_to_on_mtrl_015 = 2131099658;
  public final static int abc_btn_switch_to_on_mtrl_00001 = 2131099659;
  public final static int abc_btn_switch_to_on_mtrl_00012 = 2131099660;
  public final static int abc_cab_background_internal_bg = 2131099661;
  public final static int abc_cab_background_top_material = 2131099662;
  public final static int abc_cab_background_top_mtrl_alpha = 2131099663;
  public final static int abc_control_background_material = 2131099664;
  public final static int abc_dialog_material_background = 2131099665;
  public final static int abc_edit_text_material = 2131099666;
  public final static int abc_ic_ab_back_material = 2131099667;
  public final static int abc_ic_arrow_drop_right_black_24dp = 2131099668;
  public final static int abc_ic_clear_material = 2131099669;
  public final static int abc_ic_commit_search_api_mtrl_alpha = 2131099670;
  public final static int abc_ic_go_search_api_material = 2131099671;
  public final static int abc_ic_menu_copy_mtrl_am_alpha = 2131099672;
  public final static int abc_ic_menu_cut_mtrl_alpha = 2131099673;
  public final static int abc_ic_menu_overflow_material = 2131099674;
  public final static int abc_ic_menu_paste_mtrl_am_alpha = 2131099675;
  public final static int abc_ic_menu_selectall_mtrl_alpha = 2131099676;
  public final static int abc_ic_menu_share_mtrl_alpha = 2131099677;
  public final static int abc_ic_search_api_material = 2131099678;
  public final static int abc_ic_star_black_16dp = 2131099679;
  public final static int abc_ic_star_black_36dp = 2131099680;
  public final static int abc_ic_star_black_48dp = 2131099681;
  public final static int abc_ic_star_half_black_16dp = 2131099682;
  public final static int abc_ic_star_half_black_36dp = 2131099683;
  public final static int abc_ic_star_half_black_48dp = 2131099684;
  public final static int abc_ic_voice_search_api_material = 2131099685;
  public final static int abc_item_background_holo_dark = 2131099686;
  public final static int abc_item_background_holo_light = 2131099687;
  public final static int abc_list_divider_material = 2131099688;
  public final static int abc_list_divider_mtrl_alpha = 2131099689;
  public final static int abc_list_focused_holo = 2131099690;
  public final static int abc_list_longpressed_holo = 2131099691;
  public final static int abc_list_pressed_holo_dark = 2131099692;
  public final static int abc_list_pressed_holo_light = 2131099693;
  public final static int abc_list_selector_background_transition_holo_dark = 2131099694;
  public final static int abc_list_selector_background_transition_holo_light = 2131099695;
  public final static int abc_list_selector_disabled_holo_dark = 2131099696;
  public final static int abc_list_selector_disabled_holo_light = 2131099697;
  public final static int abc_list_selector_holo_dark = 2131099698;
  public final static int abc_list_selector_holo_light = 2131099699;
  public final static int abc_menu_hardkey_panel_mtrl_mult = 2131099700;
  public final static int abc_popup_background_mtrl_mult = 2131099701;
  public final static int abc_ratingbar_indicator_material = 2131099702;
  public final static int abc_ratingbar_material = 2131099703;
  public final static int abc_ratingbar_small_material = 2131099704;
  public final static int abc_scrubber_control_off_mtrl_alpha = 2131099705;
  public final static int abc_scrubber_control_to_pressed_mtrl_000 = 2131099706;
  public final static int abc_scrubber_control_to_pressed_mtrl_005 = 2131099707;
  public final static int abc_scrubber_primary_mtrl_alpha = 2131099708;
  public final static int abc_scrubber_track_mtrl_alpha = 2131099709;
  public final static int abc_seekbar_thumb_material = 2131099710;
  public final static int abc_seekbar_tick_mark_material = 2131099711;
  public final static int abc_seekbar_track_material = 2131099712;
  public final static int abc_spinner_mtrl_am_alpha = 2131099713;
  public final static int abc_spinner_textfield_background_material = 2131099714;
  public final static int abc_switch_thumb_material = 2131099715;
  public final static int abc_switch_track_mtrl_alpha = 2131099716;
  public final static int abc_tab_indicator_material = 2131099717;
  public final static int abc_tab_indicator_mtrl_alpha = 2131099718;
  public final static int abc_text_cursor_material = 2131099719;
  public final static int abc_text_select_handle_left_mtrl_dark = 2131099720;
  public final static int abc_text_select_handle_left_mtrl_light = 2131099721;
  public final static int abc_text_select_handle_middle_mtrl_dark = 2131099722;
  public final static int abc_text_select_handle_middle_mtrl_light = 2131099723;
  public final static int abc_text_select_handle_right_mtrl_dark = 2131099724;
  public final static int abc_text_select_handle_right_mtrl_light = 2131099725;
  public final static int abc_textfield_activated_mtrl_alpha = 2131099726;
  public final static int abc_textfield_default_mtrl_alpha = 2131099727;
  public final static int abc_textfield_search_activated_mtrl_alpha = 2131099728;
  public final static int abc_textfield_search_default_mtrl_alpha = 2131099729;
  public final static int abc_textfield_search_material = 2131099730;
  public final static int abc_vector_test = 2131099731;
  public final static int add_photo_button = 2131099732;
  public final static int add_photo_button_drawable = 2131099733;
  public final static int address = 2131099734;
  public final static int badge = 2131099735;
  /**
   * The sequence jumps here from 2131099735 on badge to 2131099744. It then climbs by one again up
   * to googleg_standard_color_18 at 2131099773.
   */
  public final static int common_full_open_on_phone = 2131099744;
  public final static int common_google_signin_btn_icon_dark = 2131099745;
  public final static int common_google_signin_btn_icon_dark_focused = 2131099746;
  public final static int common_google_signin_btn_icon_dark_normal = 2131099747;
  public final static int common_google_signin_btn_icon_dark_normal_background = 2131099748;
  public final static int common_google_signin_btn_icon_disabled = 2131099749;
  public final static int common_google_signin_btn_icon_light = 2131099750;
  public final static int common_google_signin_btn_icon_light_focused = 2131099751;
  public final static int common_google_signin_btn_icon_light_normal = 2131099752;
  public final static int common_google_signin_btn_icon_light_normal_background = 2131099753;
  public final static int common_google_signin_btn_text_dark = 2131099754;
  public final static int common_google_signin_btn_text_dark_focused = 2131099755;
  public final static int common_google_signin_btn_text_dark_normal = 2131099756;
  public final static int common_google_signin_btn_text_dark_normal_background = 2131099757;
  public final static int common_google_signin_btn_text_disabled = 2131099758;
  public final static int common_google_signin_btn_text_light = 2131099759;
  public final static int common_google_signin_btn_text_light_focused = 2131099760;
  public final static int common_google_signin_btn_text_light_normal = 2131099761;
  public final static int common_google_signin_btn_text_light_normal_background = 2131099762;
  public final static int default_scroll_handle_bottom = 2131099763;
  public final static int default_scroll_handle_left = 2131099764;
  public final static int default_scroll_handle_right = 2131099765;
  public final static int default_scroll_handle_top = 2131099766;
  public final static int downloading = 2131099767;
  public final static int downloading_drawable = 2131099768;
  /**
   * email at 2131099770 and googleg_disabled_color_18 at 2131099772 sit on either side of
   * form_item_background, whose 2131099771 is set in the static block. A new value must be checked
   * against both the inline and the static assignments to stay unique.
   */
  public final static int email = 2131099770;
  /**
   * Blank final with no initializer. Java requires exactly one assignment before class
   * initialization ends, and the static block supplies it, so removing that assignment is a
   * compile error. Because this field is not a constant variable, it can't serve as a switch case
   * label, and readers in other classes get its value at run time rather than a copied literal.
   */
  public final static int form_item_background;
  public final static int googleg_disabled_color_18 = 2131099772;
  public final static int googleg_standard_color_18 = 2131099773;
  public final static int ic_browser_back = 2131099778;
  public final static int ic_browser_forward = 2131099779;
  /**
   * Set to 2131099780 in the static block, between ic_browser_forward at 2131099779 and
   * ic_contact_person at 2131099781.
   */
  public final static int ic_close;
  public final static int ic_contact_person = 2131099781;
  /**
   * Same blank-final pattern. Its static value 2131099783 is two above ic_contact_person, and
   * ic_menu_locale follows inline at 2131099785.
   */
  public final static int ic_form_link;
  public final static int ic_menu_locale = 2131099785;
  /**
   * The six blank fields from here to ic_row_link receive 2131099786 through 2131099791 in the
   * static block. They rise by one in declaration order, starting just after ic_menu_locale's
   * inline 2131099785.
   */
  public final static int ic_menu_map_type;
  public final static int ic_menu_open_external;
  public final static int ic_row_calendar_event;
  public final static int ic_row_call;
  public final static int ic_row_external;
  public final static int ic_row_link;
  /**
   * ic_splash takes 2131099793. The next field, image_default, jumps to 2131099839, so the values
   * between are free of any field in this class.
   */
  public final static int ic_splash = 2131099793;
  /**
   * image_default and image_error receive 2131099839 and 2131099840 in the static block. That puts
   * them directly below info at 2131099841, so their declaration order still matches their numeric
   * order.
   */
  public final static int image_default;
  public final static int image_error;
  public final static int info = 2131099841;
  public final static int location = 2131099842;
  /**
   * After location at 2131099842 the value steps by two to 2131099844. From here each field is one
   * higher, through user at 2131099869, the largest value in the class.
   */
  public final static int new_incidence = 2131099844;
  public final static int no_map = 2131099845;
  public final static int no_photo = 2131099846;
  public final static int notification_action_background = 2131099847;
  public final static int notification_bg = 2131099848;
  public final static int notification_bg_low = 2131099849;
  public final static int notification_bg_low_normal = 2131099850;
  public final static int notification_bg_low_pressed = 2131099851;
  public final static int notification_bg_normal = 2131099852;
  public final static int notification_bg_normal_pressed = 2131099853;
  public final static int notification_icon_background = 2131099854;
  public final static int notification_template_icon_bg = 2131099855;
  public final static int notification_template_icon_low_bg = 2131099856;
  public final static int notification_tile_bg = 2131099857;
  public final static int notify_panel_notification_icon_bg = 2131099858;
  public final static int phone = 2131099859;
  public final static int photo_button = 2131099860;
  public final static int progress_drawable = 2131099861;
  public final static int required = 2131099862;
  public final static int row_received = 2131099863;
  public final static int row_sent = 2131099864;
  public final static int send = 2131099865;
  public final static int sight = 2131099866;
  public final static int tooltip_frame_dark = 2131099867;
  public final static int tooltip_frame_light = 2131099868;
  public final static int user = 2131099869;

  static {
    // Runs once, when the class is initialized. Each blank final above must be assigned here
    // exactly once, and a second or missing assignment fails compilation. The order of these
    // statements doesn't change any result, since none of them reads another field.
    form_item_background = 2131099771;
    ic_close = 2131099780;
    ic_form_link = 2131099783;
    ic_menu_map_type = 2131099786;
    ic_menu_open_external = 2131099787;
    ic_row_calendar_event = 2131099788;
    ic_row_call = 2131099789;
    ic_row_external = 2131099790;
    ic_row_link = 2131099791;
    // These two values lie far above ic_row_link's 2131099791 but just below info's 2131099841.
    // Changing them to any number already assigned inline would make two names share one value.
    image_default = 2131099839;
    image_error = 2131099840;
  }
}
