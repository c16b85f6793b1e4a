package com.obvilor.app;

public final class R {

    private R() {
    }

    public static final class color {
        public static int black = 2131099681;
        public static int card_bg_01 = 2131099692;
        public static int color_item = 2131099697;
        public static int ic_launcher_background = 2131099746;
        public static int icon_01 = 2131099747;
        public static int purple_200 = 2131100412;
        public static int purple_500 = 2131100413;
        public static int purple_700 = 2131100414;
        public static int teal_200 = 2131100427;
        public static int teal_700 = 2131100428;
        public static int title_1 = 2131100429;
        public static int title_2 = 2131100430;
        public static int white = 2131100436;

        private color() {
        }
    }

    public static final class string {
        public static int Confirm_password = 2131886080;
        public static int Please_enter_password = 2131886081;
        public static int Temp_control_off = 2131886082;
        public static int app_name = 2131886111;
        public static int balanced_delay = 2131886113;
        public static int balanced_startup_threshold = 2131886114;
        public static int battery_count = 2131886115;
        public static int battery_information = 2131886116;
        public static int battery_left = 2131886117;
        public static int battery_sn = 2131886118;
        public static int battery_status = 2131886119;
        public static int battery_type = 2131886120;
        public static int bluetooth_name = 2131886121;
        public static int bluetooth_not_connected = 2131886122;
        public static int bluetooth_scan = 2131886123;
        public static int bms_control = 2131886124;
        public static int bms_service_resumed = 2131886125;
        public static int bms_time = 2131886126;
        public static int browse_files = 2131886133;
        public static int bt = 2131886134;
        public static int bt_connect = 2131886135;
        public static int cancel = 2131886143;
        public static int cancels_update = 2131886144;
        public static int cell_voltage = 2131886145;
        public static int charging_high_temperature = 2131886149;
        public static int charging_high_temperature_recovery = 2131886150;
        public static int charging_overcurrent_delay = 2131886151;
        public static int charging_overcurrent_protection = 2131886152;
        public static int charging_status = 2131886153;
        public static int clear_the_current_to_zero = 2131886155;
        public static int click_connect = 2131886156;
        public static int compulsory_charging_control = 2131886157;
        public static int confirm = 2131886158;
        public static int connect_the_device = 2131886159;
        public static int connected = 2131886160;
        public static int connected_starting = 2131886161;
        public static int connected_to_server = 2131886162;
        public static int connected_waiting_for_login = 2131886163;
        public static int connecting = 2131886164;
        public static int connection_failed = 2131886165;
        public static int connection_interrupted = 2131886166;
        public static int current_parameters = 2131886167;
        public static int current_password = 2131886168;
        public static int current_threshold = 2131886169;
        public static int current_zeroing = 2131886170;
        public static int customer_model = 2131886171;
        public static int customer_name = 2131886172;
        public static int cycle_times = 2131886173;
        public static int cycles = 2131886174;
        public static int data_error = 2131886175;
        public static int data_receive_error = 2131886176;
        public static int data_send_failed = 2131886177;
        public static int design_capacity = 2131886178;
        public static int design_cycle_times = 2131886179;
        public static int device_connected = 2131886181;
        public static int device_disconnected = 2131886182;
        public static int device_info = 2131886183;
        public static int device_not_connected = 2131886184;
        public static int device_read_error = 2131886185;
        public static int disable_temperature = 2131886186;
        public static int discharge_high_temperature = 2131886187;
        public static int discharge_low_temperature_recovery = 2131886188;
        public static int discharge_mos = 2131886189;
        public static int discharge_overcurrent_delay = 2131886190;
        public static int discharge_overcurrent_protection = 2131886191;
        public static int discharge_state = 2131886192;
        public static int disconnecting = 2131886193;
        public static int enable_bluetooth = 2131886194;
        public static int enable_temperature = 2131886195;
        public static int equilibrium_parameters = 2131886196;
        public static int equilibrium_start_voltage = 2131886197;
        public static int equilibrium_state = 2131886198;
        public static int error_type = 2131886201;
        public static int events = 2131886202;
        public static int fcc = 2131886206;
        public static int firmware_update = 2131886207;
        public static int firmware_version = 2131886208;
        public static int forced_discharge_control = 2131886209;
        public static int format_error = 2131886210;
        public static int full_capacity = 2131886211;
        public static int full_latency = 2131886212;
        public static int fully_charged = 2131886213;
        public static int fully_current = 2131886214;
        public static int hardware_version = 2131886215;
        public static int hide_details = 2131886217;
        public static int high_temperature_discharge_recovery = 2131886218;
        public static int information = 2131886220;
        public static int ip_format_error = 2131886221;
        public static int item = 2131886222;
        public static int language = 2131886224;
        public static int least_4_characters_required = 2131886225;
        public static int location = 2131886226;
        public static int login_failed = 2131886227;
        public static int login_successful = 2131886228;
        public static int low_temperature_charging_recovery = 2131886229;
        public static int low_temperature_protection_charging = 2131886230;
        public static int low_temperature_protection_discharge = 2131886231;
        public static int manufacturer = 2131886248;
        public static int manufacturer_model = 2131886249;
        public static int max_uncharged_time = 2131886272;
        public static int maximum_len = 2131886273;
        public static int maximum_voltage = 2131886274;
        public static int mid = 2131886275;
        public static int minimum_voltage = 2131886276;
        public static int missing_bluetooth_location_permissions = 2131886277;
        public static int modify_the_bluetooth_name = 2131886278;
        public static int modify_user_data = 2131886279;
        public static int mos = 2131886280;
        public static int mos_discharge_high_temperature_protection = 2131886281;
        public static int mos_discharge_high_temperature_recovery = 2131886282;
        public static int my = 2131886345;
        public static int na = 2131886346;
        public static int need_to_grant = 2131886349;
        public static int needed_for_bt_scan = 2131886350;
        public static int new_password = 2131886351;
        public static int no_device_found = 2131886352;
        public static int number_4 = 2131886353;
        public static int number_5 = 2131886354;
        public static int off = 2131886355;
        public static int ok = 2131886356;
        public static int on = 2131886357;
        public static int only_permitted = 2131886358;
        public static int original_password_error = 2131886359;
        public static int overcharge_protection_voltage = 2131886360;
        public static int overcharge_recovery_voltage = 2131886361;
        public static int overdischarge_protection_voltage = 2131886362;
        public static int overdischarge_recovery_voltage = 2131886363;
        public static int password_change = 2131886364;
        public static int password_error = 2131886365;
        public static int password_format_error = 2131886366;
        public static int password_verification_failed = 2131886368;
        public static int permission_settings_required = 2131886373;
        public static int permissions = 2131886374;
        public static int physical_capacity_battery = 2131886375;
        public static int please_connect_device = 2131886376;
        public static int please_wait = 2131886377;
        public static int prepare_scan = 2131886378;
        public static int pressure_difference = 2131886379;
        public static int processing = 2131886380;
        public static int production_plate = 2131886381;
        public static int protection_event = 2131886382;
        public static int protection_time = 2131886383;
        public static int quick_setup = 2131886384;
        public static int rated_current = 2131886385;
        public static int rated_voltage = 2131886386;
        public static int recently_uncharged_time = 2131886387;
        public static int reconnect_in = 2131886388;
        public static int restart = 2131886389;
        public static int restore = 2131886390;
        public static int sampling_resistance_value = 2131886391;
        public static int save = 2131886392;
        public static int scan_code = 2131886393;
        public static int scan_failed = 2131886394;
        public static int scan_stopped = 2131886395;
        public static int scanning = 2131886396;
        public static int select_file = 2131886401;
        public static int server_ip_settings = 2131886402;
        public static int service_ip = 2131886403;
        public static int service_port = 2131886404;
        public static int set_lef_value = 2131886405;
        public static int set_sodium_value = 2131886406;
        public static int set_temp_on_off = 2131886407;
        public static int set_ternary_value = 2131886408;
        public static int setting = 2131886409;
        public static int setup_failed = 2131886410;
        public static int setup_successful = 2131886411;
        public static int short_circuit_delay = 2131886412;
        public static int short_circuit_protection = 2131886413;
        public static int shutdown = 2131886414;
        public static int shutdown_delay = 2131886415;
        public static int sleep_delay = 2131886418;
        public static int start_scan_failed = 2131886419;
        public static int starting_socket = 2131886420;
        public static int stationary_state = 2131886421;
        public static int strong = 2131886423;
        public static int system_parameters = 2131886424;
        public static int temp_control_on = 2131886425;
        public static int temperature_monitoring = 2131886426;
        public static int temperature_parameter = 2131886427;
        public static int time = 2131886428;
        public static int time_status = 2131886429;
        public static int title_dashboard = 2131886430;
        public static int title_home = 2131886431;
        public static int title_my = 2131886432;
        public static int title_notifications = 2131886433;
        public static int total_current = 2131886434;
        public static int total_power = 2131886435;
        public static int total_voltage = 2131886436;
        public static int transmission_mode_wait = 2131886437;
        public static int transparent_mode_off = 2131886438;
        public static int unknown = 2131886439;
        public static int update = 2131886440;
        public static int user_data = 2131886441;
        public static int value = 2131886442;
        public static int value_settings = 2131886443;
        public static int version = 2131886444;
        public static int version_date = 2131886445;
        public static int very_weak = 2131886446;
        public static int view_details = 2131886447;
        public static int voltage_parameter = 2131886448;
        public static int waiting_for_device = 2131886449;
        public static int warning = 2131886450;
        public static int weak = 2131886451;
        public static int write_ = 2131886452;
        public static int write_bluetooth_name = 2131886453;

