/*
 * Creator that rebuilds a ParcelableTriple from the SafeParcel format. The object header gives the
 * end position, each field header is read and dispatched by its id, and the strings collected go
 * to the constructor. newArray only allocates an empty typed array.
 */
package recording.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads what ParcelableTriple.writeToParcel writes: fields 1 to 3 are the strings; a field left
 * out stays null and an unknown field is skipped.
 */
public final class ParcelableTripleCreator implements Parcelable.Creator<ParcelableTriple> {

    @Override
    public ParcelableTriple createFromParcel(Parcel in) {
        int end = SafeParcelReader.validateObjectHeader(in);
        String first = null, second = null, third = null;
        // Reads field by field up to the end position from the header, so the fields may arrive in
        // any order.
        while (in.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(in);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1: first = SafeParcelReader.createString(in, header); break;
                case 2: second = SafeParcelReader.createString(in, header); break;
                case 3: third = SafeParcelReader.createString(in, header); break;
                default: SafeParcelReader.skipUnknownField(in, header);
            }
        }
        // Fails unless the read position is exactly at end.
        SafeParcelReader.ensureAtEnd(in, end);
        return new ParcelableTriple(first, second, third);
    }

    @Override
    public ParcelableTriple[] newArray(int size) {
        return new ParcelableTriple[size];
    }
}
