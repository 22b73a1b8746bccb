/*
 * Wraps an ExternalConfig so it can be passed through an Android Parcel as four strings. Each
 * top-level write or read starts a new IdentityCollection that gives each instance an int key for
 * that pass only. write sends the key and, for a new instance, the fields. read uses the key to
 * reuse an object already rebuilt or to create, register and fill a new one. Both sides must keep
 * the same field order.
 */
package caldaza.arcusconfigbuilder.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ExternalConfig$$Parcelable
    implements Parcelable, ParcelWrapper<caldaza.arcusconfigbuilder.model.ExternalConfig>
{

  private caldaza.arcusconfigbuilder.model.ExternalConfig externalConfig$$0;
  /**
   * Android looks up this CREATOR field when it rebuilds the wrapper from a Parcel.
   */
  public static final ExternalConfig$$Parcelable.Creator$$0 CREATOR = new ExternalConfig$$Parcelable.Creator$$0();

  public ExternalConfig$$Parcelable(caldaza.arcusconfigbuilder.model.ExternalConfig externalConfig$$2) {
    externalConfig$$0 = externalConfig$$2;
  }

  public int describeContents() {
    return  0 ;
  }

  public void writeToParcel(Parcel parcel$$0, int flags) {
    write(externalConfig$$0, parcel$$0, flags, new IdentityCollection());
  }

  /**
   * When getKey finds the instance (anything other than -1), only its key is written, and read
   * returns the object it already made.
   */
  public static void write(caldaza.arcusconfigbuilder.model.ExternalConfig externalConfig$$1, Parcel parcel$$1, int flags, IdentityCollection parcelContext$$1) {
    int identity$$1 = parcelContext$$1 .getKey(externalConfig$$1);
    if (identity$$1 !=  -1) {
      parcel$$1 .writeInt(identity$$1);
    } else {
      // The freshly assigned key is written before the strings so read can look it up first.
      parcel$$1 .writeInt(parcelContext$$1 .put(externalConfig$$1));
      parcel$$1 .writeString(externalConfig$$1 .apkFileName);
      parcel$$1 .writeString(externalConfig$$1 .displayName);
      parcel$$1 .writeString(externalConfig$$1 .pkgName);
      parcel$$1 .writeString(externalConfig$$1 .themePkgName);
    }
  }

  public caldaza.arcusconfigbuilder.model.ExternalConfig getParcel() {
    return externalConfig$$0;
  }

  public static caldaza.arcusconfigbuilder.model.ExternalConfig read(Parcel parcel$$2, IdentityCollection parcelContext$$2) {
    int identity$$2 = parcel$$2 .readInt();
    caldaza.arcusconfigbuilder.model.ExternalConfig externalConfig$$1;
    // A key seen earlier in this read pass stands for an object already rebuilt or still being
    // built.
    if (parcelContext$$2 .containsKey( identity$$2 )) {
      if (parcelContext$$2 .isReserved( identity$$2 )) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      externalConfig$$1 = ((caldaza.arcusconfigbuilder.model.ExternalConfig) parcelContext$$2 .get( identity$$2 ));
    } else {
      int localexternalConfig$$1$$0$$10$$;
      // Registering the new object under a reserved key before reading its fields lets later
      // references to the same key find it.
      localexternalConfig$$1$$0$$10$$ = parcelContext$$2 .reserve();
      externalConfig$$1 = new caldaza.arcusconfigbuilder.model.ExternalConfig();
      parcelContext$$2 .put(localexternalConfig$$1$$0$$10$$, externalConfig$$1);
      // Strings are read in write's order: apkFileName, displayName, pkgName, themePkgName.
      externalConfig$$1 .apkFileName = parcel$$2 .readString();
      externalConfig$$1 .displayName = parcel$$2 .readString();
      externalConfig$$1 .pkgName = parcel$$2 .readString();
      externalConfig$$1 .themePkgName = parcel$$2 .readString();
    }
    return externalConfig$$1;
  }

  public static final class Creator$$0
      implements Parcelable.Creator<ExternalConfig$$Parcelable>
  {

    @SuppressWarnings({
        "UnusedDeclaration"
    })
    public ExternalConfig$$Parcelable createFromParcel(Parcel parcel$$3) {
      return new ExternalConfig$$Parcelable(ExternalConfig$$Parcelable.read(parcel$$3, new IdentityCollection()));
    }

    public ExternalConfig$$Parcelable[] newArray(int size) {
      return new ExternalConfig$$Parcelable[size] ;
    }

  }

}
