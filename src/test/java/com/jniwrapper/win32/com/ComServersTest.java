/*
 * Runs Java classes as COM servers for standard interfaces and calls them as native clients would,
 * through numbered slots of a vtable built for a class factory. create registers the vtable for
 * the interface's IID with an IClassFactoryServer, asks the factory for an instance and returns a
 * Client holding the interface pointer. The tests then call slot numbers directly, using hr when
 * the slot returns an HRESULT. Each server is constructed by the factory from its CoClassMetaInfo,
 * so a test sees it only through values coming back through the vtable, or through a static field
 * as in View.
 */
package com.jniwrapper.win32.com;

import static org.junit.Assert.*;

import com.jniwrapper.ComplexArray;
import com.jniwrapper.Int;
import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.TestSupport;
import com.jniwrapper.UInt64;
import com.jniwrapper.ULongInt;
import com.jniwrapper.win32.HResult;
import com.jniwrapper.win32.automation.OleStr;
import com.jniwrapper.win32.automation.types.BStr;
import com.jniwrapper.win32.automation.types.Variant;
import com.jniwrapper.win32.automation.types.VariantBool;
import com.jniwrapper.win32.com.impl.IEnumMonikerImpl;
import com.jniwrapper.win32.com.impl.IEnumStringImpl;
import com.jniwrapper.win32.com.impl.IEnumUnknownImpl;
import com.jniwrapper.win32.com.impl.IEnumVariantImpl;
import com.jniwrapper.win32.com.impl.IMonikerImpl;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.server.CoClassMetaInfo;
import com.jniwrapper.win32.com.server.IClassFactoryServer;
import com.jniwrapper.win32.com.server.IEnumMonikerVTBL;
import com.jniwrapper.win32.com.server.IEnumStringVTBL;
import com.jniwrapper.win32.com.server.IEnumUnknownVTBL;
import com.jniwrapper.win32.com.server.IEnumVariantVTBL;
import com.jniwrapper.win32.com.server.IMallocVTBL;
import com.jniwrapper.win32.com.server.IMonikerVTBL;
import com.jniwrapper.win32.com.server.IPersistFileVTBL;
import com.jniwrapper.win32.com.server.IUnknownServer;
import com.jniwrapper.win32.com.types.CLSID;
import com.jniwrapper.win32.com.types.CY;
import com.jniwrapper.win32.com.types.IID;
import com.jniwrapper.win32.gdi.WindowDC;
import com.jniwrapper.win32.ole.OleFunctions;
import com.jniwrapper.win32.ole.server.IViewObjectVTBL;
import com.jniwrapper.win32.ole.types.AdviceFlags;
import com.jniwrapper.win32.ole.types.DvAspect;
import com.jniwrapper.win32.ole.types.DvAspectInfo;
import com.jniwrapper.win32.ole.types.DvTargetDevice;
import com.jniwrapper.win32.stg.impl.IStreamImpl;
import com.jniwrapper.win32.stg.types.StgMode;
import com.jniwrapper.win32.ui.Wnd;
import com.jniwrapper.win32.Rect;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

/** Java servers for the standard interfaces, called through their native vtables. */
public class ComServersTest {
    static {
        TestSupport.init();
    }

    /** Calls a vtable slot of an interface pointer. */
    static class Client extends IUnknownImpl {
        /**
         * Slot is the zero-based vtable index. Slots 0 to 2 are the IUnknown methods, so each
         * interface's own methods start at 3 in their declared order; for example, IEnumString's
         * Next is slot 3 and Skip is slot 4. result receives the native return value; the tests
         * pass null when the slot returns nothing, as for IMalloc's Free.
         */
        void call(int slot, Parameter result, Parameter... args) {
            invokeVirtualMethod(slot, (byte) 2, result, args);
        }
    }

