package uni.UNIE0ED7C4;

public final class BuildConfig {
    public static final String APPLICATION_ID = "uni.UNIE0ED7C4";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 100045;
    public static final String VERSION_NAME = "1.0.45";
}
