/*
 * Checks that integer, floating-point, boolean and character types pass into and out of native
 * functions with the right width and sign. It also covers one-shot calls, missing symbols and a
 * call through a table of function pointers. The subtraction cases are chosen so each result wraps
 * at its type's limit, which shows the value was truncated and then sign- or zero-extended as its
 * type requires.
 */
package com.jniwrapper;

import static org.junit.Assert.*;

import org.junit.Test;

public class FunctionCallTest {
    private final Library testlib = TestSupport.testlib();

    /**
     * Invokes a two-argument function and reads the result back as an integer; result must be an
     * IntegerParameter, or the cast fails.
     */
    private long sub(String name, Parameter result, Parameter a, Parameter b) {
        testlib.getFunction(name).invoke(result, a, b);
        return ((IntegerParameter) result).getValue();
    }

    @Test
    public void integersOfEachSize() {
        // 127 - (-1) = 128 does not fit in 8 signed bits and wraps to -128.
        assertEquals(-128, sub("tl_sub_i8", new Int8(), new Int8((byte) 127), new Int8((byte) -1)));
        // 0 - 1 wraps to 255 in 8 unsigned bits; the 16- and 32-bit cases below wrap to 65535 and
        // 0xFFFFFFFF the same way.
        assertEquals(255, sub("tl_sub_u8", new UInt8(), new UInt8((short) 0), new UInt8((short) 1)));
        assertEquals(-32768, sub("tl_sub_i16", new Int16(), new Int16((short) 32767), new Int16((short) -1)));
        assertEquals(65535, sub("tl_sub_u16", new UInt16(), new UInt16(0), new UInt16(1)));
        assertEquals(Integer.MIN_VALUE, sub("tl_sub_i32", new Int32(), new Int32(Integer.MAX_VALUE), new Int32(-1)));
        assertEquals(0xFFFFFFFFL, sub("tl_sub_u32", new UInt32(), new UInt32(0), new UInt32(1)));
        assertEquals(Long.MIN_VALUE, sub("tl_sub_i64", new Int64(), new Int64(Long.MAX_VALUE), new Int64(-1)));
        UInt64 u64 = new UInt64();
        sub("tl_sub_u64", u64, new UInt64(0), new UInt64(1));
        // 0 - 1 in 64 unsigned bits wraps to all ones, which a long cannot show as unsigned, so it
        // is compared as a BigInteger; the copy constructor must keep that value.
        assertEquals(UInt64.MAX_UINT64, u64.toBigInteger());
        assertEquals(UInt64.MAX_UINT64, new UInt64(u64).toBigInteger());
        assertEquals(-3, sub("tl_sub_short", new ShortInt(), new ShortInt(2), new ShortInt(5)));
        // 1e9 - 4e9 = -3e9 needs more than 32 bits, so this holds only where C long is 64 bits
        // wide.
        assertEquals(-3_000_000_000L, sub("tl_sub_long", new LongInt(), new LongInt(1_000_000_000L), new LongInt(4_000_000_000L)));
        assertEquals(7, sub("tl_sub_i32", new Int(), new Int(10), new Int(3)));
        // These types are driven through the sized functions, tying Int and UInt to 32 bits,
        // UShortInt to 16 bits and ULongInt to long.
        assertEquals(7, sub("tl_sub_u32", new UInt(), new UInt(10), new UInt(3)));
        assertEquals(7, sub("tl_sub_u16", new UShortInt(), new UShortInt(10), new UShortInt(3)));
        assertEquals(7, sub("tl_sub_long", new ULongInt(), new ULongInt(10), new ULongInt(3)));
    }

    @Test
    public void oneShotCallAndRawResult() {
        LongInt result = new LongInt();
        // The result is both written into result and returned as a raw long, and both are checked.
        long raw = Function.call("libc.so.6", "labs", result, new LongInt(-5_000_000_000L));
        assertEquals(5_000_000_000L, result.getValue());
        assertEquals(5_000_000_000L, raw);
    }

    @Test(expected = NoSuchFunctionException.class)
    public void missingFunction() {
        TestSupport.libc().getFunction("no_such_function_here");
    }

    @Test
    public void floatingPoint() {
        DoubleFloat root = new DoubleFloat();
        TestSupport.libm().getFunction("sqrt").invoke(root, new DoubleFloat(2.25));
        assertEquals(1.5, root.getValue(), 0);
        SingleFloat power = new SingleFloat();
        // 1.5 squared is 2.25, exact in single precision, so a zero tolerance holds.
        TestSupport.libm().getFunction("powf").invoke(power, new SingleFloat(1.5), new SingleFloat(2));
        assertEquals(2.25, power.getValue(), 0);
        SingleFloat scaled = new SingleFloat();
        testlib.getFunction("tl_scale").invoke(scaled, new SingleFloat(0.5), new Int(3));
        assertEquals(1.5, scaled.getValue(), 0);
    }

    @Test
    public void integersAndFloatsInterleavedReachTheirRegisters() {
        DoubleFloat result = new DoubleFloat();
        // Integer and floating-point arguments are interleaved so each must reach the place its
        // type calls for; the expected sum adds every value, and Int8 -2 checks sign extension.
        testlib.getFunction("tl_mix").invoke(result, new Parameter[]{
                new Int(1), new DoubleFloat(0.5), new SingleFloat(0.25), new LongInt(100), new DoubleFloat(1000),
                new Int8((byte) -2), new SingleFloat(0.125), new Int64(1L << 40), new DoubleFloat(0.0625), new Int(-7)});
        assertEquals(1 + 0.5 + 0.25 + 100 + 1000 - 2 + 0.125 + (1L << 40) + 0.0625 - 7, result.getValue(), 0);
    }

    @Test
    public void boolAndCharacters() {
        Library libc = TestSupport.libc();
        Bool alpha = new Bool();
        libc.getFunction("isalpha").invoke(alpha, new Int('x'));
        assertTrue(alpha.getValue());
        libc.getFunction("isalpha").invoke(alpha, new Int('1'));
        assertFalse(alpha.getValue());
        Char upper = new Char();
        libc.getFunction("toupper").invoke(upper, new Char('q'));
        assertEquals('Q', upper.getValue());
        WideChar wide = new WideChar();
        // Upper-casing é to É checks that a wide character passes both ways.
        libc.getFunction("towupper").invoke(wide, new WideChar('\u00e9'));
        assertEquals('\u00c9', wide.getValue());
    }

    @Test
    public void virtualCallThroughTableOfFunctionPointers() {
        Library libc = TestSupport.libc();
        Pointer.Void abs = new Pointer.Void();
        Pointer.Void labs = new Pointer.Void();
        // On glibc a null handle for dlsym means the default symbol search, which returns the
        // addresses of abs and labs.
        libc.getFunction("dlsym").invoke(abs, new Pointer.Void(0), new AnsiString("abs"));
        libc.getFunction("dlsym").invoke(labs, new Pointer.Void(0), new AnsiString("labs"));
        PrimitiveArray vtable = new PrimitiveArray(new Parameter[]{abs, labs});
        Pointer.Void vtableAddress = new Pointer.Void();
        // Stores the native address of the two-entry table in vtableAddress.
        new Pointer(vtable).asVoidPointer(vtableAddress);

        LongInt result = new LongInt();
        // Index 1 selects the second entry, labs, so labs(-42) gives 42.
        FunctionCall.getSharedInstance().callVirtual(vtableAddress.getValue(), 1, Function.CDECL_CALLING_CONVENTION,
                result, new Parameter[]{new LongInt(-42)});
        assertEquals(42, result.getValue());
        assertEquals(2, vtable.getElementCount());
    }
}
