/*
 * One feed cell; its $t text becomes StoreTheme.shortDescription.
 */
package caldaza.arcus.store.data;

public class Gsx$shortdescription {
    public String $t;
}
