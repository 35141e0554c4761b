package com.talmevan.calculator;

public final class BuildConfig {

    public static final String APPLICATION_ID = "com.talmevan.calculator.web";

    public static final String BUILD_TYPE = "release";

    public static final boolean DEBUG = false;

    public static final String FLAVOR = "web";

    public static final String GOOGLE_WEB_CLIENT_ID = "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com";

    public static final int VERSION_CODE = 7;

    public static final String VERSION_NAME = "1.2-web";

    public static final String EXPECTED_SIGNATURE_SHA256 = "72:df:07:f0:8c:e0:98:7b:97:91:85:91:01:c3:ec:75:b5:9e:9c:c8";
}
