/*
 * One feed cell; $t becomes featuredLink after its size swap.
 */
package caldaza.arcus.store.data;

public class Gsx$featuredimagelink {
    public String $t;
}