        private string() {
        }
    }

    public static final class style {
        public static int Base_Theme_Piggy = 2131951736;
        public static int Theme_Piggy = 2131952245;
        public static int Theme_Piggy_AppBarOverlay = 2131952246;
        public static int Theme_Piggy_PopupOverlay = 2131952247;

        private style() {
        }
    }

    public static final class id {
        public static int box_view = 2131296358;
        public static int button = 2131296359;
        public static int button1 = 2131296360;
        public static int button2 = 2131296361;
        public static int button3 = 2131296362;
        public static int confirmPasswordLayout = 2131296387;
        public static int constraint = 2131296389;
        public static int container = 2131296390;
        public static int content_box = 2131296393;
        public static int device_mac = 2131296416;
        public static int device_name = 2131296417;
        public static int device_rssi = 2131296418;
        public static int editText = 2131296441;
        public static int empty_view = 2131296446;
        public static int errorTextView = 2131296451;
        public static int icon_view = 2131296491;
        public static int imageView = 2131296496;
        public static int ipAddressInput = 2131296503;
        public static int linearLayout = 2131296516;
        public static int linearLayout2 = 2131296517;
        public static int mobile_navigation = 2131296551;
        public static int nav_host_fragment_activity_main = 2131296584;
        public static int nav_view = 2131296586;
        public static int navigation_bms = 2131296593;
        public static int navigation_my = 2131296595;
        public static int navigation_status = 2131296596;
        public static int navigation_value = 2131296597;
        public static int newPasswordLayout = 2131296601;
        public static int oldPasswordLayout = 2131296611;
        public static int portInput = 2131296643;
        public static int progressBar2 = 2131296647;
        public static int recyclerView = 2131296653;
        public static int recycler_view = 2131296654;
        public static int saveButton = 2131296664;
        public static int scan_button = 2131296669;
        public static int signal_text = 2131296695;
        public static int soc_view = 2131296706;
        public static int status_text = 2131296726;
        public static int text = 2131296746;
        public static int text1 = 2131296747;
        public static int text2 = 2131296748;
        public static int text3 = 2131296749;
        public static int text4 = 2131296750;
        public static int text5 = 2131296751;
        public static int text6 = 2131296752;
        public static int textView2 = 2131296758;
        public static int time = 2131296768;
        public static int toolbar = 2131296773;
        public static int tvErrorTip = 2131296788;
        public static int view = 2131296796;