    /** Creates a server of the class through a factory that registers the vtable under the interface's IID. */
    private static Client create(Class serverClass, Class wrapperClass, java.util.function.Function vtbl) throws Exception {
        // The factory is also the CoClassMetaInfo the vtable is built from, which is why each vtbl
        // lambda casts its argument to that type.
        IClassFactoryServer factory = new IClassFactoryServer(serverClass);
        factory.registerInterface(wrapperClass, (com.jniwrapper.win32.com.server.IUnknownVTBL) vtbl.apply(factory));
        Client client = new Client();
        // The IID is read reflectively from the public static INTERFACE_IDENTIFIER field of
        // wrapperClass, so that class must declare it; IMallocId and ViewId exist to supply this
        // field. The created object's interface pointer is written into client.
        factory.createInstance(null, IID.create((String) wrapperClass.getField("INTERFACE_IDENTIFIER").get(null)), client);
        return client;
    }

    /**
     * Use this for slots whose native return is an HRESULT. getValue is 0 on success, or else the
     * failure code, such as the code a server method raises through ComException.
     */
    private static HResult hr(Client client, int slot, Parameter... args) {
        HResult result = new HResult();
        client.call(slot, result, args);
        return result;
    }

    /** The enumerator methods that IEnumString, IEnumMoniker, IEnumUnknown and IEnumVARIANT servers share. */
    public abstract static class Enumerator extends IUnknownServer {
        /**
         * Index of the element the next call to next hands out. skip and reset move it, and
         * nothing bounds it, so these enumerators never run out.
         */
        int position;

        public Enumerator(CoClassMetaInfo metaInfo) {
            super(metaInfo);
        }

        abstract void fill(Parameter element, int index);

        /**
         * Whatever count asks for, this fills only the first array element, reports one element
         * fetched and returns 0. After skip(2) on a fresh enumerator, position is 2, so Strings
         * produces "item2" and position becomes 3.
         */
        public Int32 next(Int32 count, ComplexArray elements, Int32 fetched) {
            fill(elements.getElement(0), position++);
            fetched.setValue(1);
            return new Int32(0);
        }

        /**
         * Adds count with no bounds check, so a negative count moves the position back.
         */
        public void skip(Int32 count) {
            position += count.getValue();
        }

        public void reset() {
            position = 0;
        }
    }

    public static class Strings extends Enumerator {
        public Strings(CoClassMetaInfo metaInfo) {
            super(metaInfo);
        }

        void fill(Parameter element, int index) {
            ((BStr) element).setValue("item" + index);
        }

        /**
         * Returns a new, empty wrapper rather than one that carries position; the test checks only
         * that slot 6 succeeds.
         */
        public IEnumStringImpl invokeClone() {
            return new IEnumStringImpl();
        }
    }

    public static class Variants extends Enumerator {
        public Variants(CoClassMetaInfo metaInfo) {
            super(metaInfo);
        }

        /**
         * The first element handed out by a fresh enumerator is 100, which enumeratorServers
         * checks.
         */
        void fill(Parameter element, int index) {
            ((Variant) element).setValue(new Integer(100 + index));
        }

        public IEnumVariantImpl invokeClone() {
            return new IEnumVariantImpl();
        }
    }

    public static class Unknowns extends Enumerator {
        public Unknowns(CoClassMetaInfo metaInfo) {
            super(metaInfo);
        }

        /**
         * Each element refers to this enumerator itself, so the out element is never a null
         * pointer, which is all the test checks.
         */
        void fill(Parameter element, int index) {
            ((IUnknownImpl) element).setValue(this);
        }

        public IEnumUnknownImpl invokeClone() {
            return new IEnumUnknownImpl();
        }
    }

    public static class Monikers extends Enumerator {
        public Monikers(CoClassMetaInfo metaInfo) {
            super(metaInfo);
        }

        void fill(Parameter element, int index) {
            ((IMonikerImpl) element).setValue(this);
        }

        public IEnumMonikerImpl invokeClone() {
            return new IEnumMonikerImpl();
        }
    }

    /**
     * Calls slot 3, Next, asking for one element. The one-element array is the out buffer, and the
     * call must return 0 with fetched set to 1.
     */
    private static Client next(Client enumerator, Parameter element) {
        Int32 fetched = new Int32();
        assertEquals(0, hr(enumerator, 3, new Int32(1), new Pointer.OutOnly(new ComplexArray(new Parameter[]{element})),
                new Pointer.OutOnly(fetched)).getValue());
        assertEquals(1, fetched.getValue());
        return enumerator;
    }

