// Stand-in for the Google Places SDK's client: autocomplete and place details from the server the app's setting ("fot.server") names.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AddressComponent;
import com.google.android.libraries.places.api.model.AddressComponents;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public interface PlacesClient {
    Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request);

    Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request);

    final class StandInClient implements PlacesClient {
        private static final Executor EXECUTOR = Executors.newCachedThreadPool();
        private final String key;

        public StandInClient(String key) {
            this.key = key;
        }

        @Override
        public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(final FindAutocompletePredictionsRequest request) {
            return Tasks.call(EXECUTOR, () -> {
                // The type filter is never sent, so results are not narrowed by place type as the
                // SDK narrows them.
                String url = "places/autocomplete?input=" + enc(request.getQuery());
                if (request.getLocationBias() instanceof RectangularBounds) {
                    LatLngBounds b = ((RectangularBounds) request.getLocationBias()).bounds;
                    url += "&bounds=" + enc(b.southwest.latitude + "," + b.southwest.longitude + "|" + b.northeast.latitude + "," + b.northeast.longitude);
                }
                List<AutocompletePrediction> predictions = new ArrayList<>();
                for (JsonElement e : get(url).getAsJsonArray("predictions")) {
                    JsonObject p = e.getAsJsonObject();
                    predictions.add(new AutocompletePrediction(p.get("place_id").getAsString(),
                            p.get("primary_text").getAsString(), p.get("secondary_text").getAsString()));
                }
                return new FindAutocompletePredictionsResponse(predictions);
            });
        }

        @Override
        public Task<FetchPlaceResponse> fetchPlace(final FetchPlaceRequest request) {
            return Tasks.call(EXECUTOR, () -> {
                // The requested fields are ignored: every place gets its id, coordinates and
                // address components, while the SDK fills in only the fields asked for.
                JsonObject p = get("places/details?place_id=" + enc(request.getPlaceId()));
                List<AddressComponent> components = new ArrayList<>();
                for (JsonElement e : p.getAsJsonArray("address_components")) {
                    JsonObject c = e.getAsJsonObject();
                    List<String> types = new ArrayList<>();
                    for (JsonElement t : c.getAsJsonArray("types")) types.add(t.getAsString());
                    components.add(new AddressComponent(c.get("name").getAsString(), types));
                }
                LatLng latLng = new LatLng(p.get("lat").getAsDouble(), p.get("lng").getAsDouble());
                return new FetchPlaceResponse(new Place(p.get("place_id").getAsString(), latLng, new AddressComponents(components)));
            });
        }

        private JsonObject get(String path) throws Exception {
            String base = System.getProperty("fot.server", "https://www.travelapp.example/");
            HttpURLConnection connection = (HttpURLConnection) new URL(base + path + "&key=" + enc(key)).openConnection();
            try (Reader reader = new InputStreamReader(connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream(), StandardCharsets.UTF_8)) {
                JsonObject body = JsonParser.parseReader(reader).getAsJsonObject();
                // A status of 400 or more fails the task with a plain Exception holding the body,
                // not the SDK's ApiException.
                if (connection.getResponseCode() >= 400) throw new Exception(body.toString());
                return body;
            } finally {
                connection.disconnect();
            }
        }

        private static String enc(String s) throws Exception {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        }
    }
}
