// Stand-in for the Lokalise SDK (not on Maven Central): no over-the-air strings, the app keeps its bundled ones.
package co.lokalise.android.sdk;

import android.content.Context;

import co.lokalise.android.sdk.library.api.APIController;

public final class LokaliseSDK {
    private static final LokaliseSDK INSTANCE = new LokaliseSDK();

    private LokaliseSDK() {
    }

    /** Marks the SDK as set up, so the app's once-per-process check passes afterwards. */
    public static void init(String sdkToken, String projectId, Context context) {
        APIController.instance = new APIController();
    }

    public static LokaliseSDK getInstance() {
        return INSTANCE;
    }

    public void updateContext(Context context) {
    }

    public static void setCrossProcessProtection(boolean enabled) {
    }

    public static void clearCallbacks() {
    }

    public static void setLocale(String locale) {
    }

    public static void setPreRelease(boolean preRelease) {
    }

    /** There is no translation server to ask, so the bundled strings stay as they are. */
    public static void updateTranslations() {
    }
}
