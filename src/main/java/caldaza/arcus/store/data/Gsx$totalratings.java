package caldaza.arcus.store.data;

import com.d.a.a.a_2;
import com.d.a.a.c_2;

/**
 * Blank leaves ratingCount at 0; otherwise commas are removed before integer parsing.
 */
public class Gsx$totalratings {
    @a_2
    @c_2(a = "$t")
    public String $t;
}
