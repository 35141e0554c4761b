/*
 * Holds the backend endpoint URLs, each built from BASE_URL once, when the class initializes.
 * Setting the system property changes the endpoints only if it is set before this class is first
 * used.
 */
package com.talmevan.calculator.utils;

/**
 * Backend endpoints.
 */
public final class ApiConfig {

    private ApiConfig() {}

    /** Server base (no trailing slash); the system property calculator.api.base overrides it. */
    public static final String BASE_URL = System.getProperty("calculator.api.base", "https://calculator.app.example");

    /** App remote config. */
    public static final String CONFIG_URL = BASE_URL + "/api_config.php";

    public static final String AUTH_URL = BASE_URL + "/auth_google.php";

    public static final String VERIFY_URL = BASE_URL + "/verify_purchase.php";

    public static final String REGISTER_TOKEN_URL = BASE_URL + "/register_token.php";

    public static final String HISTORY_URL = BASE_URL + "/payment_history.php";

    public static final String BACKUP_URL = BASE_URL + "/backup.php";
}
