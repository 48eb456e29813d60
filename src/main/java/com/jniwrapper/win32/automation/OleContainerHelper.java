/*
 * Manages one embedded OLE object for an OleContainer: it creates the object from a class id, a
 * ProgID or a file, or adopts an object the caller passes in, then runs it, draws it and closes
 * it. The object's data lives in a compound storage built on an in-memory ILockBytes. save writes
 * that memory out after a four-byte signature and two integers, and load reads the same layout
 * back and rebuilds the object with OleLoad. Site objects come from a static class factory shared
 * by all helpers. destroy tears everything down in a fixed order: the view, then the object, the
 * storage, the client site and finally the lock bytes.
 */
package com.jniwrapper.win32.automation;

import com.jniwrapper.Int32;
import com.jniwrapper.LongInt;
import com.jniwrapper.Pointer;
import com.jniwrapper.PrimitiveArray;
import com.jniwrapper.UInt8;
import com.jniwrapper.util.EnumItem;
import com.jniwrapper.util.Logger;
import com.jniwrapper.util.StreamUtils;
import com.jniwrapper.win32.Handle;
import com.jniwrapper.win32.Rect;
import com.jniwrapper.win32.Size;
import com.jniwrapper.win32.automation.types.BStr;
import com.jniwrapper.win32.automation.types.VariantBool;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.ComFunctions;
import com.jniwrapper.win32.com.IClassFactory;
import com.jniwrapper.win32.com.IMoniker;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.impl.IPersistFileImpl;
import com.jniwrapper.win32.com.impl.IPersistStorageImpl;
import com.jniwrapper.win32.com.server.IClassFactoryServer;
import com.jniwrapper.win32.com.types.CLSID;
import com.jniwrapper.win32.com.types.ClsCtx;
import com.jniwrapper.win32.com.types.IID;
import com.jniwrapper.win32.gdi.DC;
import com.jniwrapper.win32.gdi.WindowDC;
import com.jniwrapper.win32.ole.IAdviseSink;
import com.jniwrapper.win32.ole.IOleCache;
import com.jniwrapper.win32.ole.IOleClientSite;
import com.jniwrapper.win32.ole.IOleCommandTarget;
import com.jniwrapper.win32.ole.IOleDocumentSite;
import com.jniwrapper.win32.ole.IOleInPlaceFrame;
import com.jniwrapper.win32.ole.IOleInPlaceSite;
import com.jniwrapper.win32.ole.IOleObject;
import com.jniwrapper.win32.ole.IOleWindow;
import com.jniwrapper.win32.ole.IViewObject2;
import com.jniwrapper.win32.ole.OleFunctions;
import com.jniwrapper.win32.ole.impl.IOleCacheImpl;
import com.jniwrapper.win32.ole.impl.IOleClientSiteImpl;
import com.jniwrapper.win32.ole.impl.IOleObjectImpl;
import com.jniwrapper.win32.ole.impl.IViewObject2Impl;
import com.jniwrapper.win32.ole.server.IAdviseSinkVTBL;
import com.jniwrapper.win32.ole.server.IOleClientSiteVTBL;
import com.jniwrapper.win32.ole.server.IOleCommandTargetVTBL;
import com.jniwrapper.win32.ole.server.IOleDocumentSiteVTBL;
import com.jniwrapper.win32.ole.server.IOleInPlaceFrameVTBL;
import com.jniwrapper.win32.ole.server.IOleInPlaceSiteVTBL;
import com.jniwrapper.win32.ole.types.AdviceFlags;
import com.jniwrapper.win32.ole.types.DvAspect;
import com.jniwrapper.win32.ole.types.FormatEtc;
import com.jniwrapper.win32.ole.types.OleClose;
import com.jniwrapper.win32.ole.types.OleRender;
import com.jniwrapper.win32.stg.IStorage;
import com.jniwrapper.win32.stg.StorageFunctions;
import com.jniwrapper.win32.stg.impl.ILockBytesImpl;
import com.jniwrapper.win32.stg.types.StgCommit;
import com.jniwrapper.win32.stg.types.StgMode;
import com.jniwrapper.win32.system.GlobalMemoryBlock;
import com.jniwrapper.win32.system.Kernel32;
import com.jniwrapper.win32.system.MemoryAllocationAttributes;
import com.jniwrapper.win32.ui.Wnd;

