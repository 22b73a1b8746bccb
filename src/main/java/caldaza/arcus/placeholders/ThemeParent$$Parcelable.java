/*
 * Parceler wrapper that lets a ThemeParent travel in a Parcel. Writing records only an identity
 * number from an IdentityCollection, reusing the existing number for an object already written.
 * Reading looks that number up; for a new number it reserves a slot and creates a fresh empty
 * ThemeParent, as the class has no fields to carry. CREATOR starts each read with a new
 * IdentityCollection.
 */
package caldaza.arcus.placeholders;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ThemeParent$$Parcelable implements Parcelable, ParcelWrapper<ThemeParent> {
    private ThemeParent themeParent;
    public static final ThemeParentCreator CREATOR = new ThemeParentCreator();

    public ThemeParent$$Parcelable(ThemeParent themeParent) {
        this.themeParent = themeParent;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(themeParent, parcel, flags, new IdentityCollection());
    }

    public static void write(ThemeParent themeParent, Parcel parcel, int flags, IdentityCollection identityMap) {
        // getKey returns -1 for an object not yet in the map; an object already written is
        // recorded by its existing key.
        int identity = identityMap.getKey(themeParent);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(themeParent));

        }
    }

    public int describeContents() {
        return 0;
    }

    public ThemeParent getParcel() {
        return themeParent;
    }

    public static ThemeParent read(Parcel parcel, IdentityCollection identityMap) {
        ThemeParent themeParent;
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            // A reserved key read again means an object was referenced before it was built, so
            // reading stops with an exception.
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            themeParent = (ThemeParent) identityMap.get(identity);
        } else {
            // The key is reserved before the object exists and then filled, so a later repeat of
            // the same number resolves to this instance.
            int key = identityMap.reserve();
            themeParent = new ThemeParent();
            identityMap.put(key, themeParent);
        }
        return themeParent;
    }

    public static final class ThemeParentCreator implements Parcelable.Creator {
        @Override
        public Object createFromParcel(Parcel parcel) {
            return fromParcel(parcel);
        }

        @Override
        public Object[] newArray(int size) {
            return newTypedArray(size);
        }

        public ThemeParent$$Parcelable fromParcel(Parcel parcel) {
            return new ThemeParent$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public ThemeParent$$Parcelable[] newTypedArray(int size) {
            return new ThemeParent$$Parcelable[size];
        }
    }

}
