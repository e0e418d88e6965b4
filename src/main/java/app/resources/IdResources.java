/*
 * Defines a flat table of named int constants, all public static final, with no methods and no
 * state beyond them. Every value here shares the upper sixteen bits 0x7f07 and differs only in the
 * lower sixteen, so none can equal a value in LayoutResources (0x7f09), StringResources (0x7f0a)
 * or RawResources (0x7f0c). Callers read the numbers by name. Each initializer is a constant
 * expression, so Java copies the number into every class that uses it, and a changed value reaches
 * those classes only when they are recompiled. The same property lets these names serve as case
 * labels in a switch.
 */
package app.resources;

/**
 * Being final, the class cannot be extended. With no declared constructor Java adds a public
 * no-argument one, but an instance holds nothing, since every member is static and is reached as
 * IdResources.name.
 */
public final class IdResources {

	/**
	 * ALT holds the lowest value in the class, lower half 0x0000. From here the values rise in
	 * declaration order everywhere except at tintView, so a value's neighbours can be found by
	 * position in the listing.
	 */
	public static final int ALT = 0x7f070000;
	public static final int CTRL = 0x7f070001;
	public static final int FUNCTION = 0x7f070002;
	public static final int META = 0x7f070003;
	public static final int SHIFT = 0x7f070004;
	/**
	 * The six upper-case names from ALT to SYM take 0x7f070000 to 0x7f070005 with no gap. Java
	 * names are case-sensitive, so adding a lower-case alt would make a separate constant rather
	 * than clash with ALT.
	 */
	public static final int SYM = 0x7f070005;
	/**
	 * From action0 to actions the values climb by exactly one per line, 0x7f070006 through
	 * 0x7f070025, which gives 32 constants with no unused value between them.
	 */
	public static final int action0 = 0x7f070006;
	public static final int action_add_favorites = 0x7f070007;
	public static final int action_bar = 0x7f070008;
	public static final int action_bar_activity_content = 0x7f070009;
	public static final int action_bar_container = 0x7f07000a;
	public static final int action_bar_root = 0x7f07000b;
	public static final int action_bar_spinner = 0x7f07000c;
	public static final int action_bar_subtitle = 0x7f07000d;
	public static final int action_bar_title = 0x7f07000e;
	public static final int action_contact = 0x7f07000f;
	public static final int action_contact_save = 0x7f070010;
	public static final int action_container = 0x7f070011;
	public static final int action_context_bar = 0x7f070012;
	public static final int action_divider = 0x7f070013;
	public static final int action_email = 0x7f070014;
	public static final int action_image = 0x7f070015;
	public static final int action_link_open = 0x7f070016;
	public static final int action_locale = 0x7f070017;
	public static final int action_map = 0x7f070018;
	public static final int action_map_type = 0x7f070019;
	public static final int action_menu_divider = 0x7f07001a;
	public static final int action_menu_presenter = 0x7f07001b;
	public static final int action_mode_bar = 0x7f07001c;
	public static final int action_mode_bar_stub = 0x7f07001d;
	public static final int action_mode_close_button = 0x7f07001e;
	public static final int action_phone = 0x7f07001f;
	public static final int action_remove_favorites = 0x7f070020;
	public static final int action_send = 0x7f070021;
	public static final int action_set_location = 0x7f070022;
	public static final int action_share = 0x7f070023;
	public static final int action_text = 0x7f070024;
	public static final int actions = 0x7f070025;
	public static final int activity_chooser_view_content = 0x7f070026;
	public static final int add = 0x7f070027;
	public static final int adjust_height = 0x7f070028;
	public static final int adjust_width = 0x7f070029;
	public static final int alertTitle = 0x7f07002a;
	/**
	 * Here the sequence skips: alertTitle is 0x7f07002a and always is 0x7f07002c, so 0x7f07002b
	 * belongs to no name in this class. An id therefore cannot be found by adding one to its
	 * neighbour, only by its name.
	 */
	public static final int always = 0x7f07002c;
	public static final int appContainer = 0x7f07002d;
	public static final int async = 0x7f07002e;
	public static final int auto = 0x7f07002f;
	public static final int beginning = 0x7f070030;
	public static final int blocking = 0x7f070031;
	public static final int bold = 0x7f070032;
	public static final int bottom = 0x7f070033;
	public static final int button = 0x7f070034;
	/**
	 * The button constants are not consecutive: buttonBack is 0x7f070035, buttonForward 0x7f070037
	 * and buttonOpenMap 0x7f07003c, steps of 2 and 5, and no other constant here takes the values
	 * in those gaps.
	 */
	public static final int buttonBack = 0x7f070035;
	public static final int buttonForward = 0x7f070037;
	public static final int buttonOpenMap = 0x7f07003c;
	public static final int buttonPanel = 0x7f07003e;
	public static final int buttonReply = 0x7f070041;
	public static final int buttonRetry = 0x7f070042;
	public static final int cancel_action = 0x7f070045;
	public static final int checkbox = 0x7f070049;
	public static final int chronometer = 0x7f07004a;
	public static final int collapseActionView = 0x7f07004d;
	public static final int containerView = 0x7f07004f;
	/**
	 * From content at 0x7f070050 the values run without a gap up to disableHome at 0x7f070059.
	 */
	public static final int content = 0x7f070050;
	public static final int contentContainer = 0x7f070051;
	public static final int contentPanel = 0x7f070052;
	public static final int custom = 0x7f070053;
	public static final int customPanel = 0x7f070054;
	public static final int dark = 0x7f070055;
	public static final int decor_content_parent = 0x7f070056;
	public static final int default_activity_button = 0x7f070057;
	public static final int detailsTitle = 0x7f070058;
	public static final int disableHome = 0x7f070059;
	/**
	 * The editText constants run from 0x7f07005b to 0x7f070060, one per line, and edit_query
	 * continues at 0x7f070061. The value just before them, 0x7f07005a, is unused in this class.
	 */
	public static final int editTextAddress = 0x7f07005b;
	public static final int editTextEmail = 0x7f07005c;
	public static final int editTextName = 0x7f07005d;
	public static final int editTextNotes = 0x7f07005e;
	public static final int editTextPhone = 0x7f07005f;
	public static final int editTextReply = 0x7f070060;
	public static final int edit_query = 0x7f070061;
	public static final int end = 0x7f070062;
	public static final int end_padder = 0x7f070063;
	public static final int expand_activities_button = 0x7f070064;
	public static final int expanded_menu = 0x7f070065;
	/**
	 * forever at 0x7f07006a leaves four values, 0x7f070066 to 0x7f070069, unused after
	 * expanded_menu at 0x7f070065.
	 */
	public static final int forever = 0x7f07006a;
	public static final int gridView = 0x7f07006b;
	public static final int group_divider = 0x7f07006c;
	public static final int home = 0x7f07006d;
	public static final int homeAsUp = 0x7f07006e;
	public static final int hybrid = 0x7f070070;
	public static final int icon = 0x7f070071;
	public static final int icon_group = 0x7f070072;
	public static final int icon_only = 0x7f070073;
	public static final int ifRoom = 0x7f070074;
	public static final int image = 0x7f070075;
	/**
	 * Digits in a name track nothing in the value. imageButton1, imageButton2 and imageButton3
	 * take 0x7f070076, 0x7f070077 and 0x7f070078, while line1 and line3 further down take the
	 * adjacent values 0x7f07009a and 0x7f07009b.
	 */
	public static final int imageButton1 = 0x7f070076;
	public static final int imageButton2 = 0x7f070077;
	public static final int imageButton3 = 0x7f070078;
	public static final int imageView = 0x7f070079;
	public static final int imageViewBackground = 0x7f07007a;
	public static final int imageViewChanged = 0x7f07007b;
	public static final int imageViewFlag = 0x7f07007c;
	public static final int imageViewInfoBackground = 0x7f07007d;
	public static final int imageViewLink = 0x7f07007e;
	/**
	 * After imageViewLink at 0x7f07007e the run jumps to 0x7f070081, and after imageViewSight at
	 * 0x7f070083 it jumps to 0x7f070086. That leaves four values between the two steps that no
	 * constant here uses.
	 */
	public static final int imageViewNoMap = 0x7f070081;
	public static final int imageViewNoPhoto = 0x7f070082;
	public static final int imageViewSight = 0x7f070083;
	public static final int image_gallery = 0x7f070086;
	public static final int info = 0x7f070087;
	public static final int italic = 0x7f070089;
	public static final int item_touch_helper_previous_elevation = 0x7f07008a;
	public static final int layout = 0x7f07008c;
	public static final int layoutButtons = 0x7f07008d;
	public static final int layoutControls = 0x7f07008e;
	public static final int layoutFormReply = 0x7f07008f;
	public static final int layoutInfoContainer = 0x7f070090;
	public static final int layoutMap = 0x7f070091;
	public static final int layoutPhoto = 0x7f070092;
	public static final int layoutRow = 0x7f070093;
	public static final int layoutSeparator = 0x7f070094;
	public static final int layoutSeparatorContainer = 0x7f070095;
	public static final int layoutText = 0x7f070096;
	public static final int layoutTitle = 0x7f070097;
	public static final int left = 0x7f070098;
	public static final int light = 0x7f070099;
	public static final int line1 = 0x7f07009a;
	public static final int line3 = 0x7f07009b;
	public static final int linearLayout = 0x7f07009c;
	public static final int linearLayoutPublicNotes = 0x7f07009d;
	public static final int listMode = 0x7f07009e;
	public static final int listView = 0x7f07009f;
	public static final int list_item = 0x7f0700a0;
	public static final int loadingFrame = 0x7f0700a1;
	public static final int locationHeader = 0x7f0700a2;
	public static final int locationLayout = 0x7f0700a3;
	/**
	 * This map (0x7f0700a4) is a different constant from StringResources.map (0x7f0a0003). Code
	 * that statically imports both classes on demand must qualify the name, since a bare map would
	 * be ambiguous and fail to compile.
	 */
	public static final int map = 0x7f0700a4;
	public static final int mapTitle = 0x7f0700a5;
	public static final int mapView = 0x7f0700a6;
	public static final int media_actions = 0x7f0700a7;
	public static final int medium = 0x7f0700a8;
	public static final int message = 0x7f0700a9;
	public static final int middle = 0x7f0700aa;
	public static final int multiply = 0x7f0700ab;
	public static final int never = 0x7f0700ad;
	public static final int none = 0x7f0700ae;
	public static final int normal = 0x7f0700af;
	public static final int notesHeader = 0x7f0700b0;
	public static final int notesTitle = 0x7f0700b1;
	public static final int notification_background = 0x7f0700b2;
	public static final int notification_main_column = 0x7f0700b3;
	public static final int notification_main_column_container = 0x7f0700b4;
	public static final int optionalHeader = 0x7f0700b5;
	public static final int optionalLayout = 0x7f0700b6;
	public static final int optionalTitle = 0x7f0700b7;
	public static final int parentPanel = 0x7f0700b8;
	public static final int pdfview = 0x7f0700b9;
	public static final int photosHeader = 0x7f0700ba;
	public static final int photosLayout = 0x7f0700bb;
	/**
	 * progressBar at 0x7f0700bd leaves 0x7f0700bc unused after photosLayout, and radio at
	 * 0x7f0700c4 leaves two more values unused after progress_horizontal.
	 */
	public static final int progressBar = 0x7f0700bd;
	public static final int progressBarMap = 0x7f0700be;
	public static final int progressBarPdf = 0x7f0700bf;
	public static final int progress_circular = 0x7f0700c0;
	public static final int progress_horizontal = 0x7f0700c1;
	public static final int radio = 0x7f0700c4;
	public static final int recyclerView = 0x7f0700c6;
	public static final int recyclerViewFooter = 0x7f0700c7;
	public static final int recyclerViewHeader = 0x7f0700c8;
	public static final int right = 0x7f0700c9;
	public static final int right_icon = 0x7f0700ca;
	public static final int right_side = 0x7f0700cb;
	/**
	 * The roboto constants fill 0x7f0700cc to 0x7f0700ef without a gap, 36 names on 36 lines.
	 * Reordering or inserting lines here changes no value, since each value is written out rather
	 * than counted.
	 */
	public static final int roboto = 0x7f0700cc;
	public static final int roboto_black = 0x7f0700cd;
	public static final int roboto_black_italic = 0x7f0700ce;
	public static final int roboto_bold = 0x7f0700cf;
	public static final int roboto_bold_italic = 0x7f0700d0;
	public static final int roboto_condensed = 0x7f0700d1;
	public static final int roboto_condensed_bold = 0x7f0700d2;
	public static final int roboto_condensed_bold_italic = 0x7f0700d3;
	public static final int roboto_condensed_italic = 0x7f0700d4;
	public static final int roboto_condensed_light = 0x7f0700d5;
	public static final int roboto_condensed_light_italic = 0x7f0700d6;
	public static final int roboto_condensed_regular = 0x7f0700d7;
	public static final int roboto_italic = 0x7f0700d8;
	public static final int roboto_light = 0x7f0700d9;
	public static final int roboto_light_italic = 0x7f0700da;
	public static final int roboto_medium = 0x7f0700db;
	public static final int roboto_medium_italic = 0x7f0700dc;
	public static final int roboto_mono = 0x7f0700dd;
	public static final int roboto_mono_bold = 0x7f0700de;
	public static final int roboto_mono_bold_italic = 0x7f0700df;
	public static final int roboto_mono_italic = 0x7f0700e0;
	public static final int roboto_mono_light = 0x7f0700e1;
	public static final int roboto_mono_light_italic = 0x7f0700e2;
	public static final int roboto_mono_medium = 0x7f0700e3;
	public static final int roboto_mono_medium_italic = 0x7f0700e4;
	public static final int roboto_mono_regular = 0x7f0700e5;
	public static final int roboto_mono_thin = 0x7f0700e6;
	public static final int roboto_mono_thin_italic = 0x7f0700e7;
	public static final int roboto_regular = 0x7f0700e8;
	public static final int roboto_slab = 0x7f0700e9;
	public static final int roboto_slab_bold = 0x7f0700ea;
	public static final int roboto_slab_light = 0x7f0700eb;
	public static final int roboto_slab_regular = 0x7f0700ec;
	public static final int roboto_slab_thin = 0x7f0700ed;
	public static final int roboto_thin = 0x7f0700ee;
	public static final int roboto_thin_italic = 0x7f0700ef;
	public static final int root = 0x7f0700f0;
	public static final int rootView = 0x7f0700f1;
	public static final int satellite = 0x7f0700f2;
	public static final int screen = 0x7f0700f3;
	public static final int scrollIndicatorDown = 0x7f0700f4;
	public static final int scrollIndicatorUp = 0x7f0700f5;
	public static final int scrollView = 0x7f0700f6;
	/**
	 * The search constants start at 0x7f0700f9, three above scrollView at 0x7f0700f6, then run one
	 * per line to 0x7f070102.
	 */
	public static final int search_badge = 0x7f0700f9;
	public static final int search_bar = 0x7f0700fa;
	public static final int search_button = 0x7f0700fb;
	public static final int search_close_btn = 0x7f0700fc;
	public static final int search_edit_frame = 0x7f0700fd;
	public static final int search_go_btn = 0x7f0700fe;
	public static final int search_mag_icon = 0x7f0700ff;
	public static final int search_plate = 0x7f070100;
	public static final int search_src_text = 0x7f070101;
	public static final int search_voice_btn = 0x7f070102;
	public static final int select_dialog_listview = 0x7f070103;
	public static final int separator = 0x7f070104;
	public static final int shortcut = 0x7f070105;
	public static final int showCustom = 0x7f070106;
	public static final int showHome = 0x7f070107;
	public static final int showTitle = 0x7f070108;
	public static final int spacer = 0x7f070109;
	public static final int spinnertype = 0x7f07010a;
	public static final int split_action_bar = 0x7f07010b;
	public static final int src_atop = 0x7f07010c;
	public static final int src_in = 0x7f07010d;
	public static final int src_over = 0x7f07010e;
	public static final int standard = 0x7f07010f;
	public static final int start = 0x7f070110;
	public static final int status_bar_latest_event_content = 0x7f070111;
	public static final int submenuarrow = 0x7f070112;
	public static final int submit_area = 0x7f070113;
	/**
	 * tabMode jumps from 0x7f070113 to 0x7f070117, and the tag constants that follow run on
	 * without a gap to 0x7f07011e.
	 */
	public static final int tabMode = 0x7f070117;
	public static final int tag_contact_form_button_link = 0x7f070118;
	public static final int tag_contact_form_item_index = 0x7f070119;
	public static final int tag_contact_form_mandatory = 0x7f07011a;
	public static final int tag_contact_form_multiselect_min = 0x7f07011b;
	public static final int tag_transition_group = 0x7f07011c;
	public static final int tag_unhandled_key_event_manager = 0x7f07011d;
	public static final int tag_unhandled_key_listeners = 0x7f07011e;
	public static final int terrain = 0x7f07011f;
	public static final int text = 0x7f070120;
	public static final int text2 = 0x7f070121;
	public static final int textSpacerNoButtons = 0x7f070122;
	public static final int textSpacerNoTitle = 0x7f070123;
	public static final int textView = 0x7f070124;
	public static final int textView2 = 0x7f070125;
	public static final int textViewAddress = 0x7f070126;
	public static final int textViewDate = 0x7f070127;
	public static final int textViewDescription = 0x7f070128;
	/**
	 * textViewEmail at 0x7f07012a skips 0x7f070129 after textViewDescription, and textViewNote at
	 * 0x7f070132 skips 0x7f070131 after textViewNoItems. Each of those two skipped values is
	 * unused here.
	 */
	public static final int textViewEmail = 0x7f07012a;
	public static final int textViewId = 0x7f07012b;
	public static final int textViewInfo = 0x7f07012c;
	public static final int textViewMessage = 0x7f07012d;
	public static final int textViewName = 0x7f07012e;
	public static final int textViewNoIncidences = 0x7f07012f;
	public static final int textViewNoItems = 0x7f070130;
	public static final int textViewNote = 0x7f070132;
	public static final int textViewPhone = 0x7f070133;
	public static final int textViewProgress = 0x7f070134;
	public static final int textViewState = 0x7f070135;
	public static final int textViewSubtitle = 0x7f070136;
	public static final int textViewTag = 0x7f070137;
	public static final int textViewTitle = 0x7f070138;
	public static final int textViewType = 0x7f070139;
	public static final int textViewValue = 0x7f07013a;
	public static final int thin = 0x7f07013b;
	public static final int time = 0x7f07013c;
	/**
	 * title is 0x7f07013e. The value just below it, 0x7f07013d, is not free: tintView, declared
	 * further down, takes it.
	 */
	public static final int title = 0x7f07013e;
	public static final int titleDividerNoCustom = 0x7f07013f;
	public static final int title_template = 0x7f070140;
	public static final int toolbar = 0x7f070141;
	public static final int toolbar_app = 0x7f070142;
	public static final int top = 0x7f070143;
	public static final int topPanel = 0x7f070144;
	/**
	 * tintView is the only entry out of value order. It is placed after topPanel at 0x7f070144 but
	 * holds 0x7f07013d, between time and title, so a scan that assumes the listing ascends would
	 * put it in the wrong place.
	 */
	public static final int tintView = 0x7f07013d;
	public static final int typeHeader = 0x7f070145;
	public static final int typeLayout = 0x7f070146;
	public static final int typeTitle = 0x7f070147;
	public static final int ultra_bold = 0x7f070148;
	public static final int uniform = 0x7f070149;
	public static final int up = 0x7f07014a;
	public static final int useLogo = 0x7f07014b;
	public static final int userInfoLayout = 0x7f07014c;
	/**
	 * webView at 0x7f07014f follows userInfoLayout at 0x7f07014c, so 0x7f07014d and 0x7f07014e are
	 * unused here.
	 */
	public static final int webView = 0x7f07014f;
	public static final int wide = 0x7f070150;
	public static final int withText = 0x7f070151;
	/**
	 * wrap_content holds the largest value, 0x7f070152. The 296 constants from 0x7f070000 up to it
	 * cover 339 possible values, with each value used at most once, which leaves 43 values in that
	 * range unused.
	 */
	public static final int wrap_content = 0x7f070152;

}
