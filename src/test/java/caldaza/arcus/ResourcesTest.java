/*
 * Checks that the application context resolves the generated app_name string to the expected text.
 */
package caldaza.arcus;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The linked resources reach the app's context. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void contextResolvesAppResource() {
        assertEquals("Arcus", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }
}
