/*
 * A WebView whose one-argument loadUrl always attaches an Accept-Language header, then delegates
 * to the overload that also takes extra headers.
 */
package com.welsalor.freeontour_v2;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class FreeOnTourWebView extends WebView {
    public FreeOnTourWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void loadUrl(String url) {
        Intrinsics.checkNotNullParameter(url, "url");
        Map additionalHttpHeaders = new HashMap();
        // Only the default locale's language code is sent, e.g. fr_CA gives "fr"; Locale.ROOT
        // keeps the lower-casing independent of the device locale.
        String lowerCase = Locale.getDefault().getLanguage().toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
        additionalHttpHeaders.put("Accept-Language", lowerCase);
        loadUrl(url, additionalHttpHeaders);
    }
}
