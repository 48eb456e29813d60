/*
 * Checks how Variant, BStr, SafeArray and DispParams carry values between Java and native memory.
 * Most checks build a Variant from a Java value, confirm the type tag it chose, and read the value
 * back from a clone. Others bind a fresh Variant to native memory, or pass variants through a
 * script object's properties and read them back. The rest work safe arrays with nonzero and
 * negative lower bounds and with two dimensions.
 */
package com.jniwrapper.win32.automation;

import static org.junit.Assert.*;

import com.jniwrapper.DoubleFloat;
import com.jniwrapper.Int16;
import com.jniwrapper.Int32;
import com.jniwrapper.Int64;
import com.jniwrapper.IntegerParameter;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.SingleFloat;
import com.jniwrapper.TestSupport;
import com.jniwrapper.UInt8;
import com.jniwrapper.win32.automation.types.BStr;
import com.jniwrapper.win32.automation.types.Decimal;
import com.jniwrapper.win32.automation.types.DispID;
import com.jniwrapper.win32.automation.types.DispParams;
import com.jniwrapper.win32.automation.types.SafeArray;
import com.jniwrapper.win32.automation.types.SafeArrayBound;
import com.jniwrapper.win32.automation.types.Variant;
import com.jniwrapper.win32.automation.types.VariantBool;
import com.jniwrapper.win32.com.ComFunctions;
import com.jniwrapper.win32.com.types.CLSID;
import com.jniwrapper.win32.com.types.Date;
import com.jniwrapper.win32.com.types.SCode;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import org.junit.Test;

public class VariantTest {
    static {
        TestSupport.init();
    }

    /**
     * Checks the type tag chosen for value, then returns the value read from a clone, so every
     * caller also checks that clone keeps the value.
     */
    private static Object roundTrip(Object value, int expectedType) {
        Variant variant = new Variant(value);
        assertEquals(expectedType, variant.getVt().getValue());
        return ((Variant) variant.clone()).getValue();
    }

