/*
 * Covers three utilities: access to a shown Canvas's drawing surface through JAWT, the fallback
 * logger's output on standard error, and package-name checks. The drawing test builds and shows
 * the frame on the event thread and waits until the canvas is displayed. It then locks the
 * surface, reads its info, and frees info, lock and surface in reverse order. Finally it maps the
 * native window back to its component.
 */
package com.jniwrapper.util;

import static org.junit.Assert.*;

import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.Structure;
import com.jniwrapper.TestSupport;
import java.awt.Canvas;
import java.awt.EventQueue;
import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

public class UtilTest {
    static {
        TestSupport.init();
    }

    @Test
    public void drawingSurfaceOfAShownComponent() throws Exception {
        final Frame frame = new Frame();
        final Canvas canvas = new Canvas();
        canvas.setSize(120, 80);
        // Building and showing the frame run on the event dispatch thread, as AWT expects.
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                frame.add(canvas);
                frame.pack();
                frame.setVisible(true);
            }
        });
        // Waits up to 5 seconds, 100 rounds of 50 ms, for the canvas to be displayed before its
        // surface is requested.
        for (int i = 0; i < 100 && !canvas.isShowing(); i++) {
            Thread.sleep(50);
        }
        try {
            JAWT_DrawingSurface surface = JAWT.getDrawingSurface(canvas);
            // lock returns a set of bits; only the error bit must be clear.
            assertEquals(0, surface.lock() & JAWT.JAWT_LOCK_ERROR);
            Pointer.Void drawable = new Pointer.Void();
            // The platform info structure has two pointer fields, and the first receives the
            // native drawable when getDrawingSurfaceInfo fills info.
            JAWT_DrawingSurfaceInfo info = new JAWT_DrawingSurfaceInfo(new Structure(new Parameter[]{drawable, new Pointer.Void()}));
            Pointer infoPointer = new Pointer(info);
            surface.getDrawingSurfaceInfo(infoPointer);
            assertEquals(120, info.getBounds().getWidth());
            assertEquals(80, info.getBounds().getHeight());
            assertEquals(info.getClipSize().getValue(), info.getClip().getElementCount());
            // The handle is cloned while the info is still valid so it can be used after
            // freeDrawingSurfaceInfo.
            Pointer.Void window = (Pointer.Void) drawable.clone();
            assertNotEquals(0, window.getValue());
            surface.freeDrawingSurfaceInfo(infoPointer);
            surface.unlock();
            JAWT.freeDrawingSurface(surface);

            JAWT.lockAWT();
            JAWT.unlockAWT();
            // The window handle from the surface maps back to the canvas, while a zero handle maps
            // to no component.
            assertSame(canvas, JAWT.getComponentFromHandle(window));
            assertNull(JAWT.getComponentFromHandle(new Pointer.Void()));
        } finally {
            frame.dispose();
        }
    }

    @Test
    public void loggerFallsBackToDefaultLogger() {
        Logger logger = Logger.getInstance(UtilTest.class);
        assertEquals(DefaultLogger.class, logger.getClass());
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Standard error is captured while logging and restored in finally.
        System.setErr(new PrintStream(printed, true));
        try {
            logger.info("quiet");
            logger.warn("careful");
            logger.error("failed", new IllegalStateException("cause"));
        } finally {
            System.setErr(err);
        }
        String text = printed.toString();
        // The default logger drops info but prints warnings and errors with a level prefix, and
        // prints the cause's class and message too.
        assertFalse(text.contains("quiet"));
        assertTrue(text.contains("WARN: careful"));
        assertTrue(text.contains("ERROR: failed"));
        assertTrue(text.contains("IllegalStateException: cause"));
    }

    @Test
    public void packageNames() {
        // Valid names are dot-separated identifiers. An empty segment, a segment starting with a
        // digit, a hyphen and the empty string are all rejected.
        assertTrue(PackageNameParser.isPackageName("com.jniwrapper.util"));
        assertTrue(PackageNameParser.isPackageName("_a1.B"));
        assertFalse(PackageNameParser.isPackageName("com..util"));
        assertFalse(PackageNameParser.isPackageName("com.1util"));
        assertFalse(PackageNameParser.isPackageName(""));
        assertFalse(PackageNameParser.isPackageName("com.util-x"));
    }
}
