/*
 * Writes a StoreTheme into an Android Parcel and reads it back, field by field, for Parceler's
 * Parcels.wrap and unwrap. write and read must visit the fields in the same order and with the
 * same types, because the parcel carries no field names. A field added to StoreTheme therefore
 * needs a matching step in both, at the same position. An IdentityCollection records the objects
 * already handled in one pass, so a repeated reference is written as its id only.
 */
package caldaza.arcus.store.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

@SuppressWarnings("unchecked")
public class StoreTheme$$Parcelable implements Parcelable, ParcelWrapper<StoreTheme> {
    /**
     * The wrapped theme, handed out unchanged by getParcel.
     */
    private StoreTheme storeTheme;
    public static final Creator<StoreTheme$$Parcelable> CREATOR = new Creator<StoreTheme$$Parcelable>() {

        @Override
        public StoreTheme$$Parcelable createFromParcel(Parcel parcel) {
            // Each top-level read starts a fresh IdentityCollection, so ids never carry over
            // between parcels.
            return new StoreTheme$$Parcelable(StoreTheme$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public StoreTheme$$Parcelable[] newArray(int size) {
            return new StoreTheme$$Parcelable[size];
        }
    };

    public StoreTheme$$Parcelable(StoreTheme theme) {
        storeTheme = theme;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(storeTheme, parcel, flags, new IdentityCollection());
    }

    public static void write(StoreTheme theme, Parcel parcel, int flags, IdentityCollection identityMap) {
        // A theme already seen in this pass is written as its id alone. read looks up that id and
        // returns the same object.
        int identity = identityMap.getKey(theme);
        if (identity != -1) {
            parcel.writeInt(identity);
            return;
        }
        // The new id goes first, so read can register the object before it reads the fields.
        parcel.writeInt(identityMap.put(theme));
        // Booleans travel as 1 or 0, and read treats only 1 as true.
        parcel.writeInt(theme.duCertified ? 1 : 0);
        parcel.writeInt(theme.isVerified ? 1 : 0);
        parcel.writeInt(theme.hasHeaders ? 1 : 0);
        parcel.writeInt(theme.hasPatches ? 1 : 0);
        parcel.writeInt(theme.isInstalled ? 1 : 0);
        parcel.writeDouble(theme.rating);
        parcel.writeString(theme.iconLinkCompactView);
        parcel.writeString(theme.featuredLink);
        parcel.writeString(theme.iconLink);
        parcel.writeInt(theme.hasBootAnims ? 1 : 0);
        parcel.writeString(theme.downloads);
        parcel.writeString(theme.pkgName);
        parcel.writeString(theme.developerName);
        parcel.writeInt(theme.isOtherCategory ? 1 : 0);
        parcel.writeString(theme.ratingRounded);
        parcel.writeInt(theme.totalVariants);
        parcel.writeString(theme.shortDescription);
        parcel.writeInt(theme.ratingCount);
        parcel.writeString(theme.version);
        parcel.writeString(theme.timeStamp);
        parcel.writeInt(theme.isPaid ? 1 : 0);
        // -1 marks a null list, so read can tell it apart from an empty one, which is written as
        // 0.
        if (theme.screenList == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(theme.screenList.size());
            for (String screen : theme.screenList) {
                parcel.writeString(screen);
            }
        }
        parcel.writeString(theme.themeIncludes);
        parcel.writeString(theme.authorName);
        parcel.writeString(theme.lastUpdate);
        parcel.writeString(theme.name);
        parcel.writeString(theme.playLink);
        parcel.writeString(theme.themeStyle);
        // The Date is written through Java serialization, and a null date reads back as null.
        parcel.writeSerializable(theme.lastUpdateDateFormat);
        parcel.writeInt(theme.hasNavBars ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public StoreTheme getParcel() {
        return storeTheme;
    }

    public static StoreTheme read(Parcel parcel, IdentityCollection identityMap) {
        StoreTheme theme;
        int identity = parcel.readInt();
        // A known id returns the object already read for it, unless IdentityCollection reports it
        // as reserved. In that case reading stops with ParcelerRuntimeException.
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return identityMap.get(identity);
        }
        // The theme is stored under its reserved id before its fields are read. Any later
        // reference to the same id in this pass then returns this object.
        int reservation = identityMap.reserve();
        theme = new StoreTheme();
        identityMap.put(reservation, theme);
        theme.duCertified = parcel.readInt() == 1;
        theme.isVerified = parcel.readInt() == 1;
        theme.hasHeaders = parcel.readInt() == 1;
        theme.hasPatches = parcel.readInt() == 1;
        theme.isInstalled = parcel.readInt() == 1;
        theme.rating = parcel.readDouble();
        theme.iconLinkCompactView = parcel.readString();
        theme.featuredLink = parcel.readString();
        theme.iconLink = parcel.readString();
        theme.hasBootAnims = parcel.readInt() == 1;
        theme.downloads = parcel.readString();
        theme.pkgName = parcel.readString();
        theme.developerName = parcel.readString();
        theme.isOtherCategory = parcel.readInt() == 1;
        theme.ratingRounded = parcel.readString();
        theme.totalVariants = parcel.readInt();
        theme.shortDescription = parcel.readString();
        theme.ratingCount = parcel.readInt();
        theme.version = parcel.readString();
        theme.timeStamp = parcel.readString();
        theme.isPaid = parcel.readInt() == 1;
        // A negative count restores null, and 0 gives an empty list.
        int screenCount = parcel.readInt();
        List<String> screens;
        if (screenCount < 0) {
            screens = null;
        } else {
            // The list always comes back as an ArrayList, whatever List type was written.
            screens = new ArrayList<String>(screenCount);
            for (int i = 0; i < screenCount; i++) {
                String screen = parcel.readString();
                screens.add(screen);
            }
        }
        theme.screenList = screens;
        theme.themeIncludes = parcel.readString();
        theme.authorName = parcel.readString();
        theme.lastUpdate = parcel.readString();
        theme.name = parcel.readString();
        theme.playLink = parcel.readString();
        theme.themeStyle = parcel.readString();
        theme.lastUpdateDateFormat = (Date) parcel.readSerializable();
        theme.hasNavBars = parcel.readInt() == 1;
        return theme;
    }
}
