/*
 * Checks that OleMessageLoop runs work on a thread of its own and routes COM activity there. A
 * single test starts the loop and learns its thread through invokeAndWait. It then checks queued
 * actions, reflective calls with their exception wrapping, and posted thread messages reaching a
 * listener. It also checks a bound proxy forwarding calls, and the release of a Java COM server on
 * that thread during garbage collection. The loop thread captured first is the reference for every
 * later check, and stop comes last because afterwards that thread no longer maps to a loop.
 */
package com.jniwrapper.win32.automation;

import static org.junit.Assert.*;

import com.jniwrapper.TestSupport;
import com.jniwrapper.ULongInt;
import com.jniwrapper.win32.Msg;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.server.CoClassMetaInfo;
import com.jniwrapper.win32.com.server.IClassFactoryServer;
import com.jniwrapper.win32.com.server.IUnknownServer;
import com.jniwrapper.win32.com.types.IID;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

public class OleMessageLoopTest {
    static {
        TestSupport.init();
    }

    /** Records the thread of its last Release. */
    public static class Recorder extends IUnknownServer {
        /**
         * Volatile because the release runs on the loop thread while the test thread polls this
         * field.
         */
        static volatile Thread releasedOn;

        public Recorder(CoClassMetaInfo metaInfo) {
            super(metaInfo);
        }

        public ULongInt release() {
            releasedOn = Thread.currentThread();
            return super.release();
        }
    }

    /** Records the thread that asks it whether it is null. */
    static class Probe extends IUnknownImpl implements IUnknown {
        volatile Thread caller;

        public boolean isNull() {
            caller = Thread.currentThread();
            // Returning true lets the test see that the proxy passed the real result back.
            return true;
        }
    }

    @Test
    public void runsWorkOnTheLoopThread() throws Exception {
        OleMessageLoop.start();
        // A one-element array lets the lambda store the thread it ran on.
        final Thread[] loop = new Thread[1];
        OleMessageLoop.invokeAndWait(() -> loop[0] = Thread.currentThread());
        assertNotSame(Thread.currentThread(), loop[0]);
        // get maps a thread to its loop, so the captured thread must map to the single running
        // instance.
        assertSame(OleMessageLoop.getInstance(), OleMessageLoop.get(loop[0]));

        CountDownLatch later = new CountDownLatch(1);
        OleMessageLoop.invokeLater(later::countDown);
        // invokeLater queues without waiting, so the latch with a five-second limit is what shows
        // the action ran.
        assertTrue(later.await(5, TimeUnit.SECONDS));

        // invokeMethod calls the named method on the loop thread and returns its result; in the
        // next line the boxed 1 selects substring(int).
        assertEquals("ABC", OleMessageLoop.invokeMethod("abc", "toUpperCase"));
        assertEquals("bc", OleMessageLoop.invokeMethod("abc", "substring", new Object[]{1}));
        try {
            OleMessageLoop.invokeMethod("abc", "substring", new Object[]{10});
            fail();
        } catch (InvocationTargetException e) {
            // Two layers wrap the failure: the outer exception's target is the reflective call's
            // own InvocationTargetException, whose target is the out-of-range error from
            // substring(10) on a three-letter string.
            assertTrue(((InvocationTargetException) e.getTargetException()).getTargetException() instanceof IndexOutOfBoundsException);
        }

        final CountDownLatch received = new CountDownLatch(1);
        final long[] message = new long[1];
        ProcessMessageListener listener = (Msg msg) -> {
            if (msg.getMessage().getValue() == 0) {
                return false; // a wake-up left by the actions queued above
            }
            message[0] = msg.getMessage().getValue();
            received.countDown();
            return true;
        };
        OleMessageLoop.addMessageListener(listener);
        // The listener checks only the message number; 1 and 2 are the message's two parameters.
        OleMessageLoop.postThreadMessage(0x8001, 1, 2);
        assertTrue(received.await(5, TimeUnit.SECONDS));
        assertEquals(0x8001, message[0]);
        OleMessageLoop.removeMessageListener(listener);

        Probe probe = new Probe();
        // bindObject returns a proxy whose isNull runs on the loop thread, so the probe records
        // that thread rather than the test thread.
        assertTrue(OleMessageLoop.getInstance().bindObject(probe).isNull());
        assertSame(loop[0], probe.caller);

        IClassFactoryServer factory = new IClassFactoryServer(Recorder.class);
        // created on the loop thread through the factory's native vtable, so the wrapper owns its reference
        OleMessageLoop.invokeAndWait(() -> factory.createIClassFactory().createInstance(null,
                IID.create(IUnknown.INTERFACE_IDENTIFIER), new IUnknownImpl()));
        // Cleared here so only a release after the creation above counts.
        Recorder.releasedOn = null;
        // Up to 100 rounds of collection with 20 ms sleeps, about two seconds, for the wrapper to
        // be collected and release the server.
        for (int i = 0; i < 100 && Recorder.releasedOn == null; i++) {
            System.gc();
            Thread.sleep(20);
        }
        assertSame(loop[0], Recorder.releasedOn);

        // After stop the loop thread maps to no loop, which the next line checks.
        OleMessageLoop.stop();
        assertNull(OleMessageLoop.get(loop[0]));
    }
}
