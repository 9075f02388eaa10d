package fun.harshit.keelflow;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.example.keelflow";
    public static final String BASE_URL = "https://server.example";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 6;

    public static final String VERSION_NAME = "0.4.0";
}
