/*
 * Wraps a ColorItem so it can travel in an Android Parcel. writeToParcel and the Creator each
 * start a fresh IdentityCollection, which gives each instance an int key for one write or read
 * pass. The static write puts the key first and adds the six fields only for an instance not yet
 * seen. The static read takes that key back and either returns the item already rebuilt under it
 * or builds a new one, so the two sides must keep the same field order.
 */
package caldaza.arcusconfigbuilder.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ColorItem$$Parcelable
    implements Parcelable, ParcelWrapper<caldaza.arcusconfigbuilder.model.ColorItem>
{

  private caldaza.arcusconfigbuilder.model.ColorItem colorItem$$0;
  /**
   * Android looks up this CREATOR field to rebuild the wrapper from a Parcel.
   */
  public static final ColorItem$$Parcelable.Creator$$0 CREATOR = new ColorItem$$Parcelable.Creator$$0();

  public ColorItem$$Parcelable(caldaza.arcusconfigbuilder.model.ColorItem colorItem$$2) {
    colorItem$$0 = colorItem$$2;
  }

  public int describeContents() {
    return  0 ;
  }

  public void writeToParcel(Parcel parcel$$0, int flags) {
    write(colorItem$$0, parcel$$0, flags, new IdentityCollection());
  }

  /**
   * An instance already keyed in this pass is written as its key alone, so a second reference to
   * the same item costs one int and reads back as the same object.
   */
  public static void write(caldaza.arcusconfigbuilder.model.ColorItem colorItem$$1, Parcel parcel$$1, int flags, IdentityCollection parcelContext$$1) {
    int identity$$1 = parcelContext$$1 .getKey(colorItem$$1);
    if (identity$$1 !=  -1) {
      parcel$$1 .writeInt(identity$$1);
    } else {
      // put assigns the new key, which goes before the fields because read expects it first.
      parcel$$1 .writeInt(parcelContext$$1 .put(colorItem$$1));
      parcel$$1 .writeInt(colorItem$$1 .defIntColor);
      parcel$$1 .writeString(colorItem$$1 .displayName);
      parcel$$1 .writeString(colorItem$$1 .name);
      parcel$$1 .writeInt(colorItem$$1 .newColor);
      parcel$$1 .writeString(colorItem$$1 .newHexColor);
      parcel$$1 .writeString(colorItem$$1 .defHexColor);
    }
  }

  public caldaza.arcusconfigbuilder.model.ColorItem getParcel() {
    return colorItem$$0;
  }

  public static caldaza.arcusconfigbuilder.model.ColorItem read(Parcel parcel$$2, IdentityCollection parcelContext$$2) {
    int identity$$2 = parcel$$2 .readInt();
    caldaza.arcusconfigbuilder.model.ColorItem colorItem$$1;
    if (parcelContext$$2 .containsKey( identity$$2 )) {
      // A reserved key whose item is still being built cannot be handed back, so reading stops
      // here.
      if (parcelContext$$2 .isReserved( identity$$2 )) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      colorItem$$1 = ((caldaza.arcusconfigbuilder.model.ColorItem) parcelContext$$2 .get( identity$$2 ));
    } else {
      int localcolorItem$$1$$0$$10$$;
      // The key is reserved and the empty item stored before its fields are read, so later
      // references to this key resolve to this object.
      localcolorItem$$1$$0$$10$$ = parcelContext$$2 .reserve();
      colorItem$$1 = new caldaza.arcusconfigbuilder.model.ColorItem();
      parcelContext$$2 .put(localcolorItem$$1$$0$$10$$, colorItem$$1);
      // Same order as write: defIntColor, displayName, name, newColor, newHexColor, defHexColor.
      colorItem$$1 .defIntColor = parcel$$2 .readInt();
      colorItem$$1 .displayName = parcel$$2 .readString();
      colorItem$$1 .name = parcel$$2 .readString();
      colorItem$$1 .newColor = parcel$$2 .readInt();
      colorItem$$1 .newHexColor = parcel$$2 .readString();
      colorItem$$1 .defHexColor = parcel$$2 .readString();
    }
    return colorItem$$1;
  }

  public static final class Creator$$0
      implements Parcelable.Creator<ColorItem$$Parcelable>
  {

    @SuppressWarnings({
        "UnusedDeclaration"
    })
    public ColorItem$$Parcelable createFromParcel(Parcel parcel$$3) {
      return new ColorItem$$Parcelable(ColorItem$$Parcelable.read(parcel$$3, new IdentityCollection()));
    }

    public ColorItem$$Parcelable[] newArray(int size) {
      return new ColorItem$$Parcelable[size] ;
    }

  }

}
