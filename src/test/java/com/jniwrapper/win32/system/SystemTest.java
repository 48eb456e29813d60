/*
 * Tests for Windows-backed helpers: shell icons built from a temporary file, a named event
 * signalled from another thread, and a direct call into a system library checked against the JVM's
 * user name. A static block runs the shared test setup once, before any test runs. Each test
 * creates and releases its own native objects.
 */
package com.jniwrapper.win32.system;

import static org.junit.Assert.*;

import com.jniwrapper.PrimitiveArray;
import com.jniwrapper.Pointer;
import com.jniwrapper.TestSupport;
import com.jniwrapper.UInt32;
import com.jniwrapper.WideChar;
import com.jniwrapper.Bool;
import com.jniwrapper.win32.gdi.Icon;
import com.jniwrapper.win32.shell.ShellIcon;
import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

public class SystemTest {
    static {
        TestSupport.init();
    }

    @Test
    public void shellIcons() throws Exception {
        File file = File.createTempFile("icon", ".txt");
        ShellIcon byIndex = new ShellIcon(file, 1);
        ShellIcon associated = new ShellIcon(file);
        Icon byPath = new ShellIcon(file.getPath());
        assertFalse(byIndex.isNull());
        assertFalse(associated.isNull());
        assertFalse(byPath.isNull());
        assertEquals(1, byIndex.getIndex());
        assertEquals(0, associated.getIndex());
        // The ".missing" path is never created, so an icon for it is expected to be null.
        assertTrue(new ShellIcon(new File(file.getPath() + ".missing"), 0).isNull());
        file.delete();
    }

    @Test
    public void namedEvents() throws Exception {
        final EventObject event = new EventObject("jw.test.event");
        assertEquals("jw.test.event", event.getName());
        // One latch shows the waiter thread has started; the other shows that waitFor has
        // returned.
        final CountDownLatch waiting = new CountDownLatch(1);
        final CountDownLatch released = new CountDownLatch(1);
        Thread waiter = new Thread(() -> {
            waiting.countDown();
            event.waitFor();
            released.countDown();
        });
        waiter.start();
        assertTrue(waiting.await(5, TimeUnit.SECONDS));
        // The 200 ms window checks that the waiter is still blocked before the event is signalled.
        assertFalse(released.await(200, TimeUnit.MILLISECONDS));
        // A separate object opened with the same name sends the signal, so the test expects both
        // objects to share one named event.
        new EventObject("jw.test.event").notifyEvent();
        assertTrue(released.await(5, TimeUnit.SECONDS));
        event.waitFor();
        event.reset();
        event.close();
    }

    @Test
    public void functionsOfSystemLibraries() {
        PrimitiveArray name = new PrimitiveArray(WideChar.class, 64);
        // The size starts at the buffer length of 64 and is passed by pointer, so the call can
        // overwrite it.
        UInt32 size = new UInt32(64);
        Bool done = new Bool();
        AdvApi32.get(new StringBuffer("GetUserNameW")).invoke(done, name, new Pointer(size));
        assertTrue(done.getValue());
        StringBuilder user = new StringBuilder();
        // GetUserNameW counts the terminating null in size, so the loop stops one character short
        // of it.
        for (int i = 0; i < size.getValue() - 1; i++) {
            user.append(((WideChar) name.getElement(i)).getValue());
        }
        assertEquals(System.getProperty("user.name"), user.toString());
    }
}
