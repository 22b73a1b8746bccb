/*
 * Parcels a StoreTheme and rebuilds it with Parceler's IdentityCollection, so each instance
 * appears once per parcel and repeats become id references. Unlike the FireObj wrapper, it writes
 * typed values: each boolean as an int 1 or 0, rating as a double, and totalVariants and
 * ratingCount as ints. Strings, the screenshot list and the Date are written as before. The reader
 * decodes a boolean as true only when the int is exactly 1. It must consume values in the writer's
 * exact order and with the same types, or every later field is misread.
 */
package caldaza.arcus.firebase.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Wrapper around one StoreTheme, which getParcel returns.
 */
public class StoreTheme$$Parcelable implements Parcelable, ParcelWrapper<StoreTheme> {
    // ###############
    // # FIELDS
    // ###############
    public static final ParcelCreator CREATOR = new ParcelCreator();

    // ###############
    // # INTERNAL DATA
    // ###############
    private StoreTheme storeTheme;

    // ###############
    // # CONSTRUCTOR
    // ###############
    public StoreTheme$$Parcelable(StoreTheme storeTheme) {
        this.storeTheme = storeTheme;
    }

    // ###############
    // parcelable interface methods
    // ###############
    public void writeToParcel(Parcel parcel, int flags) {
        // Starts a new identity map, so ids are numbered per top-level write.
        write(storeTheme, parcel, flags, new IdentityCollection());
    }

    // ###############
    // class's writer method
    // ###############
    public static void write(StoreTheme storeTheme, Parcel parcel, int flags, IdentityCollection identityMap) {
        // -1 means this instance has not yet been written in this parcel; any other key is written
        // alone as a back-reference.
        int key = identityMap.getKey(storeTheme);
        if(key != -1) {
            parcel.writeInt(key);
        } else {
            parcel.writeInt(identityMap.put(storeTheme));
            // Booleans go out as ints: true becomes 1 and false becomes 0.
            parcel.writeInt(storeTheme.duCertified?1:0);
            parcel.writeInt(storeTheme.isVerified?1:0);
            parcel.writeInt(storeTheme.hasHeaders?1:0);
            parcel.writeInt(storeTheme.hasPatches?1:0);
            parcel.writeInt(storeTheme.isInstalled?1:0);
            // rating is a primitive double, so an unrated theme is written as 0.0.
            parcel.writeDouble(storeTheme.rating);
            parcel.writeString(storeTheme.iconLinkCompactView);
            parcel.writeString(storeTheme.featuredLink);
            parcel.writeString(storeTheme.iconLink);
            parcel.writeInt(storeTheme.hasBootAnims?1:0);
            parcel.writeString(storeTheme.downloads);
            parcel.writeString(storeTheme.pkgName);
            parcel.writeString(storeTheme.developerName);
            parcel.writeInt(storeTheme.isOtherCategory?1:0);
            parcel.writeString(storeTheme.ratingRounded);
            // totalVariants and ratingCount are primitive ints and are therefore always present.
            parcel.writeInt(storeTheme.totalVariants);
            parcel.writeString(storeTheme.shortDescription);
            parcel.writeInt(storeTheme.ratingCount);
            parcel.writeString(storeTheme.version);
            parcel.writeString(storeTheme.timeStamp);
            parcel.writeInt(storeTheme.isPaid?1:0);
            // -1 marks a null screenshot list; otherwise the count precedes the strings.
            if(storeTheme.screenList == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(storeTheme.screenList.size());
                Iterator iterator = storeTheme.screenList.iterator();
                while(iterator.hasNext()) {
                    parcel.writeString((String)iterator.next());
                }
            }

            parcel.writeString(storeTheme.themeIncludes);
            parcel.writeString(storeTheme.authorName);
            parcel.writeString(storeTheme.lastUpdate);
            parcel.writeString(storeTheme.name);
            parcel.writeString(storeTheme.themeStyle);
            // Written last; read expects it right after themeStyle.
            parcel.writeSerializable(storeTheme.lastUpdateDateFormat);
        }
    }

    public int describeContents() {
        // Returns 0, since nothing special such as a file descriptor is contained.
        return 0;
    }

    // ###############
    // ParcelWrapper interface methods
    // ###############
    public StoreTheme getParcel() {
        return storeTheme;
    }

    // ###############
    // class's reader method
    // ###############
    public static StoreTheme read(Parcel parcel, IdentityCollection identityMap) {
        // This is either a back-reference to an instance already read or the id for a new one.
        int id = parcel.readInt();
        if(identityMap.containsKey(id)) {
            // The id was reserved but its object is unfinished, so the stream refers back to an
            // object still under construction. Reading stops with an exception.
            if(identityMap.isReserved(id)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (StoreTheme)identityMap.get(id);
            }
        } else {
            StoreTheme obj;
            // The empty StoreTheme is stored under its reserved id before fields are read, so
            // later references resolve to it.
            int reservedId = identityMap.reserve();
            obj = new StoreTheme();
            identityMap.put(reservedId, obj);
            // Any int other than 1, including a malformed value, reads as false.
            obj.duCertified = (parcel.readInt() == 1);
            obj.isVerified = (parcel.readInt() == 1);
            obj.hasHeaders = (parcel.readInt() == 1);
            obj.hasPatches = (parcel.readInt() == 1);
            obj.isInstalled = (parcel.readInt() == 1);
            obj.rating = parcel.readDouble();
            obj.iconLinkCompactView = parcel.readString();
            obj.featuredLink = parcel.readString();
            obj.iconLink = parcel.readString();
            obj.hasBootAnims = (parcel.readInt() == 1);
            obj.downloads = parcel.readString();
            obj.pkgName = parcel.readString();
            obj.developerName = parcel.readString();
            obj.isOtherCategory = (parcel.readInt() == 1);
            obj.ratingRounded = parcel.readString();
            obj.totalVariants = parcel.readInt();
            obj.shortDescription = parcel.readString();
            obj.ratingCount = parcel.readInt();
            obj.version = parcel.readString();
            obj.timeStamp = parcel.readString();
            obj.isPaid = (parcel.readInt() == 1);
            int size = parcel.readInt();
            ArrayList list;
            // A negative size restores null, 0 gives an empty list, and a size of 3 reads three
            // strings.
            if(size < 0) {
                list = null;
            } else {
                list = new ArrayList(size);
                for(int i = 0; i < size; i++) {
                    String item = parcel.readString();
                    list.add(i, item);
                }
            }

            obj.screenList = list;
            obj.themeIncludes = parcel.readString();
            obj.authorName = parcel.readString();
            obj.lastUpdate = parcel.readString();
            obj.name = parcel.readString();
            obj.themeStyle = parcel.readString();
            obj.lastUpdateDateFormat = (Date)parcel.readSerializable();
            StoreTheme created = obj;
            return created;
        }
    }

    // ###############
    // parcelable creator
    // ###############
    static public final class ParcelCreator implements Parcelable.Creator<StoreTheme$$Parcelable> {

        public StoreTheme$$Parcelable createFromParcel(Parcel parcel) {
            // Uses a fresh identity map per parcel, matching writeToParcel.
            return new StoreTheme$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public StoreTheme$$Parcelable[] newArray(int size) {
            // Array factory required by Parcelable.Creator; the slots start out null.
            return new StoreTheme$$Parcelable[size];
        }
    }
}
