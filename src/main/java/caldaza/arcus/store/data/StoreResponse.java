/*
 * Top-level Gson object for the store response; feed holds the entries.
 */
package caldaza.arcus.store.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StoreResponse {
    @Expose
    @SerializedName("feed")
    public Feed feed;
}
