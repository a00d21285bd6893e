package elsalor.autotrac.mobile.elsalor;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "elsalor.autotrac.mobile.elsalor.admin";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "admin";
  public static final int VERSION_CODE = 14;
  public static final String VERSION_NAME = "1.2.0-admin";
}