        private id() {
        }
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 2131165265;
        public static int activity_vertical_margin = 2131165266;
        public static int bottom_5dp = 2131165268;
        public static int info2_20sp = 2131165341;
        public static int size_30dp = 2131165983;
        public static int title_10sp = 2131165985;
        public static int title_12sp = 2131165986;
        public static int title_14sp = 2131165987;
        public static int title_bottom_10dp = 2131165988;

        private dimen() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_foreground = 2131689473;
        public static int ic_launcher_round = 2131689474;

        private mipmap() {
        }
    }

    public static final class array {
        public static int afe_flag_names = 2130903040;
        public static int alarm_flag_names = 2130903041;
        public static int battery_flag_names = 2130903042;
        public static int battery_type = 2130903043;
        public static int item_name = 2130903044;

        private array() {
        }
    }

    public static final class layout {
        public static int activity_contents = 2131492892;
        public static int activity_main = 2131492893;
        public static int battery_list_event_item = 2131492894;
        public static int battery_list_info_item = 2131492895;
        public static int battery_sub = 2131492896;
        public static int collteroller_list_off = 2131492897;
        public static int controller_button = 2131492898;
        public static int deivce_battery_item = 2131492900;
        public static int device_connect_item = 2131492916;
        public static int device_info = 2131492917;
        public static int device_log_info = 2131492918;
        public static int device_status = 2131492919;
        public static int device_temp_info = 2131492920;
        public static int device_voltage = 2131492921;
        public static int dialog_ble_scanner = 2131492922;
        public static int file_list_select_button = 2131492923;
        public static int fragment_base = 2131492924;
        public static int item_ble_device = 2131492927;
        public static int list_button_item = 2131492928;
        public static int list_item = 2131492929;
        public static int list_item_tab_title = 2131492930;
        public static int list_item_tab_title_02 = 2131492931;
        public static int list_item_value_button = 2131492932;
        public static int list_manufacture_item = 2131492933;
        public static int list_password_item = 2131492934;
        public static int list_production_plate = 2131492935;
        public static int list_production_plate2 = 2131492936;
        public static int list_version_item = 2131492937;
        public static int password_input_view = 2131492995;
        public static int progress_view = 2131492996;
        public static int service_adder_list = 2131493000;
        public static int setting_list_item = 2131493001;