import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Each container has its own helper, but the class factory and its server are static and shared by
 * every instance.
 */
class OleContainerHelper
{
    private static final Logger logger = Logger.getInstance(OleContainerHelper.class);

    /**
     * Four-byte marker that save writes first; load rejects any stream whose first four bytes
     * differ from it.
     */
    private static final byte[] streamSignature = { 0x42, 0x44, 0x4F, 0x43 };

    /**
     * Built during class initialization, and building it also assigns classFactoryServer. That
     * field has no initializer, so the value assigned here survives; giving it one would overwrite
     * this assignment afterwards.
     */
    private static final IClassFactory classFactory = createClassFactory();

    /**
     * createClientSiteInstance takes its newly made site objects from this server's instance list.
     */
    private static IClassFactoryServer classFactoryServer;

    CLSID clsid;
    IOleObjectImpl oleObject;
    IOleClientSiteImpl clientSite;
    OleContainerSite objectSite;
    Size objectSize;
    String filePath;

    /**
     * destroy closes the object when either ownsObject or inserted is true.
     */
    private boolean ownsObject = false;
    private boolean inserted = false;
    private OleContainer container;

    /**
     * Registers a vtable for each of six interfaces, so every site instance answers QueryInterface
     * for all of them. IOleClientSite is the interface handed out by default.
     */
    private static IClassFactory createClassFactory()
    {
        classFactoryServer = new IClassFactoryServer(OleContainerSite.class);
        classFactoryServer.registerInterface(IOleClientSite.class
                , new IOleClientSiteVTBL(classFactoryServer));
        classFactoryServer.registerInterface(IOleInPlaceSite.class
                , new IOleInPlaceSiteVTBL(classFactoryServer));
        classFactoryServer.registerInterface(IOleDocumentSite.class
                , new IOleDocumentSiteVTBL(classFactoryServer));
        classFactoryServer.registerInterface(IOleInPlaceFrame.class
                , new IOleInPlaceFrameVTBL(classFactoryServer));
        classFactoryServer.registerInterface(IOleCommandTarget.class
                , new IOleCommandTargetVTBL(classFactoryServer));
        classFactoryServer.registerInterface(IAdviseSink.class
                , new IAdviseSinkVTBL(classFactoryServer));
        classFactoryServer.setDefaultInterface(IOleClientSite.class);

        return classFactoryServer.createIClassFactory();
    }

    public OleContainerHelper(OleContainer container)
    {
        this.container = container;
    }

    /**
     * Reports the size of the global block behind lockBytes without saving first, so it reflects
     * what the storage holds now. It needs lockBytes to be set by create, insert or load.
     */
    public int getObjectDataSize()
    {
        GlobalMemoryBlock gmb = StorageFunctions.getGlobalFromILockBytes(lockBytes);
        return gmb.size();
    }

    public void save(OutputStream stream) throws IOException
    {
        // Flushes the object into the storage and commits it, so the block holds current data
        // before it is measured.
        saveObject();

        GlobalMemoryBlock gmb = StorageFunctions.getGlobalFromILockBytes(lockBytes);
        int len = gmb.size();
        // The block stays locked while its bytes are read and written, and the finally block
        // unlocks it.
        Handle handle = gmb.lock();

        PrimitiveArray buffer = new PrimitiveArray(UInt8.class, len);
        // Uses the locked address as the buffer's memory, so buffer.getBytes returns the block's
        // contents.
        handle.asTypedPointer(new Pointer(buffer));
        stream.write(streamSignature);
        // Writes the integer 1 and then the data length; load reads the first of these and ignores
        // it.
        StreamUtils.writeInteger(stream, 1);
        StreamUtils.writeInteger(stream, len);

        try {
            stream.write(buffer.getBytes());
        } finally {
            gmb.unlock();
        }
    }

