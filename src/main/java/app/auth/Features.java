/*
 * Declares named API feature constants, each pairing a string name with a number: the three
 * auth-service entries use 1 to 3, and account_capability_api also uses 1.
 */
package app.auth;

public abstract class Features {
    public static final features.ApiFeature WORK_ACCOUNT_CLIENT_IS_WHITELISTED = new features.ApiFeature("work_account_client_is_whitelisted", 1L);
    public static final features.ApiFeature GOOGLE_AUTH_SERVICE_ACCOUNTS = new features.ApiFeature("google_auth_service_accounts", 2L);
    public static final features.ApiFeature GOOGLE_AUTH_SERVICE_TOKEN = new features.ApiFeature("google_auth_service_token", 3L);
    public static final features.ApiFeature ACCOUNT_CAPABILITY_API = new features.ApiFeature("account_capability_api", 1L);
}