    @Test
    public void enumeratorServers() throws Exception {
        Client strings = create(Strings.class, IEnumStringImpl.class, f -> new IEnumStringVTBL((CoClassMetaInfo) f));
        // Slot 4 is Skip, which moves the position from 0 to 2 before the first Next.
        hr(strings, 4, new Int32(2));
        BStr string = new BStr();
        next(strings, string);
        assertEquals("item2", string.getValue());
        // Slot 5 is Reset, which returns the position to 0. Slot 6 below is Clone, which writes
        // the new enumerator into clone.
        hr(strings, 5);
        IEnumStringImpl clone = new IEnumStringImpl();
        assertEquals(0, hr(strings, 6, new Pointer.OutOnly(clone)).getValue());

        Variant variant = new Variant();
        next(create(Variants.class, IEnumVariantImpl.class, f -> new IEnumVariantVTBL((CoClassMetaInfo) f)), variant);
        // A fresh enumerator starts at position 0, so the first variant holds 100 + 0.
        assertEquals(100, ((com.jniwrapper.IntegerParameter) variant.getValue()).getValue());

        IUnknownImpl unknown = new IUnknownImpl();
        next(create(Unknowns.class, IEnumUnknownImpl.class, f -> new IEnumUnknownVTBL((CoClassMetaInfo) f)), unknown);
        assertFalse(unknown.isNull());

        IMonikerImpl moniker = new IMonikerImpl();
        next(create(Monikers.class, IEnumMonikerImpl.class, f -> new IEnumMonikerVTBL((CoClassMetaInfo) f)), moniker);
        assertFalse(moniker.isNull());
    }

    /** IMalloc over a map of Java-tracked blocks. */
    public static class Allocator extends IUnknownServer {
        /**
         * Maps each block address to its requested size. An entry exists only from alloc until
         * free or realloc, and getSize and didAlloc answer from this map.
         */
        final Map<Long, Long> sizes = new HashMap<>();

        public Allocator(CoClassMetaInfo metaInfo) {
            super(metaInfo);
        }

        public Pointer.Void alloc(ULongInt size) {
            // The memory itself comes from CoTaskMemAlloc; only its size is kept in Java.
            Pointer.Void block = ComFunctions.coTaskMemAlloc(size);
            sizes.put(block.getValue(), size.getValue());
            return block;
        }

        /**
         * Drops the old address from the map and returns a new block from alloc, so the result is
         * tracked under its own address.
         */
        public Pointer.Void realloc(Pointer.Void block, ULongInt size) {
            sizes.remove(block.getValue());
            return alloc(size);
        }

        public void free(Pointer.Void block) {
            sizes.remove(block.getValue());
            ComFunctions.coTaskMemFree(block);
        }

        public ULongInt getSize(Pointer.Void block) {
            // A block not in the map gives -1 as the size value.
            return new ULongInt(sizes.getOrDefault(block.getValue(), -1L));
        }

        public Int didAlloc(Pointer.Void block) {
            return new Int(sizes.containsKey(block.getValue()) ? 1 : 0);
        }

        public void heapMinimize() {
        }
    }

    @Test
    public void mallocServer() throws Exception {
        Client malloc = create(Allocator.class, IMallocId.class,
                f -> new IMallocVTBL((CoClassMetaInfo) f));
        Pointer.Void block = new Pointer.Void();
        // Slot 3 is Alloc, 6 is GetSize, 7 is DidAlloc and 5 is Free, following IMalloc's method
        // order after the IUnknown slots.
        malloc.call(3, block, new ULongInt(24));
        ULongInt size = new ULongInt();
        malloc.call(6, size, block);
        assertEquals(24, size.getValue());
        Int owned = new Int();
        malloc.call(7, owned, block);
        assertEquals(1, owned.getValue());
        // Free returns nothing, so no result parameter is passed. Afterwards the block is gone
        // from sizes, and DidAlloc reports 0.
        malloc.call(5, null, block);
        malloc.call(7, owned, block);
        assertEquals(0, owned.getValue());
    }

    /** Holds the IID under which IMalloc's vtable is registered. */
    public static class IMallocId {
        public static final String INTERFACE_IDENTIFIER = "{00000002-0000-0000-C000-000000000046}";
    }

