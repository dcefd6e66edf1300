// Stand-in for the Lokalise SDK's API controller (not on Maven Central): only tells whether init ran.
package co.lokalise.android.sdk.library.api;

public final class APIController {
    /** Set by LokaliseSDK.init; null until then. */
    public static APIController instance;
}
