package com.talmevan.calculator;

public final class R {
    private R() {
    }

    public static final class color {

        public static int color_on_surface = 2131034165;

        public static int color_secondary_text = 2131034166;

        public static int color_surface = 2131034167;

        public static int color_divider = 2131034163;

        public static int color_keypad_bg = 2131034164;

        private color() {
        }

    }


    public static final class drawable {

        public static int bg_fk_ac = 2131165319;
        public static int bg_fk_del = 2131165320;
        public static int bg_fk_eq = 2131165321;
        public static int bg_fk_num = 2131165322;
        public static int bg_fk_op = 2131165323;
        public static int bg_fk_tool = 2131165324;


        public static int bg_badge = 2131165309;

        public static int bg_btn_copy = 2131165310;

        public static int bg_btn_undo = 2131165311;

        public static int bg_circle_primary = 2131165312;

        public static int bg_fc_dock_left = 2131165313;

        public static int bg_fc_dock_right = 2131165314;

        public static int bg_fc_grip = 2131165315;

        public static int bg_fc_header = 2131165316;

        public static int bg_fc_keypad = 2131165317;

        public static int bg_fc_window = 2131165318;

        public static int bg_ws_card = 2131165337;

        public static int bg_ws_chip = 2131165338;

        public static int bg_ws_mr_off = 2131165339;

        public static int bg_float_header = 2131165325;

        public static int bg_float_key = 2131165326;

        public static int bg_float_key_op = 2131165327;

        public static int bg_float_window = 2131165328;

        public static int bg_mode_selected = 2131165329;

        public static int bg_payment_card = 2131165330;

        public static int bg_pill = 2131165331;

        public static int bg_plan_row = 2131165332;

        public static int bg_plan_row_on = 2131165333;

        public static int bg_setting_card = 2131165334;

        public static int bg_status_gradient = 2131165335;

        public static int bg_sub_card = 2131165336;


        public static int ic_back = 2131165375;

        public static int ic_copy = 2131165385;

        public static int ic_launcher_background = 2131165387;

        public static int ic_launcher_foreground = 2131165388;

        public static int ic_notification = 2131165396;

        public static int ic_settings = 2131165401;

        public static int ic_call = 2131165376;

        public static int ic_whatsapp = 2131165402;

        private drawable() {
        }

    }

    public static final class id {
        public static int action_settings = 2131230787;

        public static int btnCopy = 2131230828;

        public static int btnManage = 2131230832;

        public static int btnPlans = 2131230834;

        public static int btnContinue = 2131230827;


        public static int btnGrantAccessibility = 2131230829;

        public static int btnGrantOverlay = 2131230830;

        public static int btnSecondary = 2131230836;

        public static int btnPrimary = 2131230835;

        public static int btnCall = 2131230826;

        public static int btnSettings = 2131230837;

        public static int btnWhatsapp = 2131230840;

        public static int btnSmart = 2131230838;

        public static int btnSmartMinimize = 2131230839;

        public static int tvFeatures = 2131231312;

        public static int web = 2131231348;

        public static int payBox = 2131231154;
        public static int npBack = 2131231111;
        public static int npTitle = 2131231121;
        public static int npAdd = 2131231110;
        public static int npStatus = 2131231120;
        public static int npList = 2131231118;
        public static int npListBox = 2131231119;
        public static int npEmpty = 2131231117;
        public static int noteTitle = 2131231106;
        public static int notePreview = 2131231105;
        public static int noteDate = 2131231104;

        public static int subBack = 2131231248;
        public static int subHistory = 2131231249;
        public static int cardStatus = 2131230846;
        public static int tvStatusTitle = 2131231329;
        public static int tvStatusNote = 2131231327;
        public static int tvStatusTime = 2131231328;
        public static int tvTrx = 2131231332;
        public static int tvPlan = 2131231317;
        public static int tvPlanName = 2131231320;
        public static int tvPlanPrice = 2131231322;
        public static int tvSecure = 2131231324;
        public static int buyBar = 2131230842;

        public static int etAmount = 2131230934;
        public static int spinnerFrom = 2131231228;
        public static int etFrom = 2131230935;
        public static int spinnerTo = 2131231229;
        public static int etTo = 2131230936;
        public static int tvAmount = 2131231307;
        public static int tvResult = 2131231323;
        public static int tvFromCurrency = 2131231313;
        public static int tvToCurrency = 2131231331;
        public static int tvConvertedAmount = 2131231310;

        public static int npEditorBox = 2131231116;
        public static int npCopy = 2131231112;
        public static int npDelete = 2131231113;
        public static int npEditBody = 2131231114;
        public static int npEditTitle = 2131231115;

        public static int plansContainer = 2131231160;

        public static int settingsList = 2131231210;
        public static int rowAccount = 2131231178;
        public static int tvAccountTitle = 2131231306;
        public static int tvAccountSub = 2131231305;
        public static int rowSubscription = 2131231184;

        public static int rowHistory = 2131231183;

        public static int rowBackup = 2131231180;
        public static int tvBackupSub = 2131231308;

        public static int switchDark = 2131231254;
        public static int rowUnit = 2131231185;

        public static int rowExchange = 2131231182;


        public static int rowContact = 2131231181;


        public static int catLength = 2131230849;
        public static int catWeight = 2131230855;
        public static int catArea = 2131230848;
        public static int catVolume = 2131230854;
        public static int catTemperature = 2131230853;
        public static int catSpeed = 2131230852;
        public static int catPressure = 2131230851;
        public static int catPower = 2131230850;

