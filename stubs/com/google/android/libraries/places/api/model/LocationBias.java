// Stand-in for the Google Places SDK: an area that autocomplete prefers.
package com.google.android.libraries.places.api.model;

public interface LocationBias {}