    public void load(InputStream stream) throws IOException
    {
        // Clears any current object first, so a load that fails leaves the container empty.
        destroy();

        byte[] signatureInput = new byte[streamSignature.length];
        // readFully throws EOFException if the stream ends before four bytes arrive.
        new DataInputStream(stream).readFully(signatureInput);
        if (!Arrays.equals(streamSignature, signatureInput)) {
            throw new IOException("Invalid Stream Format");
        }

        StreamUtils.readInteger(stream);
        int len = StreamUtils.readInteger(stream);
        if (len < 0) {
            throw new IOException("Invalid Stream Format");
        }

        // Reads the rest of the stream. Extra trailing bytes are cut off and a shortfall is
        // rejected; for example, len 100 with 120 bytes read keeps the first 100.
        byte[] bytes = StreamUtils.readBytes(stream);
        if (bytes == null || bytes.length < len) {
            throw new IOException("Invalid Stream Format");
        }
        if (bytes.length > len) {
            byte[] data = new byte[len];
            System.arraycopy(bytes, 0, data, 0, len);
            bytes = data;
        }

        // A movable block of exactly len bytes; its ownership passes to the lock bytes created at
        // 191.
        GlobalMemoryBlock gmb = new GlobalMemoryBlock(len, MemoryAllocationAttributes.MOVEABLE);
        if (gmb.isNull()) {
            throw new OutOfMemoryError();
        }

        try {
            final Handle handle = gmb.lock();

            try {
                PrimitiveArray buffer = new PrimitiveArray(UInt8.class, len);
                handle.asTypedPointer(new Pointer(buffer));
                buffer.read(bytes, 0);
            } finally {
                gmb.unlock();
            }

            // Passing true makes the lock bytes free the block when they are released. That is why
            // the catch block frees gmb itself only while lockBytes is still null.
            lockBytes = (ILockBytesImpl)StorageFunctions.createILockBytesOnHGlobal(gmb, true);
            lockBytes.setAutoDelete(false);

            // read/write, exclusive share
            storage = StorageFunctions.stgOpenStorageOnILockBytes(lockBytes, null, new StgMode(18L), null, new Int32());
            storage.setAutoDelete(false);

            // Rebuilds the object from the loaded storage and asks for its IOleObject interface.
            IUnknown unk = OleFunctions.oleLoad(storage, new IID(IOleObject.INTERFACE_IDENTIFIER), clientSite);

            oleObject = new IOleObjectImpl(unk);
            oleObject.setAutoDelete(false);
            ownsObject = true;

            createClientSiteInstance();

            // runObject needs both oleObject and clientSite, so it has to come after the two lines
            // above.
            runObject();

            container.invalidate();
            container.repaint();
        } catch (Exception e) {
            logger.error("", e);

            // once the lock bytes hold the block, releasing them in destroy frees it
            if (lockBytes == null && !gmb.isNull()) {
                gmb.free();
            }
            destroy();

            // IOExceptions are passed through unchanged; any other failure becomes a ComException.
            if (e instanceof IOException) {
                throw (IOException)e;
            }
            // E_FAIL
            throw new ComException(-2147467259);
        }
    }

    /**
     * Saves through IPersistFile to the path recorded by create(File); passing true asks the
     * object to treat that path as its current file. When no path is set, it throws instead.
     */
    public void saveCurrentDocument()
    {
        if (filePath != null) {
            IPersistFileImpl persistFile = new IPersistFileImpl();
            persistFile.setAutoDelete(false);
            oleObject.queryInterface(persistFile);
            persistFile.save(new OleStr(filePath), new VariantBool(true));
            persistFile.release();
        } else {
            throw new RuntimeException("Please specify file for save.");
        }
    }

    /**
     * Tells the active in-place object that the frame window lost activation; it does nothing when
     * the container has no in-place object.
     */
    public void uiDeactivate()
    {
        if (container.hasInPlaceObject()) {
            objectSite.getActiveObject().onFrameWindowActivate(new VariantBool(false));
        }
    }