        private layout() {
        }
    }

    public static final class drawable {
        public static int baseline_add_circle_24 = 2131230842;
        public static int baseline_b_arrow_right_24 = 2131230843;
        public static int baseline_bluetooth_24 = 2131230844;
        public static int baseline_cancel_24 = 2131230845;
        public static int baseline_keyboard_arrow_right_24 = 2131230846;
        public static int bg_top = 2131230847;
        public static int bottom_nav_colors = 2131230848;
        public static int box_line_bg = 2131230849;
        public static int button_alarm_bg = 2131230858;
        public static int button_bg_01 = 2131230859;
        public static int chongdian101 = 2131230860;
        public static int device_bg = 2131230866;
        public static int device_bg_bottom = 2131230867;
        public static int device_bg_top = 2131230868;
        public static int edit_text_bg_box = 2131230869;
        public static int ic_action_language = 2131230870;
        public static int ic_current = 2131230880;
        public static int ic_dashboard_black_24dp = 2131230881;
        public static int ic_home_black_24dp = 2131230882;
        public static int ic_home_control_24dp = 2131230883;
        public static int ic_home_my_24dp = 2131230884;
        public static int ic_home_setting_24dp = 2131230885;
        public static int ic_home_status_24dp = 2131230886;
        public static int ic_launcher_background = 2131230888;
        public static int ic_launcher_foreground = 2131230889;
        public static int ic_max_voltage = 2131230893;
        public static int ic_min_voltage = 2131230894;
        public static int ic_notification = 2131230899;
        public static int ic_notifications_black_24dp = 2131230900;
        public static int ic_power = 2131230901;
        public static int ic_system_update = 2131230903;
        public static int ic_voltage = 2131230904;
        public static int icon_battery = 2131230905;
        public static int icon_numcycles = 2131230906;
        public static int icon_off = 2131230907;
        public static int icon_open = 2131230908;
        public static int icon_scan = 2131230909;
        public static int icon_status_green = 2131230910;
        public static int icon_status_red = 2131230911;
        public static int icon_temp = 2131230912;
        public static int icon_temp2 = 2131230913;
        public static int icon_temp_bg = 2131230914;
        public static int list_item_bg_01 = 2131230916;
        public static int lujing = 2131230917;
        public static int maxvoltage = 2131230939;
        public static int minvoltage = 2131230940;
        public static int setting = 2131230992;
        public static int setting_item_bg = 2131230993;
        public static int setting_item_bg_bottom = 2131230994;
        public static int setting_item_bg_top = 2131230995;
        public static int voltage_icon = 2131230999;

        private drawable() {
        }
    }

    public static final class menu {
        public static int bottom_nav_menu = 2131623936;

        private menu() {
        }
    }

    public static final class navigation {
        public static int mobile_navigation = 2131755008;

        private navigation() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132082688;
        public static int data_extraction_rules = 2132082689;
        public static int path = 2132082690;

        private xml() {
        }
    }
}
