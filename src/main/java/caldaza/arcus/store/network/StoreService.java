/*
 * Retrofit call for the store feed: a GET of values?alt=json, relative to the client's base URL,
 * read as a StoreResponse.
 */
package caldaza.arcus.store.network;

import caldaza.arcus.store.data.StoreResponse;
import retrofit2.Call;
import retrofit2.http.GET;

/**
 * The store's feed: a list feed of the base URL StoreActivty builds serves its rows as JSON.
 */
public interface StoreService {

    @GET("values?alt=json")
    Call<StoreResponse> getThemes();
}
