// Stand-in for the Lokalise SDK's context wrapper (not on Maven Central): the bundled strings need no wrapping.
package co.lokalise.android.sdk.core;

import android.content.Context;

public final class LokaliseContextWrapper {
    private LokaliseContextWrapper() {
    }

    public static Context wrap(Context base) {
        return base;
    }
}