        public static int switchAutoBackup = 2131231253;
        public static int rowAutoBackup = 2131231179;

        public static int progress = 2131231165;
        public static int fragmentContainer = 2131230980;

        public static int tvStatus = 2131231326;
        public static int btnHistory = 2131230831;
        public static int list = 2131231026;
        public static int tvEmpty = 2131231311;

        public static int planRow = 2131231159;
        public static int tvPlanDesc = 2131231319;
        public static int planRadio = 2131231158;
        public static int tvPlanBadge = 2131231318;
        public static int tvPlanPer = 2131231321;

        public static int tvMsg = 2131231316;
        public static int tvMeta = 2131231315;

        public static int toolbar = 2131231290;

        /* Floating calculator */
        public static int fcHeader = 2131230947;
        public static int fcMin = 2131230955;
        public static int fcName = 2131230956;
        public static int fcNameEdit = 2131230957;
        public static int fcNameOk = 2131230958;
        public static int fcAddTab = 2131230941;
        public static int fcCount = 2131230944;
        public static int fcClose = 2131230942;
        public static int fcResize = 2131230960;
        public static int fcEdgeL = 2131230945;
        public static int fcEdgeR = 2131230946;
        public static int fcResizeL = 2131230961;
        public static int fcHistoryBox = 2131230949;
        public static int fcHistoryText = 2131230952;
        public static int fcHistoryClear = 2131230951;
        public static int fcHistoryBtn = 2131230950;
        public static int fcKeypad = 2131230954;
        public static int fcUndo = 2131230966;
        public static int fcRedo = 2131230959;
        public static int fcCopy = 2131230943;
        public static int fcTapeScroll = 2131230963;
        public static int fcTape = 2131230962;
        public static int fcHint = 2131230948;
        public static int fcKeyMR = 2131230953;
        public static int fcToggle = 2131230964;
        public static int fcTotal = 2131230965;

        public static int wsTitle = 2131231365;
        public static int wsUndo = 2131231366;
        public static int wsRedo = 2131231362;
        public static int wsTapeScroll = 2131231364;
        public static int wsTape = 2131231363;
        public static int wsKeyMR = 2131231359;
        public static int wsKeyMPlus = 2131231358;
        public static int wsKeyMMinus = 2131231357;
        public static int wsKeypad = 2131231361;

        public static int tvChoose = 2131231309;

        public static int wsKeyboard = 2131231360;
        public static int tvSmartStatus = 2131231325;
        public static int btnNotepad = 2131230833;

        public static int tvUpdatedAt = 2131231333;

        public static int tvTitle = 2131231330;
        public static int tvHint = 2131231314;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131427357;
        public static int activity_notepad = 2131427358;
        public static int activity_payment_history = 2131427359;
        public static int activity_payment_web = 2131427360;
        public static int activity_settings = 2131427361;
        public static int activity_subscription = 2131427362;
        public static int activity_unit_conversion = 2131427363;
        public static int fragment_calculator = 2131427385;
        public static int floating_calculator = 2131427384;
        public static int fragment_exchange_rate = 2131427386;
        public static int fragment_unit_converter = 2131427387;
        public static int item_note = 2131427390;
        public static int dialog_smart = 2131427383;
        public static int item_payment = 2131427391;
        public static int item_plan = 2131427392;
        public static int activity_access_gate = 2131427356;

        private layout() {
        }
    }

    public static final class menu {

        public static int menu_main = 2131558400;

        private menu() {
        }
    }

    public static final class string {


        public static int app_name = 2131820576;

        public static int accessibility_service_label = 2131820572;
        public static int accessibility_service_desc = 2131820571;

        private string() {
        }


        public static int google_api_key = 2131820625;
        public static int default_web_client_id = 2131820614;
        public static int gcm_defaultSenderId = 2131820624;
        public static int google_app_id = 2131820626;
        public static int google_crash_reporting_api_key = 2131820627;
        public static int google_storage_bucket = 2131820628;
        public static int project_id = 2131820751;
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_foreground = 2131623937;
        public static int ic_launcher_round = 2131623938;

        private mipmap() {
        }
    }

    public static final class style {
        public static int WsAcKey = 2131887225;
        public static int WsDelKey = 2131887226;
        public static int WsEqKey = 2131887227;
        public static int WsKey = 2131887228;
        public static int WsMemKey = 2131887229;
        public static int PayChip = 2131886402;

        public static int FcAcKey = 2131886372;
        public static int FcDelKey = 2131886373;
        public static int FcEqKey = 2131886374;
        public static int FcKey = 2131886376;
        public static int FcMemKey = 2131886377;
        public static int FcOpKey = 2131886378;

        public static int WsOpKey = 2131887230;
        public static int WsTool = 2131887231;

        public static int FcTool = 2131886379;

        public static int FloatKey = 2131886380;
        public static int FloatOpKey = 2131886381;

        public static int FcHeadBtn = 2131886375;
        public static int CalcNumButton = 2131886367;
        public static int CalcOpButton = 2131886368;
        public static int TabTextAppearance = 2131886496;

        public static int Theme_MyApp = 2131886724;
        public static int UnitCatItem = 2131886840;

        private style() {
        }
    }

    public static final class xml {
        public static int accessibility_service_config = 2132017152;
        public static int backup_rules = 2132017153;
        public static int data_extraction_rules = 2132017154;

        private xml() {
        }
    }
}
