/*
 * One feed cell; its $t text becomes StoreTheme.timeStamp.
 */
package caldaza.arcus.store.data;

public class Gsx$timestamp {
    public String $t;
}
