/*
 * Sends one CMNSArgument of each supported value type through an Android Parcel and reads it back
 * with the typed accessor. It covers error, null, void, the boxed primitives, strings, lists, maps
 * and listeners, plus an object of no supported type, which must read back as unknown.
 */
package com.yunos.cmns.service.parcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.yunos.cmns.service.listener.CallAPIListenerStub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Every type code that CMNSArgument writes reads back the same across a Parcel.
@RunWith(RobolectricTestRunner.class)
public class CMNSArgumentTest {

    static CMNSArgument roundTrip(CMNSArgument arg) {
        // Writing leaves the position at the end of the data, so it is reset to 0 before CREATOR
        // reads. The parcel is recycled only after the read.
        Parcel parcel = Parcel.obtain();
        arg.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        CMNSArgument read = (CMNSArgument) CMNSArgument.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return read;
    }

    @Test
    public void everyTypeCodeCrossesAParcel() {
        assertEquals("boom", roundTrip(CMNSArgument.fromError("boom")).errorValue());
        assertTrue(roundTrip(CMNSArgument.fromNull()).isNull());
        assertTrue(roundTrip(CMNSArgument.fromVoid()).isVoid());
        assertTrue(roundTrip(new CMNSArgument(Boolean.TRUE)).booleanValue());
        // Sign and width checks: -7 and byte -2 must keep their sign, and 1L << 40 is past the int
        // range, so a long cut to 32 bits would not match.
        assertEquals(-7, roundTrip(CMNSArgument.fromInteger(-7)).integerValue());
        assertEquals(1L << 40, roundTrip(new CMNSArgument(Long.valueOf(1L << 40))).longValue());
        assertEquals((short) 7, roundTrip(new CMNSArgument(Short.valueOf((short) 7))).shortValue());
        assertEquals((byte) -2, roundTrip(new CMNSArgument(Byte.valueOf((byte) -2))).byteValue());
        assertEquals('A', roundTrip(new CMNSArgument(Character.valueOf('A'))).charValue());
        // A delta of 0 asks for exact equality, which holds because 1.5 and 2.25 are exact in
        // binary floating point.
        assertEquals(1.5f, roundTrip(new CMNSArgument(Float.valueOf(1.5f))).floatValue(), 0f);
        assertEquals(2.25, roundTrip(new CMNSArgument(Double.valueOf(2.25))).doubleValue(), 0);
        assertEquals("token", roundTrip(CMNSArgument.fromString("token")).stringValue());

        List list = new ArrayList();
        list.add(CMNSArgument.fromInteger(1));
        list.add(CMNSArgument.fromString("two"));
        // ArrayList and LinkedList must both come back equal to the original elements; List.equals
        // and Map.equals compare contents, not the collection class.
        assertEquals(list, roundTrip(new CMNSArgument(list)).listValue());
        assertEquals(list, roundTrip(new CMNSArgument(new LinkedList(list))).listValue());

        Map map = new HashMap();
        map.put("k", CMNSArgument.fromString("v"));
        assertEquals(map, roundTrip(new CMNSArgument(map)).mapValue());
        assertEquals(map, roundTrip(new CMNSArgument(new TreeMap(map))).mapValue());

        CallAPIListenerStub listener = new CallAPIListenerStub() {
            @Override
            public CMNSArgument onCallAPI(CMNSArgument[] args) {
                return null;
            }
        };
        // assertSame: the listener read back must be the very object written, not a copy.
        assertSame(listener, roundTrip(CMNSArgument.fromListener(listener)).listenerValue());
    }

    @Test
    public void anUnknownValueStaysUnknown() {
        assertTrue(roundTrip(new CMNSArgument(new Object())).isUnknownType());
    }
}
