/*
 * Tests Java callbacks invoked from native code: a comparator handed to libc qsort, a callback
 * that re-enters itself through a test-library function, and one with floating-point arguments and
 * result. Subclasses either bind argument fields with init and read them in callback(), or turn
 * field use off and override callback(Parameter[], Parameter).
 */
package com.jniwrapper;

import static org.junit.Assert.*;

import org.junit.Test;

public class CallbackTest {

    /** int compare(const void*, const void*) over ints, reading its arguments from its fields. */
    static class Comparator extends Callback {
        private final Int a = new Int();
        private final Int b = new Int();
        private final Int result = new Int();
        int calls;

        Comparator() {
            // The arguments arrive as const pointers to ints, so a and b hold the pointed-to
            // values when callback() runs; result carries the return value back to qsort.
            init(new Parameter[]{new Pointer.Const(a), new Pointer.Const(b)}, result);
        }

        public void callback() {
            calls++;
            result.setValue(Long.compare(a.getValue(), b.getValue()));
        }
    }

    @Test
    public void qsortWithJavaComparator() {
        PrimitiveArray numbers = new PrimitiveArray(new Parameter[]{new Int(5), new Int(-2), new Int(9), new Int(0)});
        Comparator comparator = new Comparator();
        // qsort sorts 4 elements of 4 bytes each, matching the Int array.
        TestSupport.libc().getFunction("qsort").invoke(null, new Parameter[]{numbers, new LongInt(4), new LongInt(4), comparator});
        assertTrue(comparator.calls > 0);
        long[] sorted = new long[4];
        for (int i = 0; i < 4; i++) {
            sorted[i] = ((Int) numbers.getElement(i)).getValue();
        }
        assertArrayEquals(new long[]{-2, 0, 5, 9}, sorted);
        comparator.dispose();
        // A second dispose in a row must not throw.
        comparator.dispose();
        // passed again after dispose, it is made anew
        comparator.calls = 0;
        TestSupport.libc().getFunction("qsort").invoke(null, new Parameter[]{numbers, new LongInt(4), new LongInt(4), comparator});
        assertTrue(comparator.calls > 0);
        comparator.dispose();
    }

    /** void f(int), reading its argument from its field, that calls itself through C down to 0. */
    static class CountDown extends Callback {
        private final Int n = new Int();
        final StringBuilder seen = new StringBuilder();

        CountDown() {
            // A null return type makes this a void callback.
            init(new Parameter[]{n}, null);
        }

        public void callback() {
            seen.append(n.getValue());
            if (n.getValue() > 0) {
                // The nested call must not overwrite this frame's argument: n is read again after
                // it returns.
                TestSupport.testlib().getFunction("tl_call").invoke(null, this, new Int((int) n.getValue() - 1));
            }
            seen.append(n.getValue());
        }
    }

    @Test
    public void reentrantCallbackWithoutReturnValueKeepsItsArguments() {
        CountDown countDown = new CountDown();
        TestSupport.testlib().getFunction("tl_call").invoke(null, countDown, new Int(2));
        // Trace for 2: append 2, recurse with 1 (append 1, recurse with 0 appending 0 twice,
        // append 1), then append 2, giving "210012".
        assertEquals("210012", countDown.seen.toString());
        countDown.dispose();
    }

    /** double f(double, int, float), taking fresh parameters on each call. */
    static class Weighted extends Callback {
        Weighted() {
            super(new Parameter[]{new DoubleFloat(), new Int(), new SingleFloat()}, new DoubleFloat());
            // With field use off, each call gets its own parameter objects in params, so
            // callback() is never reached, which fail() guards.
            setUseFieldsForCallbackParameters(false);
        }

        public void callback() {
            fail("the fields are not used");
        }

        protected void callback(Parameter[] params, Parameter retVal) {
            double x = ((DoubleFloat) params[0]).getValue();
            long n = ((Int) params[1]).getValue();
            double w = ((SingleFloat) params[2]).getValue();
            ((DoubleFloat) retVal).setValue(x * n * w);
        }
    }

    @Test
    public void callbackWithFloatingPointArgumentsAndResult() {
        DoubleFloat result = new DoubleFloat();
        Weighted weighted = new Weighted();
        TestSupport.testlib().getFunction("tl_apply").invoke(result, new DoubleFloat(4), weighted);
        // The expected value sums x*n*w for two calls with x = 4 and (n, w) = (2, 0.5) and (3,
        // 0.25), that is 4 + 3 = 7.
        assertEquals(4 * 2 * 0.5 + 4 * 3 * 0.25, result.getValue(), 0);
        weighted.dispose();
    }
}