    @Test
    public void valuesOfEachType() {
        assertEquals(7, ((IntegerParameter) roundTrip(new Integer(7), Variant.VT_I4)).getValue());
        assertEquals(-3, ((IntegerParameter) roundTrip(new Short((short) -3), Variant.VT_I2)).getValue());
        // 1L << 40 does not fit in 32 bits, so only an 8-byte slot gives it back intact.
        assertEquals(1L << 40, ((Int64) roundTrip(new Long(1L << 40), Variant.VT_I8)).getValue());
        assertEquals(200, ((UInt8) roundTrip(new UInt8((short) 200), Variant.VT_UI1)).getValue());
        assertEquals(2.5, ((SingleFloat) roundTrip(new Float(2.5f), Variant.VT_R4)).getValue(), 0);
        assertEquals(0.125, ((DoubleFloat) roundTrip(new Double(0.125), Variant.VT_R8)).getValue(), 0);
        assertTrue(((VariantBool) roundTrip(Boolean.TRUE, Variant.VT_BOOL)).getValue() != 0);
        assertEquals("text", roundTrip("text", Variant.VT_BSTR).toString());
        // The unspecified parameter is an SCode variant, and the expected number is the code it
        // carries.
        assertEquals(-2147352572, ((SCode) Variant.createUnspecifiedParameter().getValue()).getValue());
        // Automation dates are a day count held in a double, so noon gives 36526.5, a whole day
        // count plus 0.5; the 1e-9 tolerance absorbs rounding.
        assertEquals(36526.5, ((Date) roundTrip(new java.util.Date(new java.util.GregorianCalendar(2000, 0, 1, 12, 0).getTimeInMillis()),
                Variant.VT_DATE)).getValue(), 1e-9);

        Variant decimal = new Variant();
        Decimal value = decimal.getDecVal();
        value.setLo32(12345);
        value.setScale((short) 2);
        // The type tag is set after filling the embedded decimal, and getValue then reads the
        // decimal by that tag.
        decimal.getVt().setValue(Variant.VT_DECIMAL);
        assertEquals(12345, ((Decimal) decimal.getValue()).getLo32());
        assertEquals(2, ((Decimal) decimal.getValue()).getScale());

        IUnknownImpl unknown = new IUnknownImpl();
        // Classes are mapped by interface: the dispatch interface and its extension give
        // VT_DISPATCH, and the other interface classes give VT_UNKNOWN.
        assertEquals(Variant.VT_UNKNOWN, Variant.getVariantType(IUnknownImpl.class));
        assertEquals(Variant.VT_DISPATCH, Variant.getVariantType(IDispatch.class));
        assertEquals(Variant.VT_DISPATCH, Variant.getVariantType(com.jniwrapper.win32.automation.impl.IDispatchExImpl.class));
        assertEquals(Variant.VT_UNKNOWN, Variant.getVariantType(com.jniwrapper.win32.stg.impl.IStreamImpl.class));
        assertTrue(new Variant(unknown).getValue() instanceof IUnknownImpl);

        Int32 target = new Int32(5);
        Variant byReference = new Variant(new Pointer(target));
        assertEquals(Variant.VT_BYREF | Variant.VT_I4, byReference.getVt().getValue());
        // The variant holds the pointer, so the change to 6 is seen on the next read.
        target.setValue(6);
        assertEquals(6, ((IntegerParameter) byReference.getValue()).getValue());
        Pointer.Void address = new Pointer.Void();
        // Wraps a Variant holding the decimal in a by-reference Variant, takes that one's native
        // address and binds a fresh Variant there; reading through both levels must still reach
        // Lo32 12345.
        new Pointer(new Variant(new Pointer(new Variant(value)))).asVoidPointer(address);
        Variant seen = new Variant();
        address.asTypedPointer(new Pointer(seen));
        assertEquals(12345, ((Decimal) ((Variant) seen.getValue()).getValue()).getLo32());

        Variant array = new Variant(new SafeArray(new int[]{2}, Int32.class));
        assertEquals(Variant.VT_ARRAY | Variant.VT_I4, array.getVt().getValue());
        assertEquals(2, ((SafeArray) array.getValue()).getCount());
        Pointer.Void plainArray = array.getParray();
        long handle = plainArray.getValue();
        // Asking for the pointer to the array must leave the array handle itself unchanged.
        array.getPparray();
        assertEquals(handle, plainArray.getValue());
        Variant asVariant = Automation.asVariant(new SafeArray(new int[]{3}, Int32.class));
        assertEquals(Variant.VT_ARRAY | Variant.VT_I4, asVariant.getVt().getValue());

        Variant released = new Variant("released");
        // release clears the value and sets the tag back to VT_EMPTY.
        released.release();
        assertEquals(Variant.VT_EMPTY, released.getVt().getValue());
    }

    @Test
    public void variantsForJavaValuesAndDispParams() {
        // A null element becomes an empty variant rather than an error.
        Variant[] variants = Automation.toVariantArray(new Object[]{new Integer(1), "two", null});
        assertEquals(Variant.VT_I4, variants[0].getVt().getValue());
        assertEquals(Variant.VT_BSTR, variants[1].getVt().getValue());
        assertEquals(Variant.VT_EMPTY, variants[2].getVt().getValue());
        // A value that is already a Variant comes back as the same instance.
        assertSame(variants[0], Automation.asVariant(variants[0]));

        // Three positional arguments and one named argument with DISPID -3; the clone must copy
        // both lists.
        DispParams params = new DispParams(variants, new Parameter[]{new DispID(-3)});
        DispParams copy = (DispParams) params.clone();
        assertEquals(3, copy.getArgs().length);
        assertEquals("two", ((Variant) copy.getArgs()[1]).getValue().toString());
        assertEquals(-3, ((DispID) copy.getNamedArgs()[0]).getValue());
    }

