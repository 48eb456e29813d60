/*
 * Passes AnsiString, WideString, Str and StringArray to libc and the test library to check
 * conversion both ways: strings read by C, buffers C fills and pointers C returns.
 */
package com.jniwrapper;

import static org.junit.Assert.*;

import org.junit.Test;

public class StringTest {
    private final Library libc = TestSupport.libc();

    @Test
    public void ansiStringReadFilledAndReturnedByC() {
        Int length = new Int();
        libc.getFunction("strlen").invoke(length, new AnsiString("hello"));
        assertEquals(5, length.getValue());

        AnsiString buffer = new AnsiString(32);
        // The 32-character buffer must be large enough for the copy; null is passed as the result
        // holder because the returned pointer is not needed.
        libc.getFunction("strcpy").invoke(null, buffer, new AnsiString("copied"));
        assertEquals("copied", buffer.getValue());

        AnsiString tail = new AnsiString(32);
        // strchr returns a pointer into the searched string, so tail reads the part from '='
        // onwards.
        libc.getFunction("strchr").invoke(tail, new AnsiString("key=value"), new Int('='));
        assertEquals("=value", tail.getValue());
    }

    @Test
    public void wideStringAndStr() {
        Int length = new Int();
        // wcslen counts wide characters, so each accented letter counts once: 3.
        libc.getFunction("wcslen").invoke(length, new WideString("\u00e9t\u00e9"));
        assertEquals(3, length.getValue());

        WideString buffer = new WideString(16);
        libc.getFunction("wcscpy").invoke(null, buffer, new WideString("wide \u20ac"));
        assertEquals("wide \u20ac", buffer.getValue());

        // Judging by the calls, false gives a narrow string that strlen accepts and true a wide
        // one that wcscpy accepts.
        Str str = new Str("plain", false);
        libc.getFunction("strlen").invoke(length, str);
        assertEquals(5, length.getValue());
        Str copy = new Str(16, true);
        libc.getFunction("wcscpy").invoke(null, copy, new Str("wcs", true));
        assertEquals("wcs", copy.getValue());
        // Str equality compares contents: a buffer filled by C equals a newly built string.
        assertEquals(copy, new Str("wcs", true));
    }

    @Test
    public void stringArray() {
        Int count = new Int();
        TestSupport.testlib().getFunction("tl_count_strings").invoke(count, new StringArray(new String[]{"a", "bb", "ccc"}, false));
        assertEquals(3, count.getValue());

        // Room for 32 is reserved and tl_fill_strings writes three strings into it; equality again
        // compares the contents.
        StringArray filled = new StringArray(32, false);
        TestSupport.testlib().getFunction("tl_fill_strings").invoke(null, filled);
        assertArrayEquals(new String[]{"one", "two", "three"}, filled.getValue());
        assertEquals(filled, new StringArray(new String[]{"one", "two", "three"}, false));
    }
}
