/*
 * Exercises how arrays, structures and unions travel between Java and native code. memset and
 * test-library functions write into PrimitiveArray and ComplexArray buffers. Structures go by
 * pointer and by value, including floating-point members and a callback that receives one. C
 * alignment rules set the sizes of structures and unions. Each test builds Java parameter objects,
 * invokes a native function through a Library, then reads the same objects back, because the
 * native writes land in them.
 */
package com.jniwrapper;

import static org.junit.Assert.*;

import org.junit.Test;

public class ArrayStructureTest {
    private final Library testlib = TestSupport.testlib();

    @Test
    public void primitiveArrayChangedByC() {
        PrimitiveArray bytes = new PrimitiveArray(Int8.class, 6);
        // memset fills only the first 4 of the 6 bytes with 'z', so the last two keep their zeros.
        TestSupport.libc().getFunction("memset").invoke(null, bytes, new Int('z'), new LongInt(4));
        assertEquals("zzzz\0\0", new String(bytes.getBytes()));
        assertEquals((byte) 'z', ((Int8) bytes.getElement(3)).getValue());
        // Reading "abcdef" from offset 4 puts only "ef" at the start of the array; the remaining
        // four bytes keep their values, giving "efzz\0\0".
        bytes.readPartially("abcdef".getBytes(), 4);
        assertEquals("efzz\0\0", new String(bytes.getBytes()));
    }

    @Test
    public void complexArrayOfStructures() {
        ComplexArray pairs = new ComplexArray(new Parameter[]{pair(2, 3), pair(4, 5)});
        Int sum = new Int();
        testlib.getFunction("tl_pairs_sum").invoke(sum, pairs, new Int(2));
        assertEquals(26, sum.getValue());
        // The native function's write to the second pair's first member shows up in the Java
        // element after the call.
        assertEquals(0, ((Int) ((Structure) pairs.getElement(1)).getMember(0)).getValue());
        // A ComplexArray made from a prototype with count 0 clones into one that still has no
        // elements.
        assertEquals(0, ((ComplexArray) new ComplexArray(pair(0, 0), 0).clone()).getElementCount());
    }

    @Test
    public void arrayHandedBackByC() {
        // Starts from an empty Int array; readArray(5) after the call makes the referenced array
        // hold the 5 returned values, so index 4 can be read.
        ExternalArrayPointer squares = new ExternalArrayPointer(new PrimitiveArray(Int.class, 0));
        testlib.getFunction("tl_squares").invoke(squares, new Int(5));
        squares.readArray(5);
        PrimitiveArray array = (PrimitiveArray) squares.getReferencedObject();
        assertEquals(5, array.getElementCount());
        assertEquals(16, ((Int) array.getElement(4)).getValue());

        // The pointer starts with a one-element array, and readArray(4) lets index 3 be read
        // afterwards.
        ResizingPointer resizing = new ResizingPointer(new PrimitiveArray(Int.class, 1));
        testlib.getFunction("tl_squares").invoke(resizing, new Int(4));
        resizing.readArray(4);
        assertEquals(9, ((Int) ((PrimitiveArray) resizing.getReferencedObject()).getElement(3)).getValue());
    }

    @Test
    public void structureByPointerWithCAlignment() {
        Char c = new Char();
        DoubleFloat d = new DoubleFloat();
        ShortInt s = new ShortInt();
        Int i = new Int();
        // Under C alignment the layout is: char at 0, padding to 8, double at 8 to 16, short at
        // 16, padding to 20, int at 20 to 24, giving a total of 24.
        Structure aligned = new Structure(new Parameter[]{c, d, s, i});
        assertEquals(24, aligned.getLength());
        // Passing a Pointer to the structure lets the native side fill the members in place, so c,
        // d, s and i read 1, 2.5, 3 and 4.
        testlib.getFunction("tl_aligned_set").invoke(null, new Pointer(aligned));
        assertEquals(1, c.getValue());
        assertEquals(2.5, d.getValue(), 0);
        assertEquals(3, s.getValue());
        assertEquals(4, i.getValue());

        // The Java-side change is sent out again on the next call, so the sum is 1 + 2.5 + 30 + 4
        // = 37.5.
        s.setValue(30);
        DoubleFloat sum = new DoubleFloat();
        testlib.getFunction("tl_aligned_sum").invoke(sum, new Pointer(aligned));
        assertEquals(1 + 2.5 + 30 + 4, sum.getValue(), 0);
    }

