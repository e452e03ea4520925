package app.telnenia.corbit;

public final class R {

    private R() {}

    public static final class color {
        private color() {}

        public static int background_gradient_end = 0x7f06001f;
        public static int background_gradient_start = 0x7f060020;
        public static int default_background = 0x7f06003c;
        public static int fastlane_background = 0x7f060070;
        public static int search_opaque = 0x7f0603ef;
        public static int selected_background = 0x7f0603f4;
    }

    public static final class drawable {
        private drawable() {}

        public static int android_tv_banner = 0x7f080078;
        public static int android_tv_icon = 0x7f080079;
        public static int bg_card_gradient = 0x7f08007c;
        public static int bg_category = 0x7f08007d;
        public static int bg_category_selected = 0x7f08007e;
        public static int bg_dev_button = 0x7f08007f;
        public static int bg_dev_card = 0x7f080080;
        public static int bg_gradient_overlay = 0x7f080081;
        public static int bg_live = 0x7f080082;
        public static int bg_search = 0x7f080083;
        public static int bg_settings_card = 0x7f080084;
        public static int bg_settings_gradient = 0x7f080085;
        public static int bg_settings_item = 0x7f080086;
        public static int card_focus = 0x7f08008f;
        public static int circle_background = 0x7f080090;
        public static int default_background = 0x7f0800a4;
        public static int dev_profile = 0x7f0800aa;
        public static int ic_about = 0x7f0800fe;
        public static int ic_developer = 0x7f080108;
        public static int ic_info = 0x7f08010b;
        public static int ic_network = 0x7f080115;
        public static int ic_player = 0x7f080116;
        public static int ic_settings = 0x7f080118;
        public static int ic_theme = 0x7f080119;
        public static int ic_update = 0x7f08011a;
        public static int image_placeholder = 0x7f08011b;
        public static int movie = 0x7f080164;
        public static int play_button_selector = 0x7f080198;
    }

    public static final class id {
        private id() {}

        public static int bgImage = 0x7f0b0074;
        public static int btnCheckUpdate = 0x7f0b0085;
        public static int btnClearCache = 0x7f0b0086;
        public static int btnDownloadUpdate = 0x7f0b0087;
        public static int btnForceCrash = 0x7f0b0088;
        public static int btnQuality = 0x7f0b0089;
        public static int btnShowDeviceInfo = 0x7f0b008a;
        public static int btnShowLogs = 0x7f0b008b;
        public static int card = 0x7f0b0092;
        public static int catchupRecycler = 0x7f0b0094;
        public static int categoryName = 0x7f0b0095;
        public static int categoryRecycler = 0x7f0b0096;
        public static int channelRecycler = 0x7f0b009e;
        public static int details_fragment = 0x7f0b00d5;
        public static int focusBorder = 0x7f0b014b;
        public static int image = 0x7f0b0183;
        public static int imgDeveloper = 0x7f0b0184;
        public static int layoutAbout = 0x7f0b0198;
        public static int layoutAppearance = 0x7f0b0199;
        public static int layoutNetwork = 0x7f0b019a;
        public static int layoutPlayer = 0x7f0b019b;
        public static int layoutUpdate = 0x7f0b019c;
        public static int layoutVersion = 0x7f0b019d;
        public static int loading = 0x7f0b01c7;
        public static int logo = 0x7f0b01c8;
        public static int main_browse_fragment = 0x7f0b01cc;
        public static int playBtn = 0x7f0b0254;
        public static int playerView = 0x7f0b0259;
        public static int progressBar = 0x7f0b025f;
        public static int searchView = 0x7f0b027c;
        public static int settingsButton = 0x7f0b028e;
        public static int status = 0x7f0b02b2;
        public static int statusLayout = 0x7f0b02b3;
        public static int subtitle = 0x7f0b02b9;
        public static int thumbnail = 0x7f0b02db;
        public static int time = 0x7f0b02dd;
        public static int timeText = 0x7f0b02de;
        public static int title = 0x7f0b02df;
        public static int tvChangelog = 0x7f0b02f8;
        public static int tvCurrentVersion = 0x7f0b02f9;
        public static int tvDevEmail = 0x7f0b02fa;
        public static int tvDevName = 0x7f0b02fb;
        public static int tvLatestVersion = 0x7f0b02fc;
        public static int tvPercent = 0x7f0b02fd;
        public static int tvVersion = 0x7f0b02fe;
        public static int updateButton = 0x7f0b0303;
    }

    public static final class layout {
        private layout() {}

        public static int activity_details = 0x7f0e001c;
        public static int activity_developer = 0x7f0e001d;
        public static int activity_main = 0x7f0e001e;
        public static int activity_mobile = 0x7f0e001f;
        public static int activity_mobile_settings = 0x7f0e0020;
        public static int activity_mobile_video_details = 0x7f0e0021;
        public static int activity_player = 0x7f0e0022;
        public static int activity_update = 0x7f0e0023;
        public static int activity_video_details = 0x7f0e0024;
        public static int item_catchup = 0x7f0e0041;
        public static int item_category = 0x7f0e0042;
        public static int item_mobile_channel = 0x7f0e0043;
        public static int item_time = 0x7f0e0044;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f100000;
    }

    public static final class string {
        private string() {}

        public static int app_name = 0x7f13001c;
        public static int browse_title = 0x7f130023;
        public static int buy_1 = 0x7f130024;
        public static int buy_2 = 0x7f130025;
        public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f130031;
        public static int com_google_firebase_crashlytics_version_control_info = 0x7f130032;
        public static int dismiss_error = 0x7f130045;
        public static int error_fragment = 0x7f130047;
        public static int error_fragment_message = 0x7f130048;
        public static int gcm_defaultSenderId = 0x7f130081;
        public static int google_api_key = 0x7f130082;
        public static int google_app_id = 0x7f130083;
        public static int google_crash_reporting_api_key = 0x7f130084;
        public static int google_storage_bucket = 0x7f130085;
        public static int grid_view = 0x7f130086;
        public static int movie = 0x7f1300d7;
        public static int personal_settings = 0x7f130122;
        public static int project_id = 0x7f130123;
        public static int related_movies = 0x7f130124;
        public static int rent_1 = 0x7f130125;
        public static int rent_2 = 0x7f130126;
        public static int watch_trailer_1 = 0x7f13012e;
        public static int watch_trailer_2 = 0x7f13012f;
    }

    public static final class style {
        private style() {}

        public static int AppTheme = 0x7f14000b;
        public static int CircleImage = 0x7f140126;
        public static int DevButtonStyle = 0x7f140127;
        public static int Theme_TelneNia = 0x7f14030e;
    }

    public static final class xml {
        private xml() {}

        public static int file_paths = 0x7f170000;
    }
}
