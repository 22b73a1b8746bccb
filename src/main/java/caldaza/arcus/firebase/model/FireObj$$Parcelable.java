/*
 * Serializes a FireObj into an Android Parcel and rebuilds it. Parceler's IdentityCollection
 * ensures that an instance seen twice in one parcel is written once and afterwards referenced by
 * id. write emits an id followed by every field in one fixed order, and read consumes the same
 * sequence in the same order. The two methods must therefore change together, or fields will shift
 * into each other. The nested ParcelCreator is the CREATOR Android uses to rebuild the wrapper,
 * and getParcel hands back the wrapped FireObj.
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
 * Wraps one FireObj; every field except the screenshot list and the Date is a string.
 */
public class FireObj$$Parcelable implements Parcelable, ParcelWrapper<FireObj> {
    // ###############
    // # FIELDS
    // ###############
    public static final ParcelCreator CREATOR = new ParcelCreator();

    // ###############
    // # INTERNAL DATA
    // ###############
    private FireObj fireObj;

    // ###############
    // # CONSTRUCTOR
    // ###############
    public FireObj$$Parcelable(FireObj fireObj) {
        this.fireObj = fireObj;
    }

    // ###############
    // parcelable interface methods
    // ###############
    public void writeToParcel(Parcel parcel, int flags) {
        // Uses a fresh identity map per top-level write, matching the fresh map createFromParcel
        // gives read.
        write(fireObj, parcel, flags, new IdentityCollection());
    }

    // ###############
    // class's writer method
    // ###############
    public static void write(FireObj fireObj, Parcel parcel, int flags, IdentityCollection identityMap) {
        // getKey yields -1 for an instance not yet written; for any other key, only the existing
        // id goes into the parcel.
        int key = identityMap.getKey(fireObj);
        if(key != -1) {
            parcel.writeInt(key);
        } else {
            // The id from put is written ahead of the fields, so read can register the object
            // under it before reading them.
            parcel.writeInt(identityMap.put(fireObj));
            parcel.writeString(fireObj.duCertified);
            parcel.writeString(fireObj.isVerified);
            parcel.writeString(fireObj.hasHeaders);
            parcel.writeString(fireObj.hasPatches);
            parcel.writeString(fireObj.isInstalled);
            parcel.writeString(fireObj.rating);
            parcel.writeString(fireObj.iconLinkCompactView);
            parcel.writeString(fireObj.featuredLink);
            parcel.writeString(fireObj.iconLink);
            parcel.writeString(fireObj.hasBootAnims);
            parcel.writeString(fireObj.downloads);
            parcel.writeString(fireObj.pkgName);
            parcel.writeString(fireObj.developerName);
            parcel.writeString(fireObj.isOtherCategory);
            parcel.writeString(fireObj.ratingRounded);
            parcel.writeString(fireObj.totalVariants);
            parcel.writeString(fireObj.shortDescription);
            parcel.writeString(fireObj.ratingCount);
            parcel.writeString(fireObj.version);
            parcel.writeString(fireObj.timeStamp);
            parcel.writeString(fireObj.isPaid);
            // The size is written first, with -1 standing for a null list so read can tell it
            // apart from an empty list (size 0).
            if(fireObj.screenList == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(fireObj.screenList.size());
                Iterator iterator = fireObj.screenList.iterator();
                while(iterator.hasNext()) {
                    parcel.writeString((String)iterator.next());
                }
            }

            parcel.writeString(fireObj.themeIncludes);
            parcel.writeString(fireObj.authorName);
            parcel.writeString(fireObj.lastUpdate);
            parcel.writeString(fireObj.name);
            parcel.writeString(fireObj.themeStyle);
            // The Date travels as a Java-serialized object and may be null.
            parcel.writeSerializable(fireObj.lastUpdateDateFormat);
        }
    }

    /**
     * Returns 0, so no special contents such as file descriptors are flagged.
     */
    public int describeContents() {
        return 0;
    }

    // ###############
    // ParcelWrapper interface methods
    // ###############
    public FireObj getParcel() {
        return fireObj;
    }

    // ###############
    // class's reader method
    // ###############
    public static FireObj read(Parcel parcel, IdentityCollection identityMap) {
        int id = parcel.readInt();
        if(identityMap.containsKey(id)) {
            // A reserved id belongs to an object whose fields are still being read. Reaching it
            // again means a reference cycle that this reader cannot resolve.
            if(identityMap.isReserved(id)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (FireObj)identityMap.get(id);
            }
        } else {
            FireObj obj;
            // The id is reserved and the new instance stored before any field is read, so a later
            // reference to the same id returns this object.
            int reservedId = identityMap.reserve();
            obj = new FireObj();
            identityMap.put(reservedId, obj);
            obj.duCertified = parcel.readString();
            obj.isVerified = parcel.readString();
            obj.hasHeaders = parcel.readString();
            obj.hasPatches = parcel.readString();
            obj.isInstalled = parcel.readString();
            obj.rating = parcel.readString();
            obj.iconLinkCompactView = parcel.readString();
            obj.featuredLink = parcel.readString();
            obj.iconLink = parcel.readString();
            obj.hasBootAnims = parcel.readString();
            obj.downloads = parcel.readString();
            obj.pkgName = parcel.readString();
            obj.developerName = parcel.readString();
            obj.isOtherCategory = parcel.readString();
            obj.ratingRounded = parcel.readString();
            obj.totalVariants = parcel.readString();
            obj.shortDescription = parcel.readString();
            obj.ratingCount = parcel.readString();
            obj.version = parcel.readString();
            obj.timeStamp = parcel.readString();
            obj.isPaid = parcel.readString();
            int size = parcel.readInt();
            ArrayList list;
            // Mirrors the writer: a negative size rebuilds null, 0 gives an empty list, and n
            // reads exactly n strings in order.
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
            // Casts the deserialized value back to Date; a null written by the writer comes back
            // as null.
            obj.lastUpdateDateFormat = (Date)parcel.readSerializable();
            FireObj created = obj;
            return created;
        }
    }

    // ###############
    // parcelable creator
    // ###############
    static public final class ParcelCreator implements Parcelable.Creator<FireObj$$Parcelable> {

        public FireObj$$Parcelable createFromParcel(Parcel parcel) {
            // Each parcel is read with its own identity map, so ids never carry over between
            // parcels.
            return new FireObj$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public FireObj$$Parcelable[] newArray(int size) {
            return new FireObj$$Parcelable[size];
        }
    }
}
