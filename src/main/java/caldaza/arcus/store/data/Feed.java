/*
 * Holds the feed's entry array, and stays an empty list when that key is missing.
 */
package caldaza.arcus.store.data;

import java.util.ArrayList;
import java.util.List;

public class Feed {
    public List<Entry> entry = new ArrayList<>();
}
