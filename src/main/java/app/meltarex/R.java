package app.meltarex;

public final class R {
  private R() {}

  public static final class drawable {
    public static int ic_stat_icon = 2131231113;

    public static int launch_background = 2131231117;
    private drawable() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131623936;

    public static int oeni_logo = 2131623937;
    private mipmap() {}
  }

  public static final class string {
    public static int com_google_firebase_crashlytics_mapping_file_id = 2131820606;

    public static int default_web_client_id = 2131820833;

    public static int firebase_database_url = 2131820854;

    public static int gcm_defaultSenderId = 2131820855;

    public static int google_api_key = 2131820856;

    public static int google_app_id = 2131820857;

    public static int google_crash_reporting_api_key = 2131820858;

    public static int google_storage_bucket = 2131820859;

    public static int project_id = 2131821047;
    private string() {}
  }

  public static final class style {
    public static int LaunchTheme = 2131886376;

    public static int NormalTheme = 2131886411;
    private style() {}
  }
}
