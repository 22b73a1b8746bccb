package caldaza.arcus.store.data;

import com.d.a.a.a_2;
import com.d.a.a.c_2;

/**
 * Top-level response object; the theme rows sit under feed.entry as Entry objects.
 */
public class StoreResponse {
    @a_2
    @c_2(a = "feed")
    public Feed feed;
}
