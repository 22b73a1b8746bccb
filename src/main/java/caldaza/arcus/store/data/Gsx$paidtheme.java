/*
 * One feed cell; $t sets isPaid unless it is exactly "0".
 */
package caldaza.arcus.store.data;

public class Gsx$paidtheme {
    public String $t;
}
