/*
 * Round-trips a ParcelableTriple through a Parcel under Robolectric. It checks that each string
 * comes back, a null one included, and that reading consumes every written byte. It also checks
 * that a null string takes less room than an empty one.
 */
package recording.parcel;

import static org.junit.Assert.*;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelableTripleTest {

    private static Parcel write(ParcelableTriple t) {
        Parcel p = Parcel.obtain();
        t.writeToParcel(p, 0);
        // Rewind to the start so CREATOR reads from the first byte written.
        p.setDataPosition(0);
        return p;
    }

    @Test
    public void readsBackWhatItWritesLeavingANullStringOut() {
        Parcel p = write(new ParcelableTriple("one", null, "three"));
        ParcelableTriple back = ParcelableTriple.CREATOR.createFromParcel(p);
        assertEquals("one", back.firstString);
        assertNull(back.secondString);
        assertEquals("three", back.thirdString);
        assertEquals(p.dataSize(), p.dataPosition());
        assertTrue(p.dataSize() < write(new ParcelableTriple("one", "", "three")).dataSize());
    }
}
