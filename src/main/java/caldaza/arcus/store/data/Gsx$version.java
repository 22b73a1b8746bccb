package caldaza.arcus.store.data;

import com.d.a.a.a_2;
import com.d.a.a.c_2;

/**
 * Blank leaves StoreTheme.version null rather than an empty string.
 */
public class Gsx$version {
    @a_2
    @c_2(a = "$t")
    public String $t;
}
