// Stand-in for the Google Places SDK: an autocomplete query with an optional location bias.
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.LocationBias;
import com.google.android.libraries.places.api.model.TypeFilter;

public final class FindAutocompletePredictionsRequest {
    private final String query;
    private final LocationBias locationBias;
    private final TypeFilter typeFilter;

    private FindAutocompletePredictionsRequest(Builder b) {
        query = b.query;
        locationBias = b.locationBias;
        typeFilter = b.typeFilter;
    }

    public String getQuery() { return query; }

    public LocationBias getLocationBias() { return locationBias; }

    public TypeFilter getTypeFilter() { return typeFilter; }

    public static Builder builder() { return new Builder(); }

    public static final class Builder {
        private String query;
        private LocationBias locationBias;
        private TypeFilter typeFilter;

        public Builder setQuery(String query) { this.query = query; return this; }

        public Builder setLocationBias(LocationBias bias) { this.locationBias = bias; return this; }

        public Builder setTypeFilter(TypeFilter filter) { this.typeFilter = filter; return this; }

        public FindAutocompletePredictionsRequest build() { return new FindAutocompletePredictionsRequest(this); }
    }
}