    @Test
    public void copiesCarryTheirValueToNativeCode() {
        // Uses the running script object registered under AutomationTest's class id; each property
        // set below hands a Variant to native code and each get reads it back.
        ScriptingAutomation script = new ScriptingAutomation(
                ComFunctions.getActiveObject(new CLSID(AutomationTest.SCRIPT_OBJECT)), true);
        // A Variant wrapping another Variant must hand the inner value, 42, to the script.
        script.setProperty("copy", new Variant(new Variant(42)));
        assertEquals(42, ((IntegerParameter) script.getProperty("copy")).getValue());
        Decimal value = new Decimal();
        value.setScale((short) 2);
        value.setSign((short) 0x80);
        value.setMid32(1);
        value.setLo32(12345);
        // A clone of a decimal variant must carry all four fields through the call.
        script.setProperty("clone", new Variant(value).clone());
        Decimal read = (Decimal) script.getProperty("clone");
        assertEquals(2, read.getScale());
        assertEquals(0x80, read.getSign());
        assertEquals(1, read.getMid32());
        assertEquals(12345, read.getLo32());
        Int32 referenced = new Int32(5);
        Variant byReference = new Variant(new Variant(new Pointer(referenced)));
        // The value changes after the variant is built but before the call, so reading 7 back
        // shows the reference is followed at call time.
        referenced.setValue(7);
        script.setProperty("byReference", byReference);
        assertEquals(7, ((IntegerParameter) script.getProperty("byReference")).getValue());
        script.release();
    }

    @Test
    public void bstrs() {
        // The explicit length keeps the embedded NUL, so all three characters survive.
        BStr string = new BStr("a\0b", 3);
        assertEquals("a\0b", string.getValue());
        assertEquals(3, string.length());
        // The byte length is the character count times the platform wide-character size.
        assertEquals(3 * com.jniwrapper.PlatformContext.getWideCharLength(), string.lengthInBytes());
        // A length shorter than the text cuts it to the first three characters.
        BStr longer = new BStr("abcdef", 3);
        assertEquals("abc", longer.getValue());
        string.release();
        assertTrue(string.isNull());
    }

    @Test
    public void safeArrays() {
        // Four elements from lower bound 1 give indexes 1 to 4.
        SafeArray numbers = new SafeArray(4, 1, Int32.class);
        assertEquals(1, numbers.getDimensions());
        assertEquals(1, numbers.getLowerBound());
        assertEquals(4, numbers.getUpperBound());
        assertEquals(4, numbers.getCount());
        for (int i = 1; i <= 4; i++) {
            numbers.set(i, new Int32(i * 10));
        }
        assertEquals(30, ((Int32) numbers.get(3)).getValue());
        // 16 bytes are four 4-byte integers.
        assertEquals(16, numbers.getBytes().length);
        // Three elements from lower bound -1 cover indexes -1 to 1, and an element never set reads
        // as zero.
        SafeArray centred = new SafeArray(3, -1, Int32.class);
        assertEquals(0, ((Int32) centred.get(1)).getValue());
        assertEquals(12, centred.getBytes().length);
        centred.release();

        SafeArray strings = new SafeArray(2, BStr.class);
        strings.set(0, new BStr("first"));
        strings.set(1, new BStr("second"));
        assertEquals("second", strings.get(1).toString());

        // Each SafeArrayBound gives an element count, then a lower bound, so dimension 1 runs 0 to
        // 1 and dimension 2 runs 1 to 3. getLowerBound takes a 1-based dimension number.
        SafeArray grid = new SafeArray(new SafeArrayBound[]{new SafeArrayBound(2, 0), new SafeArrayBound(3, 1)}, Variant.class);
        assertEquals(2, grid.getDimensions());
        assertEquals(1, grid.getLowerBound(2));
        assertEquals(3, grid.getUpperBound(2));
        // Index {1, 3} is the last element in both dimensions.
        grid.set(new int[]{1, 3}, new Variant("corner"));
        assertEquals("corner", ((Variant) grid.get(new int[]{1, 3})).getValue().toString());

        // Two by two with lower bound 1 in each, so {2, 1} is a valid index.
        SafeArray names = new SafeArray(new SafeArrayBound[]{new SafeArrayBound(2, 1), new SafeArrayBound(2, 1)}, BStr.class);
        names.set(new int[]{2, 1}, new BStr("south-west"));
        assertEquals("south-west", names.get(new int[]{2, 1}).toString());
        names.release();

        // A Variant built from the array reads the same elements, here 4 times 10 at index 4.
        Variant holder = new Variant(numbers);
        assertEquals(40, ((Int32) ((SafeArray) holder.getValue()).get(4)).getValue());
        strings.release();
        grid.release();
    }
}
