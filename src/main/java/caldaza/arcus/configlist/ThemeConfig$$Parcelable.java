/*
 * Lets a ThemeConfig travel through an Android Parcel using Parceler's ParcelWrapper contract.
 * write and read handle the fields of ThemeConfig in one fixed order, so the two sequences must
 * stay mirrored: adding, removing or reordering a field on one side without the other shifts every
 * later value. An IdentityCollection maps each object already seen to an int id. A second
 * occurrence of the same instance is then written as its id alone, and reading that id hands back
 * the shared object. writeToParcel and the CREATOR each start a fresh collection, so ids are only
 * meaningful within one top-level write or read.
 */
package caldaza.arcus.configlist;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ThemeConfig$$Parcelable
    implements Parcelable, ParcelWrapper<ThemeConfig>
{

    private ThemeConfig wrappedConfig;
    /**
     * Android finds a Parcelable's creator through this public static CREATOR field when it
     * unparcels the object.
     */
    public static final ThemeConfigCreator CREATOR = new ThemeConfigCreator();

    public ThemeConfig$$Parcelable(ThemeConfig config)
    {
        this.wrappedConfig = config;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        write(wrappedConfig, parcel, i, new IdentityCollection());
    }

    public static void write(ThemeConfig config, Parcel parcel, int i, IdentityCollection identityMap)
    {
        // The code treats -1 as "not yet written". Any other value means this instance already
        // went into the same parcel, so only its id is written.
        int identity = identityMap.getKey(config);
        if (identity != -1)
        {
            parcel.writeInt(identity);
        } else
        {
            // put registers the config and returns its new id. The id goes first, so read can tell
            // a fresh object from a back-reference before reading any fields.
            parcel.writeInt(identityMap.put(config));
            parcel.writeString(config.configName);
            parcel.writeString(config.apkFileName);
            parcel.writeString(config.versionPrefix);
            parcel.writeString(config.activePkgName);
            parcel.writeString(config.displayName);
            parcel.writeString(config.themeVersion);
            parcel.writeInt(config.drawableId);
            // Booleans are stored as ints, 1 for true and 0 for false. hasCompactDrawable is
            // already an int and is written as is.
            parcel.writeInt(config.isInstalled ? 1 : 0);
            parcel.writeString(config.configPkgName);
            parcel.writeInt(config.hasCompactDrawable);
            parcel.writeInt(config.isUpdateAvailable ? 1 : 0);
            parcel.writeString(config.installedVersion);
            parcel.writeString(config.activeAppName);
            parcel.writeString(config.variantName);
        }
    }

    @Override
    public int describeContents()
    {
        // 0 declares that no file descriptors are inside the parcel.
        return 0;
    }

    @Override
    public ThemeConfig getParcel()
    {
        return wrappedConfig;
    }

    public static ThemeConfig read(Parcel parcel, IdentityCollection identityMap)
    {
        // The id is always the first int, whether a full object or only a back-reference follows.
        int identity = parcel.readInt();
        ThemeConfig themeConfig;
        if (identityMap.containsKey(identity))
        {
            // A known id that is still only reserved points to an object whose fields are still
            // being read, so the stream refers back into itself and reading stops with an
            // exception.
            if (identityMap.isReserved(identity))
            {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            themeConfig = (ThemeConfig)identityMap.get(identity);
        } else
        {
            // The id is reserved and the empty ThemeConfig is stored before any field is read. A
            // reference back to it can then resolve to this same object.
            int reservation = identityMap.reserve();
            themeConfig = new ThemeConfig();
            identityMap.put(reservation, themeConfig);
            themeConfig.configName = parcel.readString();
            themeConfig.apkFileName = parcel.readString();
            themeConfig.versionPrefix = parcel.readString();
            themeConfig.activePkgName = parcel.readString();
            themeConfig.displayName = parcel.readString();
            themeConfig.themeVersion = parcel.readString();
            themeConfig.drawableId = parcel.readInt();
            // Only exactly 1 becomes true; any other int reads as false.
            themeConfig.isInstalled = parcel.readInt() == 1;
            themeConfig.configPkgName = parcel.readString();
            themeConfig.hasCompactDrawable = parcel.readInt();
            themeConfig.isUpdateAvailable = parcel.readInt() == 1;
            themeConfig.installedVersion = parcel.readString();
            themeConfig.activeAppName = parcel.readString();
            themeConfig.variantName = parcel.readString();
        }
        return themeConfig;
    }


    /**
     * Android's Parcelable.Creator: createFromParcel rebuilds a wrapper from a parcel, and
     * newArray supplies typed arrays for parcels that hold several of them.
     */
    public static final class ThemeConfigCreator
        implements android.os.Parcelable.Creator
    {

        @Override
        public ThemeConfig$$Parcelable createFromParcel(Parcel parcel)
        {
            return createConfig(parcel);
        }

        @Override
        public ThemeConfig$$Parcelable[] newArray(int size)
        {
            return createArray(size);
        }

        public ThemeConfig$$Parcelable createConfig(Parcel parcel)
        {
            // A new IdentityCollection per call, matching the fresh one that writeToParcel starts,
            // so ids read here line up with those written.
            return new ThemeConfig$$Parcelable(ThemeConfig$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public ThemeConfig$$Parcelable[] createArray(int size)
        {
            return new ThemeConfig$$Parcelable[size];
        }
    }

}
