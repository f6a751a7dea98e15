/*
 * Keeps one table of int identifiers under readable names, with no methods and no behaviour beyond
 * setting up that table. Most fields are compile-time constants given their value in the
 * declaration; the rest are blank finals that the static initializer at the end of the class
 * assigns exactly once, when the class is first initialized. Taken together, both kinds rise by
 * one per declaration in the order the fields are listed, so each name here maps to its own int.
 * Other code reads these fields to refer to an identifier by name: the initialized ones are copied
 * into that code when it is compiled, while the blank ones are read from this class at run time.
 */
package com.ixderex.dashboard;

/**
 * Declared final so it cannot be subclassed; every member is static, so callers read the fields
 * through the class name and never need an instance.
 */
public final class ResourceIds {
    /**
     * Lowest value in the table. Each later field, whether it is set here or in the static block,
     * equals this value plus its zero-based position in the declaration order. For example,
     * accelerate is 14 places after ALT, so 2131361792 + 14 = 2131361806, and wrap_content, 690
     * places on, is 2131362482.
     */
    public static final int ALT = 2131361792;
    /**
     * Fields with an initializer like this one are constant variables: code in other classes gets
     * the literal value baked in when it is compiled, and reading them does not trigger
     * initialization of this class. If such a value is changed, classes that read it keep the old
     * number until they are recompiled too.
     */
    public static final int BOTTOM_END = 2131361793;
    public static final int BOTTOM_START = 2131361794;
    public static final int CTRL = 2131361795;
    public static final int FUNCTION = 2131361796;
    public static final int META = 2131361797;
    public static final int NO_DEBUG = 2131361798;
    public static final int SHIFT = 2131361799;
    public static final int SHOW_ALL = 2131361800;
    public static final int SHOW_PATH = 2131361801;
    public static final int SHOW_PROGRESS = 2131361802;
    public static final int SYM = 2131361803;
    public static final int TOP_END = 2131361804;
    public static final int TOP_START = 2131361805;
    /**
     * Lowercase names come after every uppercase one, which matches character-code order, where
     * each capital letter sorts before any lowercase letter. That is why TOP_START (2131361805) is
     * followed directly by accelerate (2131361806) and not placed among the t names.
     */
    public static final int accelerate = 2131361806;
    public static final int accessibility_action_clickable_span = 2131361807;
    /**
     * This series is ordered as strings, not by the number in the suffix: _0, _1, _10 through _19,
     * then _2, _20 and so on. The value therefore cannot be derived by adding the suffix to _0's
     * value. For example, _0 + 2 gives 2131361810, which belongs to _10, while _2 is 2131361820,
     * one past _19 at 2131361819.
     */
    public static final int accessibility_custom_action_0 = 2131361808;
    public static final int accessibility_custom_action_1 = 2131361809;
    public static final int accessibility_custom_action_10 = 2131361810;
    public static final int accessibility_custom_action_11 = 2131361811;
    public static final int accessibility_custom_action_12 = 2131361812;
    public static final int accessibility_custom_action_13 = 2131361813;
    public static final int accessibility_custom_action_14 = 2131361814;
    public static final int accessibility_custom_action_15 = 2131361815;
    public static final int accessibility_custom_action_16 = 2131361816;
    public static final int accessibility_custom_action_17 = 2131361817;
    public static final int accessibility_custom_action_18 = 2131361818;
    public static final int accessibility_custom_action_19 = 2131361819;
    public static final int accessibility_custom_action_2 = 2131361820;
    public static final int accessibility_custom_action_20 = 2131361821;
    public static final int accessibility_custom_action_21 = 2131361822;
    public static final int accessibility_custom_action_22 = 2131361823;
    public static final int accessibility_custom_action_23 = 2131361824;
    public static final int accessibility_custom_action_24 = 2131361825;
    public static final int accessibility_custom_action_25 = 2131361826;
    public static final int accessibility_custom_action_26 = 2131361827;
    public static final int accessibility_custom_action_27 = 2131361828;
    public static final int accessibility_custom_action_28 = 2131361829;
    public static final int accessibility_custom_action_29 = 2131361830;
    public static final int accessibility_custom_action_3 = 2131361831;
    public static final int accessibility_custom_action_30 = 2131361832;
    public static final int accessibility_custom_action_31 = 2131361833;
    public static final int accessibility_custom_action_4 = 2131361834;
    public static final int accessibility_custom_action_5 = 2131361835;
    public static final int accessibility_custom_action_6 = 2131361836;
    public static final int accessibility_custom_action_7 = 2131361837;
    public static final int accessibility_custom_action_8 = 2131361838;
    public static final int accessibility_custom_action_9 = 2131361839;
    /**
     * A name that is a prefix of another sorts first, so action (2131361840) precedes action0
     * (2131361841). actions, declared much later, is a separate identifier with its own value of
     * 2131361871.
     */
    public static final int action = 2131361840;
    public static final int action0 = 2131361841;
    public static final int action_bar = 2131361842;
    public static final int action_bar_activity_content = 2131361843;
    public static final int action_bar_container = 2131361844;
    public static final int action_bar_root = 2131361845;
    public static final int action_bar_spinner = 2131361846;
    public static final int action_bar_subtitle = 2131361847;
    public static final int action_bar_title = 2131361848;
    public static final int action_container = 2131361849;
    public static final int action_context_bar = 2131361850;
    public static final int action_divider = 2131361851;
    public static final int action_image = 2131361852;
    public static final int action_menu_divider = 2131361853;
    public static final int action_menu_presenter = 2131361854;
    public static final int action_mode_bar = 2131361855;
    public static final int action_mode_bar_stub = 2131361856;
    public static final int action_mode_close_button = 2131361857;
    public static final int action_text = 2131361858;
    /**
     * actionbarNavButton (2131361859) sorts before actionbar_compat (2131361860) because the
     * capital N has a lower character code than the underscore. Mixed naming styles therefore
     * interleave by character code, not by word.
     */
    public static final int actionbarNavButton = 2131361859;
    public static final int actionbar_compat = 2131361860;
    public static final int actionbar_compat_item_refresh = 2131361861;
    public static final int actionbar_compat_item_refresh_progress = 2131361862;
    public static final int actionbar_compat_title = 2131361863;
    /**
     * Blank final: it has no initializer and gets 2131361864 from the static block, the next value
     * after actionbar_compat_title's 2131361863. Because it is not a constant expression, it
     * cannot be used as a switch case label or as an annotation element. Reading it also forces
     * this class to initialize first, so it always holds its assigned value and never the default
     * 0.
     */
    public static final int actionbar_toolbar;
    /**
     * This field and the five below it are also blank finals. They take 2131361865 through
     * 2131361870 in declaration order, which closes the run up to actions.
     */
    public static final int actionbar_toolbar_billing;
    public static final int actionbar_toolbar_billing_history;
    public static final int actionbar_toolbar_referral;
    public static final int actionbar_toolbar_referral_transaction;
    public static final int actionbar_usage_details;
    public static final int actionbar_usage_subscription;
    /**
     * The initialized sequence resumes here. actionbar_compat_title is 2131361863, and the seven
     * blank finals in between take seven values, so this field is 2131361863 + 7 + 1 = 2131361871.
     */
    public static final int actions = 2131361871;
    public static final int activity_chooser_view_content = 2131361872;
    public static final int add = 2131361873;
    public static final int add_button = 2131361874;
    public static final int adjust_height = 2131361875;
    public static final int adjust_width = 2131361876;
    public static final int alertAddEmail = 2131361877;
    public static final int alertClass = 2131361878;
    public static final int alertDisableUntil = 2131361879;
    public static final int alertDisableWhat = 2131361880;
    public static final int alertEmail = 2131361881;
    public static final int alertEmailNew = 2131361882;
    public static final int alertExceeds = 2131361883;
    public static final int alertListNoResults = 2131361884;
    public static final int alertRemoveEmail = 2131361885;
    public static final int alertSmsNum = 2131361886;
    public static final int alertTitle = 2131361887;
    public static final int alertWhen = 2131361888;
    public static final int alert_list_header = 2131361889;
    public static final int alertsList = 2131361890;
    public static final int aligned = 2131361891;
    public static final int all = 2131361892;
    public static final int always = 2131361893;
    /**
     * A single blank final between always (2131361893) and animateToEnd (2131361895). The static
     * block gives it the value in between, 2131361894.
     */
    public static final int amount;
    public static final int animateToEnd = 2131361895;
    public static final int animateToStart = 2131361896;
    public static final int app_bar_layout = 2131361897;
    public static final int asConfigured = 2131361898;
    public static final int async = 2131361899;
    public static final int auto = 2131361900;
    public static final int autoComplete = 2131361901;
    public static final int autoCompleteToEnd = 2131361902;
    public static final int autoCompleteToStart = 2131361903;
    public static final int barrier = 2131361904;
    public static final int baseline = 2131361905;
    public static final int beforeTaxLabel = 2131361906;
    public static final int beginOnFirstDraw = 2131361907;
    public static final int beginning = 2131361908;
    public static final int billDtlInternetLineDesc = 2131361909;
    public static final int billDtlInternetLineTotal = 2131361910;
    public static final int billDtlTaxes = 2131361911;
    public static final int billDtlTaxesTotal = 2131361912;
    /**
     * These five blank finals sit between billDtlTaxesTotal (2131361912) and billingHistoryTitle
     * (2131361918). In declaration order they receive 2131361913 through 2131361917.
     */
    public static final int billingCurrentBillProgressBar;
    public static final int billingCycleText;
    public static final int billingHistoryListLayout;
    public static final int billingHistoryProgressBar;
    public static final int billingHistoryRecyclerView;
    public static final int billingHistoryTitle = 2131361918;
    public static final int billingItemList = 2131361919;
    /**
     * The three billingLine fields come before billing_history_fragment_container because a
     * capital L sorts before the underscore. As blank finals they take 2131361920 to 2131361922,
     * which fits between billingItemList (2131361919) and 2131361923.
     */
    public static final int billingLineAmount;
    public static final int billingLineDate;
    public static final int billingLineDescription;
    public static final int billing_history_fragment_container = 2131361923;
    public static final int blocking = 2131361924;
    public static final int bottom = 2131361925;
    public static final int bottomSheetTitle = 2131361926;
    public static final int bounce = 2131361927;
    public static final int btnBackToLogin = 2131361928;
    public static final int btnHelp = 2131361929;
    /**
     * btnInviteFriends and btnInviteMoreFriends are blank and take 2131361930 and 2131361931. That
     * leaves btnLiveChat and btnLogin, which follow with initializers, at 2131361932 and
     * 2131361933.
     */
    public static final int btnInviteFriends;
    public static final int btnInviteMoreFriends;
    public static final int btnLiveChat = 2131361932;
    public static final int btnLogin = 2131361933;
    public static final int btnOpenTroubleTicket = 2131361934;
    /**
     * Blank final placed between btnOpenTroubleTicket (2131361934) and btnReset (2131361936); it
     * receives 2131361935.
     */
    public static final int btnRafLink;
    public static final int btnReset = 2131361936;
    public static final int btnResetPw = 2131361937;
    public static final int btn_cancel = 2131361938;
    public static final int buttonPanel = 2131361939;
    public static final int cache_measures = 2131361940;
    public static final int call_date = 2131361941;
    public static final int call_direction_icon = 2131361942;
    public static final int called_mdn = 2131361943;
    public static final int cancel = 2131361944;
    public static final int cancel_action = 2131361945;
    public static final int cancel_button = 2131361946;
    /**
     * Takes 2131361947, between cancel_button (2131361946) and cardViewTitle (2131361948). The two
     * card names are distinct identifiers and cannot stand in for each other.
     */
    public static final int cardBillViewTitle;
    public static final int cardViewTitle = 2131361948;
    public static final int center = 2131361949;
    public static final int center_horizontal = 2131361950;
    public static final int center_vertical = 2131361951;
    public static final int chain = 2131361952;
    public static final int chains = 2131361953;
    public static final int checkbox = 2131361954;
    public static final int checked = 2131361955;
    public static final int child = 2131361956;
    public static final int chip = 2131361957;
    public static final int chip_group = 2131361958;
    public static final int chkAlertDisable = 2131361959;
    public static final int chkAlertEmail = 2131361960;
    public static final int chkAlertNotifyViaCloud = 2131361961;
    public static final int chkAlertSms = 2131361962;
    public static final int chronometer = 2131361963;
    public static final int circleView = 2131361964;
    public static final int clear_text = 2131361965;
    public static final int clip_horizontal = 2131361966;
    public static final int clip_vertical = 2131361967;
    /**
     * Blank final assigned 2131361968, the value between clip_vertical (2131361967) and
     * collapseActionView (2131361969).
     */
    public static final int closeIcon;
    public static final int collapseActionView = 2131361969;
    public static final int collapsing_toolbar = 2131361970;
    public static final int collapsing_toolbar_layout = 2131361971;
    public static final int confirm_button = 2131361972;
    public static final int container = 2131361973;
    public static final int content = 2131361974;
    public static final int contentPanel = 2131361975;
    public static final int content_frame = 2131361976;
    public static final int content_overlay = 2131361977;
    public static final int coordinator = 2131361978;
    public static final int cos = 2131361979;
    public static final int creditEarnedAmount = 2131361980;
    public static final int creditEarnedDate = 2131361981;
    /**
     * Blank and initialized fields can alternate within one run. currentBill (blank, 2131361982),
     * currentBillCard (initialized, 2131361983) and currentBillLabel (blank, 2131361984) still
     * step by one each, so value order follows position and not the kind of field.
     */
    public static final int currentBill;
    public static final int currentBillCard = 2131361983;
    public static final int currentBillLabel;
    public static final int custom = 2131361985;
    public static final int customPanel = 2131361986;
    public static final int cut = 2131361987;
    public static final int dark = 2131361988;
    /**
     * dataAmount and dataBucket receive 2131361989 and 2131361990, just before the initialized
     * dataIcon at 2131361991. dataUsageProgressBar, dataUsed and dateRange, further down, take
     * 2131361993, 2131361994 and 2131361996.
     */
    public static final int dataAmount;
    public static final int dataBucket;
    public static final int dataIcon = 2131361991;
    public static final int dataLayout = 2131361992;
    public static final int dataUsageProgressBar;
    public static final int dataUsed;
    public static final int date = 2131361995;
    public static final int dateRange;
    public static final int date_picker_actions = 2131361997;
    public static final int decelerate = 2131361998;
    public static final int decelerateAndComplete = 2131361999;
    public static final int decor_content_parent = 2131362000;
    public static final int default_activity_button = 2131362001;
    public static final int deltaRelative = 2131362002;
    public static final int dependency_ordering = 2131362003;
    public static final int design_bottom_sheet = 2131362004;
    public static final int design_menu_item_action_area = 2131362005;
    public static final int design_menu_item_action_area_stub = 2131362006;
    public static final int design_menu_item_text = 2131362007;
    public static final int design_navigation_view = 2131362008;
    public static final int details = 2131362009;
    /**
     * devListDesc sorts before deviceList because L has a lower code than i. The near-identical
     * deviceList (2131362013) and devicesList (2131362016) are different values, so each must be
     * referenced by its exact name.
     */
    public static final int devListDesc = 2131362010;
    public static final int devListTitle = 2131362011;
    public static final int devListUsage = 2131362012;
    public static final int deviceList = 2131362013;
    public static final int devicePreferencesBody = 2131362014;
    public static final int deviceProgress = 2131362015;
    public static final int devicesList = 2131362016;
    public static final int devicesNoResults = 2131362017;
    public static final int devicesProgress = 2131362018;
    public static final int dialog_button = 2131362019;
    public static final int dialog_title = 2131362020;
    public static final int dimensions = 2131362021;
    public static final int direct = 2131362022;
    public static final int disableHome = 2131362023;
    public static final int disablePostScroll = 2131362024;
    public static final int disableScroll = 2131362025;
    public static final int divider = 2131362026;
    public static final int dragDown = 2131362027;
    public static final int dragEnd = 2131362028;
    public static final int dragLeft = 2131362029;
    public static final int dragRight = 2131362030;
    public static final int dragStart = 2131362031;
    public static final int dragUp = 2131362032;
    public static final int drawer_layout = 2131362033;
    public static final int dropdown_menu = 2131362034;
    /**
     * Blank final between dropdown_menu (2131362034) and easeIn (2131362036); it is set to
     * 2131362035.
     */
    public static final int earnedCreditsList;
    public static final int easeIn = 2131362036;
    public static final int easeInOut = 2131362037;
    public static final int easeOut = 2131362038;
    public static final int edit = 2131362039;
    public static final int editTingPassword = 2131362040;
    public static final int editTingUsername = 2131362041;
    public static final int edit_query = 2131362042;
    public static final int email = 2131362043;
    public static final int end = 2131362044;
    public static final int end_padder = 2131362045;
    public static final int enterAlways = 2131362046;
    public static final int enterAlwaysCollapsed = 2131362047;
    public static final int exitUntilCollapsed = 2131362048;
    public static final int expand_activities_button = 2131362049;
    public static final int expanded_menu = 2131362050;
    public static final int extras = 2131362051;
    /**
     * Five blank finals follow the initialized extras (2131362051). They take 2131362052 through
     * 2131362056, with extrasListLayout1 and extrasListLayout2 after extrasListLayout because a
     * longer name sharing a prefix sorts later.
     */
    public static final int extrasAmount;
    public static final int extrasCharges;
    public static final int extrasListLayout;
    public static final int extrasListLayout1;
    public static final int extrasListLayout2;
    public static final int fade = 2131362057;
    public static final int fill = 2131362058;
    public static final int fill_horizontal = 2131362059;
    public static final int fill_vertical = 2131362060;
    public static final int filled = 2131362061;
    public static final int filter_chip = 2131362062;
    public static final int fitToContents = 2131362063;
    public static final int fixed = 2131362064;
    public static final int flip = 2131362065;
    public static final int forever = 2131362066;
    /**
     * fragmentContainer (2131362067) and fragment_container (2131362068) are separate identifiers
     * that differ only in style. Code that finds an item by one will not find an item tagged with
     * the other.
     */
    public static final int fragmentContainer = 2131362067;
    public static final int fragment_container = 2131362068;
    public static final int ghost_view = 2131362069;
    public static final int ghost_view_holder = 2131362070;
    public static final int gone = 2131362071;
    public static final int graph = 2131362072;
    public static final int graph_wrap = 2131362073;
    public static final int group_divider = 2131362074;
    public static final int grouping = 2131362075;
    public static final int groups = 2131362076;
    /**
     * Receives 2131362077 from the static block, between graph-related and grouping names above
     * and hardwareLabel (2131362078) just below.
     */
    public static final int hardwareAmount;
    public static final int hardwareLabel = 2131362078;
    public static final int hideable = 2131362079;
    public static final int home = 2131362080;
    public static final int homeAsUp = 2131362081;
    public static final int honorRequest = 2131362082;
    /**
     * Blank final set to 2131362083. icon_group (2131362084) and icon_only (2131362085), which
     * follow it, are distinct identifiers and not variants of this one.
     */
    public static final int icon;
    public static final int icon_group = 2131362084;
    public static final int icon_only = 2131362085;
    public static final int ifRoom = 2131362086;
    public static final int ignore = 2131362087;
    public static final int ignoreRequest = 2131362088;
    public static final int image = 2131362089;
    public static final int imgCall = 2131362090;
    public static final int imgDeviceIcon = 2131362091;
    public static final int imgLogo = 2131362092;
    public static final int imgMegabytesDollar = 2131362093;
    public static final int imgMessagesDollar = 2131362094;
    public static final int imgMinExtraCharges = 2131362095;
    public static final int img_fingerprint = 2131362096;
    public static final int info = 2131362097;
    public static final int infoIcon = 2131362098;
    public static final int infoLayout = 2131362099;
    public static final int infoText = 2131362100;
    public static final int invisible = 2131362101;
    public static final int italic = 2131362102;
    /**
     * Set to 2131362103 in the static block, directly before the initialized itemLabel
     * (2131362104).
     */
    public static final int itemAmount;
    public static final int itemLabel = 2131362104;
    public static final int item_description = 2131362105;
    public static final int item_status = 2131362106;
    public static final int item_subtitle = 2131362107;
    public static final int item_title = 2131362108;
    public static final int item_touch_helper_previous_elevation = 2131362109;
    public static final int jumpToEnd = 2131362110;
    public static final int jumpToStart = 2131362111;
    public static final int labeled = 2131362112;
    public static final int largeLabel = 2131362113;
    public static final int layout = 2131362114;
    public static final int lblAlertExceedsThreshold = 2131362115;
    public static final int lblAlertTitle = 2131362116;
    public static final int lblAlertWhen = 2131362117;
    public static final int lblDevicePrefsTitle = 2131362118;
    public static final int lblMessages = 2131362119;
    public static final int lblMinutes = 2131362120;
    /**
     * Takes 2131362121, between lblMinutes (2131362120) and lblRafTitle (2131362122).
     */
    public static final int lblRafDetails;
    public static final int lblRafTitle = 2131362122;
    public static final int left = 2131362123;
    public static final int left_drawer = 2131362124;
    public static final int light = 2131362125;
    public static final int line1 = 2131362126;
    public static final int line3 = 2131362127;
    public static final int linear = 2131362128;
    public static final int linearLayout = 2131362129;
    /**
     * Blank final assigned 2131362130, between linearLayout (2131362129) and listMode
     * (2131362131).
     */
    public static final int listLayout;
    public static final int listMode = 2131362131;
    public static final int list_item = 2131362132;
    public static final int liveChatStatus = 2131362133;
    public static final int llAlertDetail = 2131362134;
    public static final int llAlertDisable = 2131362135;
    public static final int llAlertEmail = 2131362136;
    public static final int llAlertSms = 2131362137;
    public static final int llAlertsProgress = 2131362138;
    public static final int llBillDtlTaxHeader = 2131362139;
    public static final int llBillOverview = 2131362140;
    public static final int llBillTotal = 2131362141;
    public static final int llBillingDetailProgress = 2131362142;
    public static final int llBillingHistoryProgress = 2131362143;
    /**
     * llCreditsEarned (2131362144) and llProgress below (2131362156) are the only blank finals
     * among the ll fields. Every other ll name carries its value inline.
     */
    public static final int llCreditsEarned;
    public static final int llDashboardMain = 2131362145;
    public static final int llDevicePrefs = 2131362146;
    public static final int llDevicesProgress = 2131362147;
    public static final int llInternetBillTotal = 2131362148;
    public static final int llMDNDialog = 2131362149;
    public static final int llMDNDialogWrap = 2131362150;
    public static final int llMegabytesDetail = 2131362151;
    public static final int llMessageDetail = 2131362152;
    public static final int llMinCallContact = 2131362153;
    public static final int llMinutesDetail = 2131362154;
    public static final int llPrefsProgress = 2131362155;
    public static final int llProgress;
    public static final int llResetConfirmation = 2131362157;
    public static final int llResetForm = 2131362158;
    public static final int llSplash = 2131362159;
    public static final int llSupportContact1 = 2131362160;
    public static final int llSwitch = 2131362161;
    public static final int llTextPrompt = 2131362162;
    public static final int llUsageDetailProgress = 2131362163;
    public static final int logoSplash = 2131362164;
    public static final int manage_alerts_fragment_container = 2131362165;
    public static final int masked = 2131362166;
    public static final int media_actions = 2131362167;
    public static final int megabytes_date = 2131362168;
    public static final int megabytes_item_icon = 2131362169;
    public static final int megabytes_usage = 2131362170;
    public static final int menu_add_alert = 2131362171;
    public static final int menu_billing = 2131362172;
    public static final int menu_cancel_alert = 2131362173;
    public static final int menu_device_options = 2131362174;
    public static final int menu_discard = 2131362175;
    public static final int menu_refresh = 2131362176;
    public static final int menu_settings = 2131362177;
    public static final int message = 2131362178;
    /**
     * messageAndMinuteLayout (2131362179) and meteredLayout (2131362183) are blank and are set in
     * the static block. The initialized message_* fields take the values between them.
     */
    public static final int messageAndMinuteLayout;
    public static final int message_date = 2131362180;
    public static final int message_details = 2131362181;
    public static final int message_item_icon = 2131362182;
    public static final int meteredLayout;
    public static final int middle = 2131362184;
    public static final int minAmount;
    public static final int minBucket;
    public static final int minIcon = 2131362187;
    public static final int minLayout = 2131362188;
    public static final int minUsed;
    public static final int mini = 2131362190;
    public static final int mnuNavTitle = 2131362191;
    public static final int mnuSeparatorBottom = 2131362192;
    public static final int mnuSeparatorTop = 2131362193;
    /**
     * mobileServiceAmount (2131362194) and mobileServiceListLayout (2131362196) are blank finals
     * around the initialized mobileServiceLabel (2131362195).
     */
    public static final int mobileServiceAmount;
    public static final int mobileServiceLabel = 2131362195;
    public static final int mobileServiceListLayout;
    public static final int month_grid = 2131362197;
    public static final int month_navigation_bar = 2131362198;
    public static final int month_navigation_fragment_toggle = 2131362199;
    public static final int month_navigation_next = 2131362200;
    public static final int month_navigation_previous = 2131362201;
    public static final int month_title = 2131362202;
    public static final int motion_base = 2131362203;
    /**
     * msgAmount and msgBucket receive 2131362204 and 2131362205; msgUsed, after msgIcon and
     * msgLayout, receives 2131362208.
     */
    public static final int msgAmount;
    public static final int msgBucket;
    public static final int msgIcon = 2131362206;
    public static final int msgLayout = 2131362207;
    public static final int msgUsed;
    public static final int mtrl_calendar_day_selector_frame = 2131362209;
    public static final int mtrl_calendar_days_of_week = 2131362210;
    public static final int mtrl_calendar_frame = 2131362211;
    public static final int mtrl_calendar_main_pane = 2131362212;
    public static final int mtrl_calendar_months = 2131362213;
    public static final int mtrl_calendar_selection_frame = 2131362214;
    public static final int mtrl_calendar_text_input_frame = 2131362215;
    public static final int mtrl_calendar_year_selector_frame = 2131362216;
    public static final int mtrl_card_checked_layer_id = 2131362217;
    public static final int mtrl_child_content_container = 2131362218;
    public static final int mtrl_internal_children_alpha_tag = 2131362219;
    public static final int mtrl_picker_fullscreen = 2131362220;
    public static final int mtrl_picker_header = 2131362221;
    public static final int mtrl_picker_header_selection_text = 2131362222;
    public static final int mtrl_picker_header_title_and_selection = 2131362223;
    public static final int mtrl_picker_header_toggle = 2131362224;
    public static final int mtrl_picker_text_input_date = 2131362225;
    public static final int mtrl_picker_text_input_range_end = 2131362226;
    public static final int mtrl_picker_text_input_range_start = 2131362227;
    public static final int mtrl_picker_title_text = 2131362228;
    public static final int multiply = 2131362229;
    /**
     * This field and the next are blank finals set to 2131362230 and 2131362231, between multiply
     * (2131362229) and name (2131362232).
     */
    public static final int myTingDataMax;
    public static final int myTingDataUsage;
    public static final int name = 2131362232;
    public static final int navigation_header_container = 2131362233;
    public static final int never = 2131362234;
    /**
     * nickName is 2131362235 and nonMeteredLayout is 2131362237; noScroll (2131362236) sits
     * between them because capital S sorts before n.
     */
    public static final int nickName;
    public static final int noScroll = 2131362236;
    public static final int nonMeteredLayout;
    public static final int none = 2131362238;
    public static final int normal = 2131362239;
    public static final int notification_background = 2131362240;
    public static final int notification_main_column = 2131362241;
    public static final int notification_main_column_container = 2131362242;
    public static final int off = 2131362243;
    public static final int on = 2131362244;
    public static final int outline = 2131362245;
    public static final int packed = 2131362246;
    public static final int parallax = 2131362247;
    public static final int parent = 2131362248;
    public static final int parentPanel = 2131362249;
    public static final int parentRelative = 2131362250;
    public static final int parent_matrix = 2131362251;
    public static final int password_toggle = 2131362252;
    public static final int path = 2131362253;
    public static final int pathRelative = 2131362254;
    public static final int peekHeight = 2131362255;
    public static final int percent = 2131362256;
    /**
     * Blank final assigned 2131362257, between percent (2131362256) and pin (2131362258).
     */
    public static final int phoneNumber;
    public static final int pin = 2131362258;
    public static final int position = 2131362259;
    public static final int postLayout = 2131362260;
    public static final int preferences_fragment_container = 2131362261;
    public static final int prefsProgress = 2131362262;
    /**
     * progressBar (2131362263) and progressBarTransactions (2131362264) come before
     * progress_circular (2131362265) because capital B sorts ahead of the underscore.
     */
    public static final int progressBar;
    public static final int progressBarTransactions;
    public static final int progress_circular = 2131362265;
    public static final int progress_horizontal = 2131362266;
    public static final int radio = 2131362267;
    public static final int ratio = 2131362268;
    public static final int rectangles = 2131362269;
    /**
     * Set to 2131362270. The initialized referralCardTitle (2131362271) follows it, since the
     * longer name with the same prefix sorts after.
     */
    public static final int referralCard;
    public static final int referralCardTitle = 2131362271;
    public static final int referralIcon = 2131362272;
    public static final int refresh_alerts = 2131362273;
    public static final int refresh_billing_list = 2131362274;
    public static final int refresh_credits = 2131362275;
    public static final int refresh_device_list = 2131362276;
    public static final int refresh_devices = 2131362277;
    public static final int refresh_usage = 2131362278;
    public static final int refresh_usage_list = 2131362279;
    public static final int reverseSawtooth = 2131362280;
    public static final int right = 2131362281;
    public static final int right_icon = 2131362282;
    public static final int right_side = 2131362283;
    public static final int roam_tier1 = 2131362284;
    public static final int roam_tier2 = 2131362285;
    public static final int roam_tier3 = 2131362286;
    public static final int roam_tier5 = 2131362287;
    public static final int rootContent = 2131362288;
    public static final int rounded = 2131362289;
    public static final int rowIcon = 2131362290;
    public static final int rowText = 2131362291;
    public static final int save = 2131362292;
    public static final int save_non_transition_alpha = 2131362293;
    public static final int save_overlay_view = 2131362294;
    public static final int sawtooth = 2131362295;
    public static final int scale = 2131362296;
    public static final int screen = 2131362297;
    public static final int scrlLayout = 2131362298;
    public static final int scroll = 2131362299;
    public static final int scrollIndicatorDown = 2131362300;
    public static final int scrollIndicatorUp = 2131362301;
    public static final int scrollView = 2131362302;
    public static final int scrollable = 2131362303;
    public static final int search_badge = 2131362304;
    public static final int search_bar = 2131362305;
    public static final int search_button = 2131362306;
    public static final int search_close_btn = 2131362307;
    public static final int search_edit_frame = 2131362308;
    public static final int search_go_btn = 2131362309;
    public static final int search_mag_icon = 2131362310;
    public static final int search_plate = 2131362311;
    public static final int search_src_text = 2131362312;
    public static final int search_voice_btn = 2131362313;
    /**
     * Takes 2131362314, between search_voice_btn (2131362313) and select_dialog_listview
     * (2131362315).
     */
    public static final int seeCurrentBillDetail;
    public static final int select_dialog_listview = 2131362315;
    public static final int selected = 2131362316;
    public static final int selectorTitles = 2131362317;
    /**
     * serviceAmount and serviceLabel receive 2131362318 and 2131362319. shippingAmount, after the
     * initialized shipping (2131362320), receives 2131362321.
     */
    public static final int serviceAmount;
    public static final int serviceLabel;
    public static final int shipping = 2131362320;
    public static final int shippingAmount;
    public static final int shippingLayout = 2131362322;
    public static final int shortcut = 2131362323;
    public static final int showCustom = 2131362324;
    public static final int showHome = 2131362325;
    public static final int showTitle = 2131362326;
    public static final int sin = 2131362327;
    public static final int skipCollapsed = 2131362328;
    public static final int slide = 2131362329;
    public static final int sliding_tabs = 2131362330;
    public static final int smallLabel = 2131362331;
    public static final int snackbar_action = 2131362332;
    public static final int snackbar_text = 2131362333;
    public static final int snap = 2131362334;
    public static final int snapMargins = 2131362335;
    public static final int spacer = 2131362336;
    public static final int spline = 2131362337;
    public static final int split_action_bar = 2131362338;
    public static final int spread = 2131362339;
    public static final int spread_inside = 2131362340;
    public static final int square = 2131362341;
    public static final int src_atop = 2131362342;
    public static final int src_in = 2131362343;
    public static final int src_over = 2131362344;
    public static final int standard = 2131362345;
    public static final int start = 2131362346;
    public static final int startHorizontal = 2131362347;
    public static final int startVertical = 2131362348;
    public static final int staticLayout = 2131362349;
    public static final int staticPostLayout = 2131362350;
    public static final int status_bar_latest_event_content = 2131362351;
    public static final int stop = 2131362352;
    public static final int stretch = 2131362353;
    /**
     * subTitle sorts before submenuarrow because capital T has a lower code than m; its static
     * value is 2131362354.
     */
    public static final int subTitle;
    public static final int submenuarrow = 2131362355;
    public static final int submit_area = 2131362356;
    /**
     * The three subscription fields take 2131362357 to 2131362359. The summery fields follow:
     * three blank ones at 2131362360 to 2131362362, the initialized summeryTileLayout at
     * 2131362363, then two more blank ones at 2131362364 and 2131362365.
     */
    public static final int subscriptionDataUsage;
    public static final int subscriptionNickname;
    public static final int subscriptionPhone;
    public static final int summeryDateRange;
    public static final int summeryIncludedInYourPlanValue;
    public static final int summeryTile;
    public static final int summeryTileLayout = 2131362363;
    public static final int summeryTotalUsageTitle;
    public static final int summeryTotalUsageValue;
    /**
     * These four blank finals run 2131362366 to 2131362369, and the initialized switchSummary
     * continues at 2131362370.
     */
    public static final int swipeRefreshBilling;
    public static final int swipeRefreshUsage;
    public static final int switchLine;
    public static final int switchProgressBarLayout;
    public static final int switchSummary = 2131362370;
    public static final int switchValue = 2131362371;
    public static final int tabMode = 2131362372;
    public static final int tab_fragment = 2131362373;
    /**
     * Blank final set to 2131362374, between tab_fragment (2131362373) and
     * tag_accessibility_actions (2131362375).
     */
    public static final int tabs;
    public static final int tag_accessibility_actions = 2131362375;
    public static final int tag_accessibility_clickable_spans = 2131362376;
    public static final int tag_accessibility_heading = 2131362377;
    public static final int tag_accessibility_pane_title = 2131362378;
    public static final int tag_screen_reader_focusable = 2131362379;
    public static final int tag_transition_group = 2131362380;
    public static final int tag_unhandled_key_event_manager = 2131362381;
    public static final int tag_unhandled_key_listeners = 2131362382;
    public static final int tax = 2131362383;
    /**
     * Takes 2131362384, one above tax (2131362383) and one below taxLayout (2131362385).
     */
    public static final int taxAmount;
    public static final int taxLayout = 2131362385;
    public static final int test_checkbox_android_button_tint = 2131362386;
    public static final int test_checkbox_app_button_tint = 2131362387;
    public static final int text = 2131362388;
    public static final int text2 = 2131362389;
    public static final int textEnd = 2131362390;
    public static final int textInputPrompt = 2131362391;
    public static final int textSpacerNoButtons = 2131362392;
    public static final int textSpacerNoTitle = 2131362393;
    public static final int textStart = 2131362394;
    public static final int textValue = 2131362395;
    public static final int textView = 2131362396;
    public static final int text_input_end_icon = 2131362397;
    public static final int text_input_start_icon = 2131362398;
    public static final int textinput_counter = 2131362399;
    public static final int textinput_error = 2131362400;
    public static final int textinput_helper_text = 2131362401;
    public static final int tilPassword = 2131362402;
    public static final int tilUsername = 2131362403;
    public static final int time = 2131362404;
    /**
     * Blank final set to 2131362405. titleDivider, title_template and title_view, which follow,
     * are separate identifiers with their own values.
     */
    public static final int title;
    public static final int titleDivider = 2131362406;
    public static final int titleDividerNoCustom = 2131362407;
    public static final int title_template = 2131362408;
    public static final int title_view = 2131362409;
    public static final int toggle = 2131362410;
    public static final int top = 2131362411;
    public static final int topContent = 2131362412;
    public static final int topPanel = 2131362413;
    public static final int total = 2131362414;
    /**
     * totalAmount and totalLabel take 2131362415 and 2131362416, directly after the initialized
     * total at 2131362414.
     */
    public static final int totalAmount;
    public static final int totalLabel;
    public static final int touch_outside = 2131362417;
    public static final int transitionToEnd = 2131362418;
    public static final int transitionToStart = 2131362419;
    public static final int transition_current_scene = 2131362420;
    public static final int transition_layout_save = 2131362421;
    public static final int transition_position = 2131362422;
    public static final int transition_scene_layoutid_cache = 2131362423;
    public static final int transition_transform = 2131362424;
    public static final int triangle = 2131362425;
    public static final int txtBillDate = 2131362426;
    public static final int txtBillHistory = 2131362427;
    public static final int txtBillLine2 = 2131362428;
    public static final int txtBillOverview = 2131362429;
    /**
     * txtCreditsEarned (2131362430) and txtFriendsJoined (2131362432, two lines down) are blank
     * finals on either side of the initialized txtError (2131362431).
     */
    public static final int txtCreditsEarned;
    public static final int txtError = 2131362431;
    public static final int txtFriendsJoined;
    public static final int txtGlobalError = 2131362433;
    public static final int txtInternetBillDate = 2131362434;
    public static final int txtInternetUsageTotal = 2131362435;
    public static final int txtLiveChat = 2131362436;
    public static final int txtPromptLabel = 2131362437;
    public static final int txtResetTitle = 2131362438;
    public static final int txtSupportDept1 = 2131362439;
    public static final int txtSupportHours1 = 2131362440;
    public static final int txtSupportNumber1 = 2131362441;
    public static final int txtSupportStatus1 = 2131362442;
    public static final int txtTryAgain = 2131362443;
    public static final int txtUsageTotal = 2131362444;
    public static final int txtViewBill = 2131362445;
    public static final int unchecked = 2131362446;
    public static final int uniform = 2131362447;
    public static final int unlabeled = 2131362448;
    public static final int unlimitedMessage = 2131362449;
    public static final int up = 2131362450;
    public static final int usageActionList = 2131362451;
    public static final int usageDetail = 2131362452;
    public static final int usageDetailNoResults = 2131362453;
    public static final int usageIndicator = 2131362454;
    public static final int usageIndicatorMb = 2131362455;
    public static final int usageIndicatorMin = 2131362456;
    public static final int usageIndicatorMsg = 2131362457;
    public static final int usageList = 2131362458;
    /**
     * usageNickname and usagePhone are set to 2131362459 and 2131362460. The three
     * usageSubscription fields below take 2131362462 to 2131362464, on either side of the
     * initialized usageProgress (2131362461).
     */
    public static final int usageNickname;
    public static final int usagePhone;
    public static final int usageProgress = 2131362461;
    public static final int usageSubscriptionDetailsRecyclerView;
    public static final int usageSubscriptionRecyclerView;
    public static final int usageSubscriptionsSwipeRefresh;
    public static final int useLogo = 2131362465;
    /**
     * The three view fields here are blank and get 2131362466 to 2131362468. viewPager
     * (2131362467) differs from the lowercase viewpager (2131362471) declared below, so the two
     * are not interchangeable.
     */
    public static final int viewBillHistory;
    public static final int viewPager;
    public static final int viewUsageDetail;
    public static final int view_offset_helper = 2131362469;
    public static final int view_tree_view_model_store_owner = 2131362470;
    public static final int viewpager = 2131362471;
    public static final int visible = 2131362472;
    public static final int vm_basic = 2131362473;
    public static final int vm_english = 2131362474;
    public static final int vm_premium = 2131362475;
    public static final int vm_spanish = 2131362476;
    public static final int vm_visual = 2131362477;
    public static final int webViewPlaceholder = 2131362478;
    public static final int wide = 2131362479;
    public static final int withText = 2131362480;
    public static final int wrap = 2131362481;
    /**
     * Highest value, 2131361792 + 690. An int can hold up to 2147483647, which leaves 2147483647 −
     * 2131362482 = 16121165 higher values before the sequence would overflow.
     */
    public static final int wrap_content = 2131362482;

