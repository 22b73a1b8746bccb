/*
 * One feed cell; $t gives themeStyle, and "Other" sets isOtherCategory.
 */
package caldaza.arcus.store.data;

public class Gsx$themestyle {
    public String $t;
}
