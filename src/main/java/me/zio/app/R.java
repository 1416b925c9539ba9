package me.zio.app;

public final class R {
  private R() {
  }

  public static final class color {
    public static int black = 2131034145;

    public static int bottom_nav_bkr = 2131034146;

    public static int bottom_tab_item_color = 2131034147;

    public static int colorPrimary = 2131034162;

    public static int colorPrimaryDark = 2131034163;

    public static int ic_launcher_background = 2131034223;

    public static int intro_background = 2131034224;

    public static int purple_200 = 2131035060;

    public static int purple_500 = 2131035061;

    public static int purple_700 = 2131035062;

    public static int teal_200 = 2131035075;

    public static int teal_700 = 2131035076;

    public static int white = 2131035079;

    public static int zio_black = 2131035080;

    public static int zio_gray = 2131035081;

    public static int zio_orange = 2131035082;

    public static int zio_orange_back = 2131035083;

    private color() {
    }
  }

  public static final class dimen {
    public static int download_progress_bar_height = 2131099794;

    public static int font_label_3 = 2131099798;

    public static int font_label_very_small = 2131099799;

    public static int font_size_body_medium = 2131099800;

    public static int font_title_2 = 2131099801;

    public static int margin_medium = 2131100426;

    public static int margin_small = 2131100427;

    public static int padding_medium = 2131100678;

    public static int rounded_button_corner_radius = 2131100679;

    public static int rounded_button_shadow = 2131100680;

    public static int rounded_button_stroke_width = 2131100681;

    public static int rounded_corner_button_height = 2131100682;

    public static int rounded_corner_button_width = 2131100683;

    public static int rounded_notification_small_corner_radius = 2131100684;

    private dimen() {
    }
  }

  public static final class drawable {
    public static int bottom_nav_item_bg = 2131165305;

    public static int download_progress_bar_horizontal = 2131165338;

    public static int ic_balance = 2131165342;

    public static int ic_bell = 2131165343;

    public static int ic_launcher_background = 2131165355;

    public static int ic_launcher_foreground = 2131165356;

    public static int ic_notification = 2131165365;

    public static int ic_profile = 2131165366;

    public static int ic_pushes = 2131165367;

    public static int ic_pushes_alert = 2131165368;

    public static int ic_settings = 2131165370;

    public static int ic_stat_name = 2131165371;

    public static int ic_tariffs = 2131165372;

    public static int logo = 2131165373;

    public static int no_internet_connection = 2131165434;

    public static int old_logo = 2131165448;

    public static int rounded_button_gray = 2131165449;

    public static int rounded_button_orange = 2131165450;

    public static int rounded_button_white_outlined = 2131165451;

    private drawable() {
    }
  }

  public static final class font {
    public static int mont_bold = 2131230720;

    public static int mont_regular = 2131230721;

    private font() {
    }
  }

  public static final class id {
    public static int bottomNavigationView = 2131296356;

    public static int btn_app_autoupdate = 2131296361;

    public static int btn_app_gp_update = 2131296362;

    public static int btn_ignore_update = 2131296363;

    public static int center_guide = 2131296371;

    public static int imv_logo = 2131296492;

    public static int imv_no_internet = 2131296493;

    public static int ll_update_available = 2131296514;

    public static int mainView = 2131296516;

    public static int menuItemBalance = 2131296542;

    public static int menuItemNotifications = 2131296543;

    public static int menuItemProfile = 2131296544;

    public static int menuItemSettings = 2131296545;

    public static int pb_download = 2131296631;

    public static int tv_download_progress = 2131296766;

    public static int tv_dummy_download_progress = 2131296767;

    public static int tv_intro_motto = 2131296768;

    public static int tv_status = 2131296769;

    public static int webView = 2131296785;

    private id() {
    }
  }

  public static final class layout {
    public static int activity_intro = 2131492892;

    public static int activity_main = 2131492893;

    private layout() {
    }
  }

  public static final class menu {
    public static int app_menu = 2131623936;

    private menu() {
    }
  }

  public static final class mipmap {
    public static int ic_launcher = 2131689472;

    public static int ic_launcher_foreground = 2131689473;

    public static int ic_launcher_round = 2131689474;

    public static int old_ic_launcher = 2131689475;

    public static int old_ic_launcher_round = 2131689476;

    private mipmap() {
    }
  }

  public static final class string {
    public static int app_name = 2131886108;

    public static int btn_label_download_from_gp = 2131886115;

    public static int btn_label_download_from_server = 2131886116;

    public static int btn_label_ignore = 2131886117;

    public static int btn_label_install = 2131886118;

    public static int cant_open_settings = 2131886126;

    public static int desc_zio_icon = 2131886149;

    public static int downloaded_progress = 2131886150;

    public static int empty_body = 2131886151;

    public static int error_download_failed_message = 2131886153;

    public static int error_message = 2131886155;

    public static int failed_to_save = 2131886159;

    public static int gcm_defaultSenderId = 2131886161;

    public static int google_api_key = 2131886162;

    public static int google_app_id = 2131886163;

    public static int google_crash_reporting_api_key = 2131886164;

    public static int google_storage_bucket = 2131886165;

    public static int installation_will_be_terminated = 2131886168;

    public static int intro_screen_motto = 2131886169;

    public static int loading_progress = 2131886171;

    public static int loading_progress_start = 2131886172;

    public static int menu_balance = 2131886212;

    public static int menu_notifications = 2131886213;

    public static int menu_profile = 2131886214;

    public static int menu_settings = 2131886215;

    public static int menu_tariffs = 2131886216;

    public static int new_update_released = 2131886285;

    public static int permission_for_installing_not_granted = 2131886292;

    public static int please_wait_until_download_finishes = 2131886297;

    public static int project_id = 2131886298;

    public static int saved_in = 2131886299;

    public static int server_returned = 2131886304;

    public static int status_downloading = 2131886308;

    public static int zio_notification_channel_id = 2131886309;

    private string() {
    }
  }

  public static final class style {
    public static int BottomNavigationTextAppearance = 2131951906;

    public static int DownloadProgressBar = 2131951910;

    public static int Label3_Black = 2131951911;

    public static int Label3_Orange = 2131951912;

    public static int Label3_White = 2131951913;

    public static int NotificationTitle = 2131951940;

    public static int Theme_BottomNavigationView_ActiveIndicator = 2131952235;

    public static int Theme_Zio = 2131952320;

    public static int Theme_Zio_WithActionBar = 2131952321;

    public static int Title2_Black = 2131952442;

    public static int ZioBottomNavigationViewStyle = 2131952856;

    private style() {
    }
  }

  public static final class xml {
    public static int backup_rules = 2132082688;

    public static int data_extraction_rules = 2132082689;

    public static int file_paths = 2132082690;

    private xml() {
    }
  }
}
