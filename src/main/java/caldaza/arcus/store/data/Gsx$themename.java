/*
 * One feed cell; its $t text becomes StoreTheme.name.
 */
package caldaza.arcus.store.data;

public class Gsx$themename {
    public String $t;
}
