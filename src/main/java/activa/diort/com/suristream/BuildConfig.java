package activa.diort.com.suristream;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "imantel.diort.com.suristream.ccgotv";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ccgo_tv";
  public static final int VERSION_CODE = 40;
  public static final String VERSION_NAME = "4.0";
  public static final String BASE_URL = "https://cdn1.media-host.example:8097/api/";
}
