/*
 * Serializes a Theme into an Android Parcel and back, using Parceler's identity scheme. Each
 * object is preceded by an int key, and an object that repeats is sent as that key alone.
 * writeToParcel and ThemeCreator.createTheme each start a fresh IdentityCollection. The static
 * write and read take the map as a parameter, so an enclosing wrapper can share one map across
 * many objects. The read side must consume exactly what write produced: the string, flag and
 * version fields in declaration order, then the zip array as a length followed by its elements.
 */
package caldaza.arcus.themelist;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcelable wrapper for Theme. The field order in write must match read exactly, or every later
 * field is read shifted.
 */
public class Theme$$Parcelable
    implements Parcelable, ParcelWrapper<Theme>
{

    /**
     * The Theme this wrapper carries; writeToParcel serializes it and getParcel hands it back.
     */
    private Theme wrappedTheme;
    /**
     * Android finds this field by name through reflection when unparceling, so it must stay
     * public, static and named CREATOR.
     */
    public static final ThemeCreator CREATOR = new ThemeCreator();

    public Theme$$Parcelable(Theme theme)
    {
        this.wrappedTheme = theme;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        write(wrappedTheme, parcel, i, new IdentityCollection());
    }

    public static void write(Theme theme, Parcel parcel, int i, IdentityCollection identityMap)
    {
        // An instance already written in this pass is sent only as its identity key, so shared
        // references are written once.
        int identity = identityMap.getKey(theme);
        // getKey gives -1 for an object not yet in the map, which sends control to the full write
        // below.
        if (identity != -1)
        {
            parcel.writeInt(identity);
        } else
        {
            // The identity key is written before the fields, because read takes the first int as
            // the key.
            parcel.writeInt(identityMap.put(theme));
            // Strings may be null: Parcel.writeString encodes null and readString returns it.
            parcel.writeString(theme.pkgName);
            parcel.writeString(theme.themeName);
            parcel.writeString(theme.authorName);
            // Booleans are sent as 1 or 0, and read treats only 1 as true.
            parcel.writeInt(theme.isDuCertified ? 1 : 0);
            // Worked example: a theme with isDuCertified true and compat version 2 writes the int
            // 1 and then the int 2.
            parcel.writeInt(theme.arcusCompatVersion);
            parcel.writeInt(theme.hasPatches ? 1 : 0);
            parcel.writeString(theme.tabMode);
            parcel.writeInt(theme.isTabbed ? 1 : 0);
            // -1 marks a null array, distinct from an empty array written as length 0.
            if (theme.zipArray == null)
            {
                parcel.writeInt(-1);
            } else
            {
                // Example: {"a","b"} writes 2, then "a", then "b"; an empty array writes only 0.
                parcel.writeInt(theme.zipArray.length);
                for (String zip : theme.zipArray)
                {
                    parcel.writeString(zip);
                }
            }
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public Theme getParcel()
    {
        return wrappedTheme;
    }

    public static Theme read(Parcel parcel, IdentityCollection identityMap)
    {
        // The first int is always the key written by write, whether a back-reference or a full
        // object follows.
        int identity = parcel.readInt();
        Theme theme;
        // A key seen before resolves to the instance already built in this read.
        if (identityMap.containsKey(identity))
        {
            // A key that is reserved but not yet filled means an object refers to itself while it
            // is still being built.
            if (identityMap.isReserved(identity))
            {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            // For a back-reference no more data is read, which mirrors write sending only the key.
            theme = (Theme)identityMap.get(identity);
        } else
        {
            // The slot is filled before the fields are read, so later references to the same key
            // find this instance.
            int reservation = identityMap.reserve();
            // The no-argument constructor is used and the fields are then set directly, so Theme
            // needs that constructor and public fields.
            theme = new Theme();
            identityMap.put(reservation, theme);
            theme.pkgName = parcel.readString();
            theme.themeName = parcel.readString();
            theme.authorName = parcel.readString();
            theme.isDuCertified = parcel.readInt() == 1;
            theme.arcusCompatVersion = parcel.readInt();
            theme.hasPatches = parcel.readInt() == 1;
            theme.tabMode = parcel.readString();
            theme.isTabbed = parcel.readInt() == 1;
            // Example: a length of 2 reads two strings, while a length of 0 gives an empty array
            // rather than null.
            int length = parcel.readInt();
            String[] zipArray = null;
            // Any negative length restores a null array.
            if (length >= 0)
            {
                zipArray = new String[length];
                for (int index = 0; index < length; index++)
                {
                    zipArray[index] = parcel.readString();
                }
            }
            theme.zipArray = zipArray;
        }
        return theme;
    }


    /**
     * Unparceling yields the wrapper, not the Theme, so callers take the Theme out with getParcel.
     */
    public static final class ThemeCreator
        implements android.os.Parcelable.Creator
    {

        @Override
        public Theme$$Parcelable createFromParcel(Parcel parcel)
        {
            return createTheme(parcel);
        }

        @Override
        public Theme$$Parcelable[] newArray(int size)
        {
            return createArray(size);
        }

        public Theme$$Parcelable createTheme(Parcel parcel)
        {
            // Each top-level read starts a fresh identity map, as writeToParcel does on the
            // writing side.
            return new Theme$$Parcelable(Theme$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public Theme$$Parcelable[] createArray(int size)
        {
            // Only allocates the array; every slot starts as null.
            return new Theme$$Parcelable[size];
        }
    }

}
