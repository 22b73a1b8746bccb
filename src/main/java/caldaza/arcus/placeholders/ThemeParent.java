/*
 * Empty type marked @Parcel, carried in parcels by ThemeParent$$Parcelable.
 */
package caldaza.arcus.placeholders;

import org.parceler.Parcel;

@Parcel
public class ThemeParent {
}