    public void uiActivate()
    {
        if (container.hasInPlaceObject()) {
            objectSite.getActiveObject().onFrameWindowActivate(new VariantBool(true));
        }
    }

    /**
     * Only while the object's window is active, passes the container's current bounds to the site
     * as the object's new rectangle.
     */
    public void updateClientSide()
    {
        if (objectSite != null && objectSite.isWindowActive()) {
            final Rectangle bounds = container.getContainerBounds();
            objectSite.updateObjectRect(new Rect(bounds));
        }
    }

    /**
     * storage is created on lockBytes, so destroy releases storage before lockBytes.
     */
    private ILockBytesImpl lockBytes;
    private IStorage storage;
    private IMoniker moniker;


    /**
     * Returns null when there is no site or no active in-place object. Otherwise it wraps the
     * window handle the object reports.
     */
    public Wnd getObjectWindow()
    {
        if (objectSite != null) {
            IOleWindow object = objectSite.getActiveObject();
            if (object != null && !object.isNull()) {
                long ptr = object.getWindow().getValue();
                return new Wnd(ptr);
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * createInstance makes a new site through the shared server and fills clientSite with its
     * client-site interface. The Java object is then taken with pop, which relies on it being the
     * most recent instance created.
     */
    public void createClientSiteInstance()
    {
        clientSite = new IOleClientSiteImpl();
        clientSite.setAutoDelete(false);

        classFactory.createInstance(null, clientSite.getIID(), clientSite);

        objectSite = (OleContainerSite)classFactoryServer.getInstances().pop();
        objectSite.setContainer(container);
    }

    /**
     * Steps run in this order: an empty wrapper, a storage, the real object, then running it.
     * createFromClsid creates the storage again and releases the one made here.
     */
    public void create(CLSID clsid)
    {
        filePath = null;
        this.clsid = clsid;

        createEmptyObject();
        createStorage();

        createFromClsid();

        runObject();

        FileOperationsHandler fileOperationsHandler = container.getFileOperationsHandler();
        if (fileOperationsHandler != null) {
            fileOperationsHandler.newDocumentCreated();
        }

        // With inserted false, destroy closes this object because ownsObject is true.
        inserted = false;
    }

    public void create(String verProgId)
    {
        create(CLSID.createFromProgID(verProgId));
    }

    /**
     * Takes the class from the file, then createFromFile fills the empty wrapper from the file's
     * contents and storage.
     */
    public void create(File file) throws ComException
    {
        filePath = file.getAbsolutePath();
        this.clsid = ComFunctions.getClassFromFile(file.getAbsolutePath());

        createEmptyObject();
        createStorage();
        createFromFile();
        runObject();

        FileOperationsHandler fileOperationsHandler = container.getFileOperationsHandler();
        if (fileOperationsHandler != null) {
            fileOperationsHandler.documentOpened(file);
        }

        inserted = false;
    }

    /**
     * Adopts the caller's object. addRef balances the release in closeObject, and inserted makes
     * destroy close the object even though ownsObject is false. If IPersistStorage is missing, the
     * failure is only logged and the object is still run.
     */
    public void insert(IOleObjectImpl oleObj)
    {
        ownsObject = false;
        inserted = true;
        filePath = null;
        clsid = null;

        oleObject = oleObj;
        oleObject.addRef();

        createStorage();
        try {
            initPersistStorage();
        } catch (Exception e) {
            logger.error("IPersistStorage interface is not supported.", e);
        }

        runObject();
    }

    /**
     * Calls InitNew on the fresh storage. release runs only if queryInterface produced a pointer,
     * which the isNull check decides.
     */
    private void initPersistStorage()
    {
        IPersistStorageImpl persistStorage = new IPersistStorageImpl();

        try {
            persistStorage.setAutoDelete(false);
            oleObject.queryInterface(persistStorage);
            persistStorage.initNew(storage);
        } finally {
            if (!persistStorage.isNull()) {
                persistStorage.release();
            }
        }
    }

    /**
     * The client site must be set before OleRun. The running lock taken here is removed by
     * closeObject, which calls oleLockRunning with the flags reversed. OleSetContainedObject marks
     * the object as embedded.
     */
    private void runObject()
    {
        oleObject.setClientSite(clientSite);

        OleFunctions.oleRun(oleObject);
        OleFunctions.oleLockRunning(oleObject, new VariantBool(true), new VariantBool(false));
        setHostNames(oleObject);
        OleFunctions.oleSetContainedObject(oleObject, new Int32(1));
    }

    /**
     * Stores the object's extent from IViewObject2 in objectSize. If the object or its view
     * interface is missing, objectSize keeps its old value.
     */
    private void updateViewExtent(IOleObjectImpl ole)
    {
        if (ole != null && !ole.isNull()) {
            IViewObject2 iView = new IViewObject2Impl(ole);
            if (!iView.isNull()) {
                // content aspect, default lindex
                objectSize = iView.getExtent(new DvAspect(1L),
                        new Int32(-1), null);
            }
        }
    }

    /**
     * Produces a wrapper with no interface pointer yet; createFromFile fills it, while
     * createFromClsid replaces it.
     */
    private void createEmptyObject()
    {
        ownsObject = false;

        oleObject = new IOleObjectImpl();
        oleObject.setAutoDelete(false);
        ownsObject = true;
    }

    /**
     * Drops any previous storage and lock bytes, then builds a new docfile on an empty, growable
     * global block.
     */
    private void createStorage()
    {
        // read/write, exclusive share, create
        long stgMode = 4114L;

        releaseStorage();
        if (lockBytes != null) {
            lockBytes.release();
        }

        lockBytes = (ILockBytesImpl)StorageFunctions.createILockBytesOnHGlobal(new GlobalMemoryBlock(), true);
        lockBytes.setAutoDelete(false);

        storage = StorageFunctions.stgCreateDocfileOnILockBytes(lockBytes, new StgMode(stgMode), new Int32());
        storage.setAutoDelete(false);
    }

    private void createFromClsid()
    {
        // Creates the object in any available server context and wraps the returned IUnknown as
        // IOleObject.
        IUnknown unk = ComFunctions.coCreateInstance(clsid, null, ClsCtx.ALL);
        oleObject = new IOleObjectImpl(unk);

        createStorage();

        try {
            initPersistStorage();
        } catch (ComException e) {
            // persist storage may not be supported by the object
        }

        try {
            // Asks the object's cache to keep a presentation for aspect 1; objects without
            // IOleCache just skip this step.
            IOleCache oleCache = new IOleCacheImpl(oleObject);
            FormatEtc fmt = new FormatEtc();
            fmt.setAspect(1);
            fmt.setClipboardFormat((short)0);
            fmt.setIndex(-1);
            fmt.setTargetDevice(0);
            oleCache.cache(fmt, new AdviceFlags(16L));
        } catch (ComException e) {
            // caching may not be supported by the object
        }
    }

    private void createFromFile()
    {
        // Does nothing when filePath is null. Otherwise OleCreateFromFile writes the new interface
        // into oleObject and links it to clientSite and storage.
        if (filePath != null) {
            OleFunctions.oleCreateFromFile(new CLSID(CLSID.GUID_NULL), new BStr(filePath),
                    new IID(IOleObject.INTERFACE_IDENTIFIER), new OleRender(1L), null,
                    clientSite, storage, oleObject);
        }
    }

    /**
     * Picks the position rectangle from the local bounds when the site is already activated, and
     * from the bounds on the parent otherwise. Verbs -5, -1 and 0 report activation as true; any
     * other verb, such as 1, reports false before the verb runs.
     */
    public void doVerb(Integer iVerb)
    {
        Rect posRect;
        boolean active;

        if (objectSite.isActivated()) {
            posRect = new Rect(container.getLocalBounds());
        } else {
            posRect = new Rect(container.getBoundsOnParent());
        }

        int verb = iVerb.intValue();
        switch (verb) {
            case -5: // in-place activate
            case -1: // show
            case 0:  // primary
                active = true;
                break;

            default:
                active = false;
        }
        objectSite.onActivationChanged(active);
        oleObject.doVerb(new LongInt(verb), null, clientSite, new LongInt(0), new Wnd(container.getContainerWindowHandle()), new Rect(posRect));
    }

    /**
     * Saves the object the container reports, which can differ from oleObject. It saves into this
     * helper's storage, marks the save complete, then commits, so storage must exist.
     */
    public void saveObject()
    {
        IOleObjectImpl ole = container.getOleObject();
        if (ole != null && !ole.isNull()) {
            IPersistStorageImpl persistStorage = new IPersistStorageImpl(ole);
            persistStorage.setAutoDelete(false);
            OleFunctions.oleSave(persistStorage, storage, new VariantBool(true));
            persistStorage.saveCompleted(null);
            persistStorage.release();
            storage.commit(new StgCommit(0));
        }
    }

    /**
     * Runs in this order: print preview, view, object, storage, client site, lock bytes. Each step
     * checks for null, so calling it twice or before any create is harmless.
     */
    public void destroy()
    {
        if (container.isPrintPreview()) {
            PrintHandler printHandler = container.getPrintDocumentHandler();
            if (printHandler != null) {
                printHandler.closePrintPreview();
            }
        }

        if (objectSite != null && !objectSite.isNull()) {
            objectSite.closeView();
        }

        if (oleObject != null && !oleObject.isNull() ) {
            // The condition is the same as ownsObject || inserted. After create, ownsObject is
            // true and the object is closed; after insert, inserted is true and the object is
            // closed as well.
            if (!inserted && ownsObject || inserted) {
                closeObject();
            }
        }

        releaseStorage();

        if (clientSite != null) {
            if (!clientSite.isNull()) {
                clientSite.release();
                clientSite.setNull();
            }
            clientSite = null;
        }


        if (lockBytes != null) {
            lockBytes.release();
            lockBytes.setNull();
            lockBytes = null;
        }
    }

    /**
     * The object is closed without saving and its site link is cleared. Then the running lock is
     * removed, any outside connections to the client site are cut, and the wrapper is released and
     * set to null.
     */
    private void closeObject()
    {
        if (container.isPrintPreview()) {
            PrintHandler printHandler = container.getPrintDocumentHandler();
            if (printHandler != null) {
                printHandler.closePrintPreview();
            }
        }

        // close without saving
        oleObject.close(new OleClose(1L));
        oleObject.setClientSite(null);
        OleFunctions.oleLockRunning(oleObject, new VariantBool(false), new VariantBool(true));
        OleFunctions.coDisconnectObject(clientSite);
        oleObject.release();
        oleObject.setNull();
        oleObject = null;
    }

    private void releaseStorage()
    {
        if (storage != null && !storage.isNull()) {
            storage.release();
            storage = null;
        }

        if (moniker != null && !moniker.isNull()) {
            moniker.release();
            moniker = null;
        }
    }

    /**
     * The application name comes from the parent component's name, or an empty string when there
     * is no parent; the object name is the container's class name.
     */
    void setHostNames(IOleObject ole)
    {
        final Container frame = container.getParent();
        ole.setHostNames(new OleStr(frame != null ? frame.getName() : ""), new OleStr(container.getClass().getName()));
    }

    /**
     * Starts from 96 on each axis and replaces both values with the DC's results; the DC is
     * released even if a query throws.
     */
    static Point getLogicalDpi()
    {
        final Point dpi = new Point(96, 96);

        DC dc = new WindowDC(new Wnd());
        try {
            // LOGPIXELSX and LOGPIXELSY
            dpi.x = dc.getDeviceCaps(88);
            dpi.y = dc.getDeviceCaps(90);
        } finally {
            dc.release();
        }

        return dpi;
    }

    /**
     * Converts size in HIMETRIC to size in pixels. Conversion is based on logical DPI retrieved from
     * screen DC.
     *
     * @param himetric HIMETRIC size
     * @return HIMETRIC size converted to pixels
     */
    static Size himetricToPixels(Size himetric)
    {
        if (himetric == null) {
            throw new IllegalArgumentException("Size is null");
        }
        // Worked example: a 5080 × 2540 HIMETRIC size at 120 dpi gives 5080·120/2540 = 240 by
        // 2540·120/2540 = 120 pixels. mulDiv rounds the result.
        Point dpi = getLogicalDpi();

        // 2540 HIMETRIC units per inch
        return new Size(Kernel32.mulDiv(himetric.getCx(), dpi.x, 2540),
                Kernel32.mulDiv(himetric.getCy(), dpi.y, 2540));
    }

    /**
     * Refreshes objectSize from IOleObject, not from IViewObject2, before converting it to pixels.
     */
    public Size getOleObjectViewSize()
    {
        if (oleObject != null && !oleObject.isNull()) {
            objectSize = oleObject.getExtent(new DvAspect(1L));
        } else {
            throw new IllegalStateException("OleObject is not created.");
        }
        return himetricToPixels(objectSize);
    }

    /**
     * True only when an object exists and its window is not active in place. That is the case
     * where oleDraw paints a static rendering.
     */
    boolean hasRunningObject()
    {
        return (oleObject != null && !oleObject.isNull() && !objectSite.isWindowActive());
    }

    public void oleDraw()
    {
        // the object may have been destroyed since paint asked for the drawing
        if (!hasRunningObject()) {
            return;
        }
        DC dc = WindowDC.getWindowDC(new Wnd(container.getContainerWindowHandle()));
        Rectangle bounds = container.getBounds();

        int width = bounds.width;
        int height = bounds.height;
        Rect clientRect = new Rect(0L, 0L, width, height);
        updateViewExtent(oleObject);
        Size viewSize = himetricToPixels(objectSize);
        if (container.getSizeMode().equals(OleContainer.SizeMode.Scale)) {
            // Compares the aspect ratios by cross-multiplying. For a 400×200 container and a
            // 100×100 view, 40000 > 20000, so the view becomes 200×200; centring then gives the
            // rectangle (100, 0, 300, 200).
            if ((width * viewSize.getCy()) > (height * viewSize.getCx())) {
                viewSize.setCx(viewSize.getCx() * height / viewSize.getCy());
                viewSize.setCy(height);
            } else {
                viewSize.setCy(viewSize.getCy() * width / viewSize.getCx());
                viewSize.setCx(width);
            }
        }

        Rect rcView;

        if (container.getSizeMode().isOneOf(new EnumItem[]{OleContainer.SizeMode.Center, OleContainer.SizeMode.Scale})) {
            int xPos = (width - viewSize.getCx()) / 2;
            int yPos = (height - viewSize.getCy()) / 2;

            rcView = new Rect(xPos, yPos, xPos + viewSize.getCx(), yPos + viewSize.getCy());
        } else if (container.getSizeMode().equals(OleContainer.SizeMode.Clip)) {
            // Clip mode keeps the natural size at the origin and limits drawing to the client
            // area.
            rcView = new Rect(clientRect.getLeft(), clientRect.getTop(), viewSize.getCx(), viewSize.getCy());
            dc.intersectClipRect(clientRect.getLeftAsInt(), clientRect.getTopAsInt(), clientRect.getRightAsInt(), clientRect.getBottomAsInt());
        } else {
            // Any other mode stretches the drawing over the whole container.
            rcView = new Rect(clientRect.getLeft(), clientRect.getTop(), width, height);
        }

        try {
            // A drawing failure is logged rather than thrown, and the DC is released in every
            // case.
            OleFunctions.oleDraw(oleObject, new DvAspect(1L), dc, rcView);
        } catch (ComException comEx) {
            logger.error("Failed to draw OleObject", comEx);
        } finally {
            dc.release();
        }
    }
}