    @Test
    public void structureByValue() {
        Int quot = new Int();
        Int rem = new Int();
        // div returns quotient and remainder as a structure by value; 17 / 5 gives 3 remainder 2,
        // read back through the two Int members.
        TestSupport.libc().getFunction("div").invoke(new Structure(new Parameter[]{quot, rem}), new Int(17), new Int(5));
        assertEquals(3, quot.getValue());
        assertEquals(2, rem.getValue());

        Structure swapped = pair(0, 0);
        // swapped only receives the returned structure; its initial (0, 0) is replaced by (9, 8).
        testlib.getFunction("tl_pair_swap").invoke(swapped, pair(8, 9));
        assertEquals(9, ((Int) swapped.getMember(0)).getValue());
        assertEquals(8, ((Int) swapped.getMember(1)).getValue());
    }

    @Test
    public void floatingPointStructuresByValue() {
        DoubleFloat sum = new DoubleFloat();
        testlib.getFunction("tl_dpair_sum").invoke(sum, dpair(1.25, 2.5));
        assertEquals(3.75, sum.getValue(), 0);

        Structure made = dpair(0, 0);
        testlib.getFunction("tl_dpair_make").invoke(made, new DoubleFloat(0.5), new DoubleFloat(-1.5));
        assertEquals(0.5, ((DoubleFloat) made.getMember(0)).getValue(), 0);
        assertEquals(-1.5, ((DoubleFloat) made.getMember(1)).getValue(), 0);

        // A structure that mixes an int and a double: 2 + 0.25 = 2.25.
        testlib.getFunction("tl_idpair_sum").invoke(sum, new Structure(new Parameter[]{new Int(2), new DoubleFloat(0.25)}));
        assertEquals(2.25, sum.getValue(), 0);

        final Structure seen = dpair(0, 0);
        // The callback declares seen as its parameter, so the structure the native code passes
        // lands in seen; an empty body is enough, because only the delivered values are checked.
        Callback callback = new Callback(new Parameter[]{seen}, new DoubleFloat()) {
            public void callback() {
            }
        };
        testlib.getFunction("tl_dpair_apply").invoke(sum, callback);
        assertEquals(10.5, ((DoubleFloat) seen.getMember(0)).getValue(), 0);
        assertEquals(0.25, ((DoubleFloat) seen.getMember(1)).getValue(), 0);
        callback.dispose();
    }

    @Test
    public void unionInsideAStructure() {
        Char tag = new Char('d');
        Char small = new Char();
        DoubleFloat big = new DoubleFloat();
        // big is made the active member before its value is set; its double gives the union 8-byte
        // alignment.
        Union union = new Union(new Parameter[]{small, big});
        union.setActiveMember(big);
        big.setValue(40.0);
        Int x = new Int(2);
        Structure tagged = new Structure(new Parameter[]{tag, union, x});
        assertEquals(8, union.getAlignmentRequirement());
        // tag at 0, padding to 8, union at 8 to 16, x at 16 to 20, then padding to 24 for the
        // union's 8-byte alignment.
        assertEquals(24, tagged.getLength());
        Int result = new Int();
        testlib.getFunction("tl_tagged_x").invoke(result, new Pointer(tagged));
        assertEquals(42, result.getValue());
    }

    /**
     * Builds a two-Int structure, used both as an argument and as a slot for a structure returned
     * by value.
     */
    private static Structure pair(int a, int b) {
        return new Structure(new Parameter[]{new Int(a), new Int(b)});
    }

    private static Structure dpair(double a, double b) {
        return new Structure(new Parameter[]{new DoubleFloat(a), new DoubleFloat(b)});
    }
}
