/*
 * Publishes a COM class written in Java and reaches it only through the native COM runtime. Class
 * setup builds a class factory server for Greeter, adds an IPersist vtable, registers it under a
 * fixed CLSID and keeps the cookie; class teardown revokes that cookie. Most tests create or bind
 * an object by that CLSID and call IPersist::GetClassID through the native vtable to prove the
 * call reached Greeter. Others cover apartment initialisation, interface pointer handling, release
 * on garbage collection, error codes, GUIDs, task memory and BSTRs. The factory and cookie are
 * shared by all tests, so a test that revokes the registration must register again and store the
 * new cookie.
 */
package com.jniwrapper.win32.com;

import static org.junit.Assert.*;

import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.TestSupport;
import com.jniwrapper.UInt32;
import com.jniwrapper.ULongInt;
import com.jniwrapper.win32.HResult;
import com.jniwrapper.win32.automation.types.BStr;
import com.jniwrapper.win32.com.impl.IClassFactoryImpl;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.server.CoClassMetaInfo;
import com.jniwrapper.win32.com.server.IClassFactoryServer;
import com.jniwrapper.win32.com.server.IPersistVTBL;
import com.jniwrapper.win32.com.server.IUnknownServer;
import com.jniwrapper.win32.com.types.CLSID;
import com.jniwrapper.win32.com.types.ClsCtx;
import com.jniwrapper.win32.com.types.GUID;
import com.jniwrapper.win32.com.types.IID;
import com.jniwrapper.win32.com.types.RegCls;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ComRuntimeTest {
    static final CLSID CLSID_GREETER = new CLSID("{6A3F0C12-5B1E-4D2A-9C44-0123456789AB}");
    static final IID IID_IPERSIST = IID.create(IPersist.INTERFACE_IDENTIFIER);
    private static final int E_NOINTERFACE = 0x80004002;

    /** A COM class written in Java: it answers IUnknown and IPersist. */
    public static class Greeter extends IUnknownServer implements IPersist {
        /**
         * Set by the test thread and read when a COM call reaches the server, hence volatile.
         */
        static volatile boolean failing;

        public Greeter(CoClassMetaInfo metaInfo) {
            super(metaInfo);
        }

        public CLSID getClassID() {
            if (failing) {
                throw new IllegalStateException("broken");
            }
            return (CLSID) CLSID_GREETER.clone();
        }
    }

    private static IClassFactoryServer factory;
    private static UInt32 cookie;

    @BeforeClass
    public static void publish() {
        TestSupport.init();
        factory = new IClassFactoryServer(Greeter.class);
        // The IPersist vtable is registered and made the default interface before the class
        // factory is created and registered below.
        factory.registerInterface(IPersist.class, new IPersistVTBL(factory));
        factory.setDefaultInterface(IPersist.class);
        IClassFactory classFactory = factory.createIClassFactory();
        // MULTIPLEUSE lets one registration serve every creation in the tests; the returned cookie
        // is what revocation needs.
        cookie = ComFunctions.coRegisterClassObject(CLSID_GREETER, classFactory, ClsCtx.INPROC_SERVER, RegCls.MULTIPLEUSE);
    }

    @AfterClass
    public static void revoke() {
        ComFunctions.coRevokeClassObject(cookie);
    }

    /** Calls IPersist::GetClassID through the object's native vtable. */
    private static CLSID classIdOf(IUnknown object) {
        // Asks for IPersist, then calls vtable slot 3, the first after QueryInterface, AddRef and
        // Release, which is GetClassID; the out-only pointer lets the callee fill classId.
        IUnknownImpl persist = new IUnknownImpl();
        object.queryInterface(IID_IPERSIST, persist);
        CLSID classId = new CLSID();
        persist.invokeStandardVirtualMethod(3, (byte) 2, new Parameter[]{new Pointer.OutOnly(classId)});
        return classId;
    }

    @Test
    public void initialiseAndUninitialiseOnAThread() throws Exception {
        // Assertions inside this thread cannot fail the test directly, so errors reach the handler
        // below and are checked after join.
        Thread thread = new Thread() {
            public void run() {
                ComFunctions.coInitializeEx(CoInit.APARTMENTTHREADED);
                // A second apartment-threaded initialisation on the same thread succeeds and adds
                // to the count.
                ComFunctions.coInitialize();
                try {
                    // Asking for a different apartment model while initialised must fail with a
                    // ComException carrying the expected HRESULT.
                    ComFunctions.coInitializeEx(CoInit.MULTITHREADED);
                    fail();
                } catch (ComException e) {
                    assertEquals(0x80010106, e.getHResult());
                }
                // Two uninitialise calls balance the two successful initialisations, after which
                // the thread may choose the multithreaded model.
                ComFunctions.coUninitialize();
                ComFunctions.coUninitialize();
                ComFunctions.coInitializeEx(CoInit.MULTITHREADED);
                ComFunctions.coUninitialize();
            }
        };
        final Throwable[] failure = new Throwable[1];
        thread.setUncaughtExceptionHandler((t, e) -> failure[0] = e);
        thread.start();
        thread.join();
        assertNull(failure[0]);
    }

    @Test
    public void createByClsidAndCallTheJavaServer() {
        IUnknown object = ComFunctions.coCreateInstance(CLSID_GREETER, null, ClsCtx.INPROC_SERVER);
        assertEquals(CLSID_GREETER, classIdOf(object));

        IUnknownImpl typed = new IUnknownImpl();
        ComFunctions.coCreateInstance(CLSID_GREETER, null, ClsCtx.ALL, typed);
        assertEquals(CLSID_GREETER, classIdOf(typed));
        IUnknownImpl byClsid = new IUnknownImpl(CLSID_GREETER, ClsCtx.INPROC_SERVER);
        assertEquals(CLSID_GREETER, classIdOf(byClsid));
        IUnknownImpl withOuter = new IUnknownImpl(CLSID_GREETER, null, ClsCtx.INPROC_SERVER);
        assertEquals(CLSID_GREETER, classIdOf(withOuter));
        // Each of the four creation paths must have produced its own Greeter, all tracked by the
        // factory.
        Set<IUnknownServer> servers = new HashSet<>(Arrays.asList(serverOf(object), serverOf(typed), serverOf(byClsid), serverOf(withOuter)));
        assertEquals(4, servers.size());
        assertTrue(factory.getInstances().containsAll(servers));
        assertTrue(factory.getInstances().peek() instanceof Greeter);
    }

    @Test
    public void classObjectCreatesInstances() {
        IClassFactoryImpl classFactory = new IClassFactoryImpl();
        // Gets the registered class factory itself and creates an instance through it.
        ComFunctions.coGetClassObject(CLSID_GREETER, ClsCtx.INPROC_SERVER, new Pointer.Void(), classFactory);
        IUnknownImpl object = new IUnknownImpl();
        classFactory.createInstance(null, IID.create(IUnknown.INTERFACE_IDENTIFIER), object);
        assertEquals(CLSID_GREETER, classIdOf(object));
    }

    @Test
    public void createOnAServerWithCredentials() {
        CoAuthIdentity identity = new CoAuthIdentity();
        identity.setUserName("user");
        identity.setDomainName("domain");
        identity.setPasswordName("secret");
        CoServerInfo server = new CoServerInfo("localhost", new CoAuthInfo("principal", identity));
        IUnknownImpl object = new IUnknownImpl();
        ComFunctions.coCreateInstanceEx(CLSID_GREETER, null, ClsCtx.REMOTE_SERVER, server, object);
        assertEquals(CLSID_GREETER, classIdOf(object));
    }

    @Test
    public void bindByDisplayNameAndToTheActiveObject() {
        IUnknownImpl object = new IUnknownImpl();
        // A "new:" display name followed by the CLSID text creates a fresh instance.
        ComFunctions.coGetObject("new:" + CLSID_GREETER.toString(), object);
        assertEquals(CLSID_GREETER, classIdOf(object));

        IUnknown active = ComFunctions.getActiveObject(CLSID_GREETER);
        // Two lookups of the active object must give the same COM identity.
        assertTrue(IUnknownImpl.isSameObject(active, ComFunctions.getActiveObject(CLSID_GREETER)));
        assertEquals(CLSID_GREETER, classIdOf(active));
    }

    @Test
    public void manageAnInterfacePointer() {
        IUnknownImpl object = new IUnknownImpl(CLSID_GREETER, ClsCtx.INPROC_SERVER);
        assertFalse(object.isNull());
        IUnknownImpl persist = new IUnknownImpl();
        object.queryInterface(IID_IPERSIST, persist);
        IUnknownImpl unknown = new IUnknownImpl();
        persist.queryInterface(unknown);
        // Querying back to IUnknown from the IPersist pointer yields the object's identity, so
        // equality and hash codes follow it.
        assertTrue(IUnknownImpl.isSameObject(object, unknown));
        assertEquals(object, unknown);
        assertEquals(object.hashCode(), unknown.hashCode());
        assertFalse(IUnknownImpl.isSameObject(object, persist));

        long references = object.addRef().getValue();
        // AddRef and Release both return the count after the change, so releasing gives one less.
        assertEquals(references - 1, object.release().getValue());

        Pointer.Void address = new Pointer.Void();
        object.asVoidPointer(address);
        IUnknownImpl borrowed = new IUnknownImpl();
        // Wrapping a raw address borrows the pointer, so the wrapper does not release it.
        borrowed.fromVoidPointer(address);
        assertFalse(borrowed.isAutoDelete());
        assertEquals(object, borrowed);
        IUnknownImpl copy = new IUnknownImpl();
        copy.setValue(object);
        assertEquals(object, copy);
        copy.setNull();
        assertTrue(copy.isNull());

        try {
            // Greeter registers no IClassFactory interface, so the query fails with E_NOINTERFACE
            // as a ComException.
            object.queryInterface(IID.create(IClassFactory.INTERFACE_IDENTIFIER), new IUnknownImpl());
            fail();
        } catch (ComException e) {
            assertEquals(E_NOINTERFACE, e.getHResult());
        }
    }

    @Test
    public void releasedOnGarbageCollection() throws Exception {
        // The wrapper made inside createAndForget is unreachable on return, so collection lets its
        // reference be released.
        Greeter server = (Greeter) createAndForget();
        // Up to 100 collections with 20 ms sleeps, about two seconds.
        for (int i = 0; i < 100 && isReferenced(server); i++) {
            System.gc();
            Thread.sleep(20);
        }
        assertFalse(isReferenced(server));
        // A released server must also leave the factory's instance list and no longer be found
        // from any of its interface pointers.
        assertFalse(factory.getInstances().contains(server));
        for (Object cell : server.getInterfacePointers().values()) {
            Pointer.Void address = new Pointer.Void();
            ((Pointer) cell).asVoidPointer(address);
            assertNull(factory.getInstanceByInterfacePointer(address));
        }
    }

    /** The server that a call through <code>object</code> reaches. */
    private static IUnknownServer serverOf(IUnknown object) {
        Pointer.Void address = new Pointer.Void();
        ((IUnknownImpl) object).asVoidPointer(address);
        return factory.getInstanceByInterfacePointer(address);
    }

    private static IUnknownServer createAndForget() {
        new IUnknownImpl(CLSID_GREETER, ClsCtx.INPROC_SERVER);
        // Relies on peek returning the instance just created.
        return (IUnknownServer) factory.getInstances().peek();
    }

    /** AddRef and Release report the count after the change. */
    private static boolean isReferenced(IUnknownServer server) {
        // AddRef then Release leaves the count unchanged and shows whether anything else still
        // holds the server.
        server.addRef();
        return server.release().getValue() > 0;
    }

    @Test
    public void failuresBecomeExceptions() {
        HResult failure = new HResult(0x80004005);
        try {
            ComException.checkResult(failure);
            fail();
        } catch (ComException e) {
            assertEquals(0x80004005, e.getHResult());
            assertEquals("Unspecified error", e.getHResultHex());
            assertTrue(e.getMessage().contains("0x80004005"));
        }
        // Positive HRESULTs are success codes, so 1 must not throw.
        ComException.checkResult(new HResult(1));

        IUnknownImpl object = new IUnknownImpl(CLSID_GREETER, ClsCtx.INPROC_SERVER);
        // The exception Greeter throws must come back to the caller as a failed HRESULT.
        Greeter.failing = true;
        try {
            classIdOf(object);
            fail();
        } catch (ComException e) {
            assertEquals(0x8000FFFF, e.getHResult());
        } finally {
            Greeter.failing = false;
        }

        // Revoking makes creation by CLSID fail; the finally block registers again and stores the
        // new cookie so later tests and revoke use a live registration.
        ComFunctions.coRevokeClassObject(cookie);
        try {
            ComFunctions.coCreateInstance(CLSID_GREETER, null, ClsCtx.INPROC_SERVER);
            fail();
        } catch (ComException e) {
            assertEquals(0x80040154, e.getHResult());
        } finally {
            cookie = ComFunctions.coRegisterClassObject(CLSID_GREETER, factory.createIClassFactory(), ClsCtx.INPROC_SERVER,
                    RegCls.MULTIPLEUSE);
        }
    }

    @Test
    public void guids() throws Exception {
        GUID first = ComFunctions.coCreateGuid();
        GUID second = ComFunctions.coCreateGuid();
        assertNotEquals(first, second);
        // Index 15 is the version digit: a brace, eight hex digits, a hyphen, four digits and a
        // hyphen come before it, and randomly generated GUIDs carry version 4.
        assertEquals('4', first.toString().charAt(15));
        assertEquals(first, new GUID(first.toString()));

        String text = "{0000010C-0000-0000-C000-000000000046}";
        assertEquals(text, IID.create(text).toString());
        // Parsing ignores case: the lowercase text gives the same IID as IPersist's.
        assertEquals(IID_IPERSIST, new IID(text.toLowerCase()));
        try {
            // Malformed text raises a ComException rather than yielding a GUID.
            new CLSID("{not-a-guid}");
            fail();
        } catch (ComException e) {
            assertEquals(0x80070057, e.getHResult());
        }

        File document = File.createTempFile("document", ".jw");
        try (FileOutputStream out = new FileOutputStream(document)) {
            // The file holds an eight-byte ASCII marker followed by the CLSID's bytes, and
            // getClassFromFile must find Greeter's CLSID in it.
            out.write("JWDOCF01".getBytes("US-ASCII"));
            out.write(Parameter.toByteArray(CLSID_GREETER));
        }
        assertEquals(CLSID_GREETER, ComFunctions.getClassFromFile(document.getPath()));
        document.delete();
    }

    @Test
    public void taskMemoryAndBStrs() {
        Pointer.Void block = ComFunctions.coTaskMemAlloc(new ULongInt(16));
        assertNotEquals(0, block.getValue());
        // Reallocation can move the block, so only the returned pointer is freed.
        Pointer.Void bigger = ComFunctions.coTaskMemRealloc(block, new ULongInt(4096));
        assertNotEquals(0, bigger.getValue());
        ComFunctions.coTaskMemFree(bigger);

        BStr copy = ComFunctions.sysAllocString(new BStr("text"));
        assertEquals("text", copy.getValue());
        ComFunctions.sysFreeString(copy);
        // Freeing the string leaves the wrapper with no value.
        assertNull(copy.getValue());
    }
}
