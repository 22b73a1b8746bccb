/*
 * One feed cell; $t is split on whitespace into screenList.
 */
package caldaza.arcus.store.data;

public class Gsx$screenshotslinks {
    public String $t;
}