    public static class Document extends IUnknownServer implements IPersistFile {
        /**
         * Path given to the last load. It is null until then, which makes isDirty report 0.
         */
        String file;

        public Document(CoClassMetaInfo metaInfo) {
            super(metaInfo);
        }

        public CLSID getClassID() {
            return new CLSID();
        }

        public Int32 isDirty() {
            return new Int32(file == null ? 0 : 1);
        }

        public void load(OleStr fileName, StgMode mode) {
            file = fileName.getValue();
        }

        public void save(OleStr fileName, VariantBool remember) {
        }

        public void saveCompleted(OleStr fileName) {
        }

        public OleStr getCurFile() {
            return new OleStr(file);
        }
    }

    @Test
    public void persistFileServer() throws Exception {
        Client document = create(Document.class, IPersistFile.class, f -> new IPersistFileVTBL((CoClassMetaInfo) f));
        // Slot 5 is Load, which makes the server store the path. IsDirty at slot 4 then returns 1,
        // and GetCurFile at slot 8 returns the same path.
        assertEquals(0, hr(document, 5, new OleStr("/tmp/report.doc"), new StgMode(0)).getValue());
        Int32 dirty = new Int32();
        // IsDirty's value comes back as the call result itself, not through an out parameter.
        document.call(4, dirty);
        assertEquals(1, dirty.getValue());
        OleStr current = new OleStr();
        hr(document, 8, new Pointer.OutOnly(current));
        assertEquals("/tmp/report.doc", current.getValue());
    }

    public static class View extends IUnknownServer {
        /**
         * Static so the test can read it: the View instance is created inside the factory, and the
         * test holds only its interface pointer.
         */
        static long drawnDc;
        long drawnAspect;
        Rect drawnBounds;

        public View(CoClassMetaInfo metaInfo) {
            super(metaInfo);
        }

        public void draw(DvAspect aspect, Int32 index, DvAspectInfo info, DvTargetDevice device, Int32 hdcTarget,
                         Int32 hdc, Rect bounds, Rect wBounds, Int32 cont, Int32 param) {
            drawnDc = hdc.getValue();
            drawnAspect = aspect.getValue();
            drawnBounds = bounds;
        }

        public Pointer getColorSet(DvAspect aspect, Int32 index, DvAspectInfo info, DvTargetDevice device, Int32 hdc) {
            // The code given to ComException becomes the HRESULT that the caller of slot 4
            // receives, as viewObjectServer asserts.
            throw new ComException(0x80004001);
        }

        public Int32 freeze(DvAspect aspect, Int32 index, DvAspectInfo info) {
            // This value reaches the native caller as the out cookie of Freeze, slot 5.
            return new Int32(7);
        }

        public void unfreeze(Int32 freeze) {
        }

        public void setAdvise(DvAspect aspect, AdviceFlags flags, IUnknownImpl sink) {
        }

        public void getAdvise(DvAspect aspect, AdviceFlags flags, IUnknownImpl sink) {
        }
    }

    @Test
    public void viewObjectServer() throws Exception {
        Client view = create(View.class, ViewId.class, f -> new IViewObjectVTBL((CoClassMetaInfo) f));
        Rect bounds = new Rect(new java.awt.Rectangle(1, 2, 30, 40));
        WindowDC dc = new WindowDC(new Wnd());
        // oleDraw reaches the server's draw through the vtable with the device context's handle,
        // which draw stores in drawnDc.
        OleFunctions.oleDraw(view, new DvAspect(1), dc, bounds);
        assertEquals(dc.getValue(), View.drawnDc);
        // The DC is released once its handle has been compared; the remaining calls do not use it.
        dc.release();
        Int32 cookie = new Int32();
        // Freeze at slot 5 takes the aspect, index -1, an empty pointer for the aspect info and
        // the out cookie, which receives the 7 from freeze.
        assertEquals(0, hr(view, 5, new DvAspect(1), new Int32(-1), new Pointer.Void(), new Pointer.OutOnly(cookie)).getValue());
        assertEquals(7, cookie.getValue());
        // GetColorSet at slot 4 throws in the server, so the returned HRESULT is exactly the
        // thrown code.
        assertEquals(0x80004001, hr(view, 4, new DvAspect(1), new Int32(-1), new Pointer.Void(), new Pointer.Void(),
                new Int32(), new Pointer.OutOnly(new Pointer.Void())).getValue());
    }

