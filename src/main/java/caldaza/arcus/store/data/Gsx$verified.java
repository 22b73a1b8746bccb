/*
 * One feed cell; $t sets isVerified only when exactly "Yes".
 */
package caldaza.arcus.store.data;

public class Gsx$verified {
    public String $t;
}
