/*
 * Calls libc to check how the Pointer variants behave as arguments: an out parameter filled by C
 * and read back as a string, a null pointer, offset arithmetic, a function called by address, and
 * const and out-only pointers, including cloning.
 */
package com.jniwrapper;

import static org.junit.Assert.*;

import org.junit.Test;

public class PointerTest {
    private final Library libc = TestSupport.libc();

    @Test
    public void pointerAsOutParameter() {
        AnsiString text = new AnsiString("123abc");
        Pointer.Void end = new Pointer.Void();
        LongInt number = new LongInt();
        // strtol stores in end the address of the first character it did not parse, which lies
        // inside text's native buffer, so reading from there gives "abc".
        libc.getFunction("strtol").invoke(number, text, new Pointer(end), new Int(10));
        assertEquals(123, number.getValue());

        ExternalStringPointer rest = new ExternalStringPointer(false);
        rest.setValue(end.getValue());
        assertEquals("abc", rest.readString());
    }

    @Test
    public void nullPointerKeepsItsReferent() {
        Int value = new Int(5);
        Pointer pointer = new Pointer(value);
        // With setNull the call receives NULL, so time() only returns the clock and the referenced
        // Int stays 5.
        pointer.setNull(true);
        LongInt now = new LongInt();
        libc.getFunction("time").invoke(now, pointer);
        assertTrue(now.getValue() > 0);
        assertTrue(pointer.isNull());
        assertSame(value, pointer.getReferencedObject());
        assertEquals(5, value.getValue());
    }

    @Test
    public void arithmeticalPointer() {
        ArithmeticalPointer pointer = new ArithmeticalPointer(new AnsiString("hello"));
        // Starting at "hello", adding 3 points at "lo" (length 2); subtracting 2 then points at
        // "ello" (length 4).
        pointer.add(3);
        Int length = new Int();
        libc.getFunction("strlen").invoke(length, pointer);
        assertEquals(2, length.getValue());
        pointer.subtract(2);
        libc.getFunction("strlen").invoke(length, pointer);
        assertEquals(4, length.getValue());
    }

    @Test
    public void functionCalledByItsAddress() {
        Pointer.Void address = new Pointer.Void();
        // A zero handle asks for a default symbol search for abs; the returned address is then
        // wrapped as a function and invoked.
        libc.getFunction("dlsym").invoke(address, new Pointer.Void(0), new AnsiString("abs"));
        Int result = new Int();
        address.asFunction().invoke(result, new Int(-9));
        assertEquals(9, result.getValue());
    }

    @Test
    public void constAndOutOnlyPointers() {
        Int out = new Int(0);
        libc.getFunction("sscanf").invoke(new Int(), new Pointer.Const(new AnsiString("77")), new AnsiString("%d"), new Pointer.OutOnly(out));
        assertEquals(77, out.getValue());
        // Cloning an OutOnly pointer keeps its class but gives it its own copy of the referenced
        // Int.
        Pointer copy = (Pointer) new Pointer.OutOnly(out).clone();
        assertEquals(Pointer.OutOnly.class, copy.getClass());
        assertNotSame(out, copy.getReferencedObject());
    }
}
