/*
 * Login return URL using the app package as scheme, built at class load.
 */
package j.a.app;

import welbemex.kurogo.application.AppConfig;

public class LoginUrls {
    public static final String LOGIN_RETURN_URL = AppConfig.getAppPackage() + "://kgologin_return";
}