    /** Holds the IID under which IViewObject's vtable is registered. */
    public static class ViewId {
        public static final String INTERFACE_IDENTIFIER = "{0000010D-0000-0000-C000-000000000046}";
    }

    /**
     * Implements the persistence and moniker methods with fixed results, so each slot call has a
     * known outcome.
     */
    public static class Moniker extends IUnknownServer implements IPersist {
        public Moniker(CoClassMetaInfo metaInfo) {
            super(metaInfo);
        }

        public CLSID getClassID() {
            return new CLSID();
        }

        public Int32 isDirty() {
            return new Int32(1);
        }

        public void load(IStreamImpl stream) {
        }

        public void save(IStreamImpl stream, VariantBool clearDirty) {
        }

        public UInt64 getSizeMax() {
            return new UInt64(4096);
        }

        public IUnknownImpl bindToObject(IUnknown context, IUnknown left, IID iid) {
            // Both bind methods raise the same code, which reaches the caller as the HRESULT of
            // its slot.
            throw new ComException(0x800401E3);
        }

        public IUnknownImpl bindToStorage(IUnknown context, IUnknown left, IID iid) {
            throw new ComException(0x800401E3);
        }

        public IMonikerImpl reduce(IUnknown context, Int32 howFar, IUnknown toLeft) {
            return new IMonikerImpl();
        }

        public IMonikerImpl composeWith(IUnknown right, VariantBool onlyIfNotGeneric) {
            return new IMonikerImpl();
        }

        public IEnumMonikerImpl enumerate(VariantBool forward) {
            return new IEnumMonikerImpl();
        }

        public Int32 isEqual(IUnknown other) {
            return new Int32(other.isNull() ? 1 : 0);
        }

        public Int32 hash() {
            return new Int32(42);
        }

        public Int32 isRunning(IUnknown context, IUnknown left, IUnknown newlyRunning) {
            return new Int32(1);
        }

        public CY getTimeOfLastChange(IUnknown context, IUnknown left) {
            return new CY();
        }

        public IMonikerImpl inverse() {
            return new IMonikerImpl();
        }

        public IMonikerImpl commonPrefixWith(IUnknown other) {
            return new IMonikerImpl();
        }

        public IMonikerImpl relativePathTo(IUnknown other) {
            return new IMonikerImpl();
        }

        public OleStr getDisplayName(IUnknown context, IUnknown left) {
            return new OleStr("java:moniker");
        }

        public IMonikerImpl parseDisplayName(IUnknown context, IUnknown left, OleStr name, Int32 eaten) {
            return new IMonikerImpl();
        }

        public Int32 isSystemMoniker() {
            return new Int32(0);
        }
    }

    @Test
    public void monikerServer() throws Exception {
        Client moniker = create(Moniker.class, IMonikerImpl.class, f -> new IMonikerVTBL((CoClassMetaInfo) f));
        OleStr name = new OleStr();
        // Slot 20 is GetDisplayName. The two interface arguments are empty wrappers, and the name
        // arrives through the out pointer.
        assertEquals(0, hr(moniker, 20, new IUnknownImpl(), new IUnknownImpl(), new Pointer.OutOnly(name)).getValue());
        assertEquals("java:moniker", name.getValue());
        Int32 hash = new Int32();
        // Slot 14 is Hash and slot 7 below is GetSizeMax; each returns its value through the out
        // pointer and 0 as its HRESULT.
        hr(moniker, 14, new Pointer.OutOnly(hash));
        assertEquals(42, hash.getValue());
        UInt64 size = new UInt64();
        assertEquals(0, hr(moniker, 7, new Pointer.OutOnly(size)).getValue());
        assertEquals(4096, size.getValue());
        // Slot 8 is BindToObject, where the exception thrown by bindToObject turns into this
        // HRESULT.
        assertEquals(0x800401E3, hr(moniker, 8, new IUnknownImpl(), new IUnknownImpl(), new Pointer.Const(new IID()),
                new Pointer.OutOnly(new IUnknownImpl())).getValue());
    }
}
