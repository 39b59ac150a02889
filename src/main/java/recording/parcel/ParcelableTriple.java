/*
 * Carries three immutable strings across a Parcel in the Play services safe-parcel format, each
 * written as a numbered field inside one object header.
 */
package recording.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * A safe-parcelable holder of three strings.
 */
public final class ParcelableTriple extends AbstractSafeParcelable {
    // Attributes
    public final String firstString;
    public final String secondString;
    public final String thirdString;

    // Parcelable creator
    public static final Parcelable.Creator<ParcelableTriple> CREATOR = new ParcelableTripleCreator();

    /**
     * Stores the three values as given, with no null checks.
     */
    public ParcelableTriple(String firstString, String secondString, String thirdString){
        this.firstString = firstString;
        this.secondString = secondString;
        this.thirdString = thirdString;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // The position returned here lets finishObjectHeader write the section length afterwards;
        // field ids 1 to 3 must match the ids the reading side expects.
        int beginSection = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeString(out, 1, this.firstString, false);
        SafeParcelWriter.writeString(out, 2, this.secondString, false);
        SafeParcelWriter.writeString(out, 3, this.thirdString, false);
        SafeParcelWriter.finishObjectHeader(out, beginSection);
    }
}
