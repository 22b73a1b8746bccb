/*
 * One feed cell; its $t text becomes StoreTheme.developerName.
 */
package caldaza.arcus.store.data;

public class Gsx$developername {
    public String $t;
}