    static {
        // Runs once, when the class is initialized, before any outside code can read a blank
        // final. Java requires each blank final to be assigned exactly once here, and a missing or
        // repeated assignment stops compilation. Each line assigns a literal and reads nothing, so
        // the order of these lines has no effect; it simply follows the declaration order.
        actionbar_toolbar = 2131361864;
        actionbar_toolbar_billing = 2131361865;
        actionbar_toolbar_billing_history = 2131361866;
        actionbar_toolbar_referral = 2131361867;
        actionbar_toolbar_referral_transaction = 2131361868;
        actionbar_usage_details = 2131361869;
        actionbar_usage_subscription = 2131361870;
        // Fills the single slot between always and animateToEnd: 2131361893 + 1 = 2131361894.
        amount = 2131361894;
        billingCurrentBillProgressBar = 2131361913;
        billingCycleText = 2131361914;
        billingHistoryListLayout = 2131361915;
        billingHistoryProgressBar = 2131361916;
        billingHistoryRecyclerView = 2131361917;
        billingLineAmount = 2131361920;
        billingLineDate = 2131361921;
        billingLineDescription = 2131361922;
        // btnInviteFriends and btnInviteMoreFriends take consecutive values, then the sequence
        // jumps to btnRafLink at 2131361935. The three values skipped here belong to initialized
        // fields: btnLiveChat, btnLogin and btnOpenTroubleTicket.
        btnInviteFriends = 2131361930;
        btnInviteMoreFriends = 2131361931;
        btnRafLink = 2131361935;
        cardBillViewTitle = 2131361947;
        closeIcon = 2131361968;
        currentBill = 2131361982;
        currentBillLabel = 2131361984;
        dataAmount = 2131361989;
        dataBucket = 2131361990;
        dataUsageProgressBar = 2131361993;
        dataUsed = 2131361994;
        dateRange = 2131361996;
        earnedCreditsList = 2131362035;
        extrasAmount = 2131362052;
        extrasCharges = 2131362053;
        extrasListLayout = 2131362054;
        extrasListLayout1 = 2131362055;
        extrasListLayout2 = 2131362056;
        hardwareAmount = 2131362077;
        // icon gets 2131362083 while its neighbours in this block, hardwareAmount and itemAmount,
        // are 2131362077 and 2131362103. Gaps between lines here only show how many initialized
        // fields lie between the blank ones.
        icon = 2131362083;
        itemAmount = 2131362103;
        lblRafDetails = 2131362121;
        listLayout = 2131362130;
        llCreditsEarned = 2131362144;
        llProgress = 2131362156;
        messageAndMinuteLayout = 2131362179;
        meteredLayout = 2131362183;
        minAmount = 2131362185;
        minBucket = 2131362186;
        minUsed = 2131362189;
        mobileServiceAmount = 2131362194;
        mobileServiceListLayout = 2131362196;
        msgAmount = 2131362204;
        msgBucket = 2131362205;
        msgUsed = 2131362208;
        myTingDataMax = 2131362230;
        myTingDataUsage = 2131362231;
        nickName = 2131362235;
        nonMeteredLayout = 2131362237;
        phoneNumber = 2131362257;
        progressBar = 2131362263;
        progressBarTransactions = 2131362264;
        referralCard = 2131362270;
        seeCurrentBillDetail = 2131362314;
        serviceAmount = 2131362318;
        serviceLabel = 2131362319;
        shippingAmount = 2131362321;
        subTitle = 2131362354;
        subscriptionDataUsage = 2131362357;
        subscriptionNickname = 2131362358;
        subscriptionPhone = 2131362359;
        summeryDateRange = 2131362360;
        summeryIncludedInYourPlanValue = 2131362361;
        summeryTile = 2131362362;
        summeryTotalUsageTitle = 2131362364;
        summeryTotalUsageValue = 2131362365;
        swipeRefreshBilling = 2131362366;
        swipeRefreshUsage = 2131362367;
        switchLine = 2131362368;
        switchProgressBarLayout = 2131362369;
        tabs = 2131362374;
        taxAmount = 2131362384;
        // title's 2131362405 equals ALT's value plus 613, its position in the declaration list.
        // Any new blank final therefore needs a value that matches its position, or the one-step
        // pattern breaks.
        title = 2131362405;
        totalAmount = 2131362415;
        totalLabel = 2131362416;
        txtCreditsEarned = 2131362430;
        txtFriendsJoined = 2131362432;
        usageNickname = 2131362459;
        usagePhone = 2131362460;
        usageSubscriptionDetailsRecyclerView = 2131362462;
        usageSubscriptionRecyclerView = 2131362463;
        usageSubscriptionsSwipeRefresh = 2131362464;
        // Last three assignments. viewUsageDetail's 2131362468 leaves view_offset_helper through
        // wrap_content, all initialized, to carry the sequence on to 2131362482.
        viewBillHistory = 2131362466;
        viewPager = 2131362467;
        viewUsageDetail = 2131362468;
    }
}
