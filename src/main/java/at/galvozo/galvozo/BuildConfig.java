package at.galvozo.galvozo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "at.galvozo.galvozo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "live";
  public static final int VERSION_CODE = 18;
  public static final String VERSION_NAME = "1.1.2";
  // Fields from product flavor: live
  public static final String API_HOST = "https://apps.example/api/v1/";
}
