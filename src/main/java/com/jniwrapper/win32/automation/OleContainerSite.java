/*
 * Acts as the COM site that an OleContainer gives to an embedded OLE document. It receives
 * in-place and UI activation callbacks, supplies the frame window, bounds and border space, and
 * holds references to the object's in-place object, active object and document view. activateMe
 * either adopts a view supplied by the document or creates one through IOleDocument, then
 * UI-activates, sizes and shows it. onInPlaceActivate and setActiveObject capture the interfaces
 * that onActivationChanged, updateObjectRect, setBorderSpace and closeView later act on.
 * Command-target calls go to an OleCommandHandler that shares the container given to setContainer,
 * which must be called before any callback that reads the container.
 */
package com.jniwrapper.win32.automation;

import com.jniwrapper.Int16;
import com.jniwrapper.Int32;
import com.jniwrapper.util.Logger;
import com.jniwrapper.win32.Msg;
import com.jniwrapper.win32.Rect;
import com.jniwrapper.win32.automation.types.Variant;
import com.jniwrapper.win32.automation.types.VariantBool;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IMoniker;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.server.CoClassMetaInfo;
import com.jniwrapper.win32.com.server.IUnknownServer;
import com.jniwrapper.win32.com.types.GUID;
import com.jniwrapper.win32.com.types.IID;
import com.jniwrapper.win32.ole.IAdviseSink;
import com.jniwrapper.win32.ole.IOleClientSite;
import com.jniwrapper.win32.ole.IOleCommandTarget;
import com.jniwrapper.win32.ole.IOleContainer;
import com.jniwrapper.win32.ole.IOleDocumentSite;
import com.jniwrapper.win32.ole.IOleDocumentView;
import com.jniwrapper.win32.ole.IOleInPlaceActiveObject;
import com.jniwrapper.win32.ole.IOleInPlaceFrame;
import com.jniwrapper.win32.ole.IOleInPlaceSite;
import com.jniwrapper.win32.ole.IOleInPlaceUIWindow;
import com.jniwrapper.win32.ole.impl.IOleDocumentImpl;
import com.jniwrapper.win32.ole.impl.IOleInPlaceActiveObjectImpl;
import com.jniwrapper.win32.ole.impl.IOleInPlaceFrameImpl;
import com.jniwrapper.win32.ole.impl.IOleInPlaceObjectImpl;
import com.jniwrapper.win32.ole.impl.IOleInPlaceSiteImpl;
import com.jniwrapper.win32.ole.impl.IOleObjectImpl;
import com.jniwrapper.win32.ole.types.DvAspect;
import com.jniwrapper.win32.ole.types.FormatEtc;
import com.jniwrapper.win32.ole.types.OleCmd;
import com.jniwrapper.win32.ole.types.OleCmdExecOpt;
import com.jniwrapper.win32.ole.types.OleCmdText;
import com.jniwrapper.win32.ole.types.OleGetMoniker;
import com.jniwrapper.win32.ole.types.OleInplaceFrameInfo;
import com.jniwrapper.win32.ole.types.OleMenuGroupWidths;
import com.jniwrapper.win32.ole.types.OleWhichMk;
import com.jniwrapper.win32.ole.types.StgMedium;

import java.awt.Rectangle;

/**
 * Provides implementation of interfaces for <code>OleContainer</code>:
 * <ul>
 * <li><code>IOleClientSite
 * <li>IOleInPlaceSite
 * <li>IOleDocumentSite
 * <li>IOleInPlaceFrame
 * <li>IOleCommandTarget
 * <li>IAdviseSink
 * </ul>
 */
class OleContainerSite extends IUnknownServer implements IOleClientSite, IOleInPlaceSite, IOleDocumentSite, IOleInPlaceFrame,
                                                IOleCommandTarget, IAdviseSink
{
    private static final Logger logger = Logger.getInstance(OleContainerSite.class);
    /**
     * Interface ID used to return this object as the in-place frame from getWindowContext.
     */
    private static final IID frameIid = IID.create(IOleInPlaceFrame.INTERFACE_IDENTIFIER);

    /**
     * Queried from the embedded object in onInPlaceActivate and released in onInPlaceDeactivate or
     * closeView; null when the object is not in-place active.
     */
    private IOleInPlaceObjectImpl inPlaceObject;
    /**
     * Changed only through setActiveObject, which releases the previous reference before replacing
     * it.
     */
    private IOleInPlaceActiveObjectImpl activeObject;
    /**
     * View created or adopted by activateMe, then closed and released by closeView.
     */
    private IOleDocumentView documentView;

    /**
     * Holds the last flag passed to onActivationChanged.
     */
    private boolean windowActive = false;
    private boolean borderPending = false;
    /**
     * Set once activateMe has shown the view; nothing in this class clears it.
     */
    private boolean activated = false;
    private OleContainer container;

    /**
     * Receives its container in setContainer, so exec and queryStatus act on the same container as
     * this site.
     */
    private OleCommandHandler commandTarget = new OleCommandHandler();

    public OleContainerSite(CoClassMetaInfo coClassMetaInfo)
    {
        super(coClassMetaInfo);
    }

    /**
     * A non-null view came from the document, so it only needs this object as its in-place site. A
     * null view means the view must be created by querying the container's OLE object for
     * IOleDocument. In both cases the view is stored, UI-activated, sized and shown.
     */
    public void activateMe(IOleDocumentView view) throws ComException
    {
        if (!view.isNull())
        {
            final IOleInPlaceSiteImpl inPlaceSite = new IOleInPlaceSiteImpl();
            inPlaceSite.setAutoDelete(false);
            doQueryInterface(inPlaceSite.getIID(), inPlaceSite);
            view.setInPlaceSite(inPlaceSite);
            // The local site reference is released once the view holds it. addRef keeps the
            // supplied view alive because it is stored in documentView below.
            inPlaceSite.release();
            view.addRef();
        }
        else
        {
            final IOleObjectImpl oleObject = container.getOleObject();
            // Without an embedded object there is nothing to create a view from, so activation
            // fails with E_FAIL before any interface is queried.
            if (oleObject == null || oleObject.isNull())
            {
                // E_FAIL
                throw new ComException(-2147467259);
            }

            final IOleInPlaceSiteImpl inPlaceSite = new IOleInPlaceSiteImpl();
            inPlaceSite.setAutoDelete(false);
            doQueryInterface(inPlaceSite.getIID(), inPlaceSite);

            final IOleDocumentImpl document = new IOleDocumentImpl();
            document.setAutoDelete(false);
            oleObject.queryInterface(document.getIID(), document);

            // This site is passed as the in-place site, with no view-state stream and 0 for the
            // reserved argument.
            view = document.createView(inPlaceSite, null, new Int32(0));

            // Both temporary references are dropped after createView; only the returned view is
            // kept.
            document.release();
            inPlaceSite.release();

        }
        documentView = view;
        ((IUnknownImpl)documentView).setAutoDelete(false);
        // The view is UI-activated, positioned at the container's current bounds and shown, and
        // only after that is activated set.
        view.UIActivate(new VariantBool(true));
        view.setRect(new Rect(container.getContainerBounds()));
        view.show(new VariantBool(true));
        activated = true;
    }

    public void exec(GUID pguidCmdGroup, Int32 cmdId, OleCmdExecOpt cmdExecOpt, Variant arguments, Variant result) throws ComException
    {
        commandTarget.exec(pguidCmdGroup, cmdId, cmdExecOpt, arguments, result);
    }

    public void queryStatus(GUID pguidCmdGroup, Int32 cCmds, OleCmd prgCmds, OleCmdText pCmdText) throws ComException
    {
        commandTarget.queryStatus(pguidCmdGroup, cCmds, prgCmds, pCmdText);
    }

    /**
     * Returning normally reports S_OK, so the object is allowed to activate in place.
     */
    public void canInPlaceActivate() throws ComException
    {
        // report S_OK by default
    }

    public void onInPlaceActivate() throws ComException
    {
        inPlaceObject = new IOleInPlaceObjectImpl();
        inPlaceObject.setAutoDelete(false);
        // Reads the container's OLE object, so that object must be non-null by the time in-place
        // activation starts.
        container.getOleObject().queryInterface(inPlaceObject);
    }

    public void onUIActivate() throws ComException
    {
        // Notifies the active object, if there is one, and then asks the container to post a focus
        // message.
        onActivationChanged(true);
        container.postFocusMessage();
    }

    /**
     * Returns this object as the frame, reports no separate document window, and gives the
     * container bounds as both the position and clip rectangles. Any ComException raised while
     * filling these in is reported as E_UNEXPECTED.
     */
    public void getWindowContext(IOleInPlaceFrame ppFrame, IOleInPlaceUIWindow ppDoc, Rect posRect, Rect clipRect, OleInplaceFrameInfo frameInfo) throws ComException
    {
        try
        {
            if (ppFrame != null)
            {
                doQueryInterface(frameIid, ppFrame);
            }
            // A null document window tells the object that the frame also serves as the document
            // window.
            ppDoc.setNull();

            posRect.setBounds(container.getContainerBounds());
            clipRect.assign(posRect);

            // cb must hold the structure size. The frame is not MDI, and no accelerator table is
            // supplied, so the accelerator count is zero.
            frameInfo.setCb(frameInfo.getLength());
            frameInfo.setFMDIApp(0);
            frameInfo.setHwndFrame(container.getContainerWindowHandle());
            frameInfo.setHaccel(0L);
            frameInfo.setCAccelEntries(0);
        }
        catch (ComException e)
        {
            // E_UNEXPECTED
            throw new ComException(-2147418113);
        }
    }

    public void scroll(Int32 scrollExtantX, Int32 scrollExtantY) throws ComException
    {
    }

    public void onUIDeactivate(VariantBool fUndoable) throws ComException
    {
        // setMenu is called with zero handles, but its body is empty, so only
        // onActivationChanged(false) changes state.
        setMenu(new Int32(0), new Int32(0), new Int32(0));
        onActivationChanged(false);
    }

    public void onInPlaceDeactivate() throws ComException
    {
        // After the first call inPlaceObject is null, so repeated deactivation does nothing.
        if (inPlaceObject != null && !inPlaceObject.isNull())
        {
            inPlaceObject.release();
            inPlaceObject = null;
        }
    }

    public void discardUndoState() throws ComException
    {
        // E_NOTIMPL
        throw new ComException(-2147467263);
    }

    public void deactivateAndUndo() throws ComException
    {
        // Undo is not supported, so this only UI-deactivates the in-place object if one is held.
        if (inPlaceObject != null && !inPlaceObject.isNull())
        {
            inPlaceObject.UIDeactivate();
        }
    }

    public void onPosRectChange(Rect posRect) throws ComException
    {
        try
        {
            // Any exception from resizing, runtime ones included, is reported as E_UNEXPECTED.
            updateObjectRect(posRect);
        }
        catch (Exception e)
        {
            // E_UNEXPECTED
            throw new ComException(-2147418113);
        }
    }

    public Int32 getWindow() throws ComException
    {
        // The container's window handle serves as this site's window.
        return new Int32(container.getContainerWindowHandle());
    }

    public void contextSensitiveHelp(VariantBool enter) throws ComException
    {
        // E_NOTIMPL
        throw new ComException(-2147467263);
    }

    /**
     * Called with true from onUIActivate and false from onUIDeactivate. On deactivation the
     * in-place object is UI-deactivated first. The active object is then told about frame and
     * document window activation with the same flag.
     */
    void onActivationChanged(boolean activation)
    {
        windowActive = activation;
        // The UI-deactivate step runs only when an active object exists, and it calls
        // inPlaceObject, which onInPlaceActivate sets.
        if (!activation && (activeObject != null) && !activeObject.isNull())
        {
            inPlaceObject.UIDeactivate();
        }
        if ((activeObject != null) && !activeObject.isNull())
        {
            activeObject.onFrameWindowActivate(new VariantBool(activation));
            activeObject.onDocWindowActivate(new VariantBool(activation));
        }
    }

    /**
     * Tears down in reverse order of activation. The view is UI-deactivated if an active object
     * exists, then hidden. The object is UI-deactivated and then in-place deactivated. Finally the
     * view is closed and released, and the in-place object is released. Every step checks for
     * null, so calling this with nothing active does nothing.
     */
    void closeView()
    {
        if ((documentView != null) && !documentView.isNull())
        {
            if (activeObject != null)
            {
                documentView.UIActivate(new VariantBool(false));
            }
            documentView.show(new VariantBool(false));
        }
        if ((activeObject != null) && !activeObject.isNull())
        {
            inPlaceObject.UIDeactivate();
        }
        if ((inPlaceObject != null) && !inPlaceObject.isNull())
        {
            inPlaceObject.inPlaceDeactivate();
        }
        if ((documentView != null) && !documentView.isNull())
        {
            // 0 is the reserved argument. The view is released and cleared so that a later
            // closeView skips it.
            documentView.closeView(new Int32(0));
            documentView.release();
            documentView = null;
        }
        if ((inPlaceObject != null) && !inPlaceObject.isNull())
        {
            inPlaceObject.release();
            inPlaceObject = null;
        }
    }

    /**
     * Moves the in-place object to posRect, clipped to the container bounds. If an active object
     * exists, it is asked to resize its border, with this site acting as the frame.
     */
    public void updateObjectRect(Rect posRect)
    {
        Rect clipRect = new Rect(container.getContainerBounds());
        if ((inPlaceObject != null) && !inPlaceObject.isNull())
        {
            inPlaceObject.setObjectRects(posRect, clipRect);
        }
        if ((activeObject != null) && !activeObject.isNull())
        {
            final IOleInPlaceFrameImpl frame = new IOleInPlaceFrameImpl();
            frame.setAutoDelete(false);
            doQueryInterface(frame.getIID(), frame);
            // The frame wrapper is queried from this object only for this call and is released
            // right after it.
            activeObject.resizeBorder(clipRect, frame, new VariantBool(true));
            frame.release();
        }
    }

    public void saveObject() throws ComException
    {
    }

    public IMoniker getMoniker(OleGetMoniker oleGetMoniker, OleWhichMk oleWhichMk) throws ComException
    {
        // E_NOTIMPL
        throw new ComException(-2147467263);
    }

    public IOleContainer getContainer() throws ComException
    {
        // E_NOINTERFACE
        throw new ComException(-2147467262);
    }

    public void showObject() throws ComException
    {
    }

    public void onShowWindow(VariantBool fShow) throws ComException
    {
    }

    public void requestNewObjectLayout() throws ComException
    {
        // E_NOTIMPL
        throw new ComException(-2147467263);
    }

    public void insertMenus(Int32 sharedMenu, OleMenuGroupWidths menuWidths) throws ComException
    {
    }

    public void setMenu(Int32 sharedMenu, Int32 oleMenu, Int32 activeObjectWindow) throws ComException
    {
    }

    public void removeMenus(Int32 sharedMenu) throws ComException
    {
    }

    public void setStatusText(OleStr statusText) throws ComException
    {
    }

    public void enableModeless(VariantBool enable) throws ComException
    {
    }

    public void translateAccelerator(Msg msg, Int16 commandId) throws ComException
    {
    }

    /**
     * The whole container bounds are offered as border space.
     */
    public Rect getBorder() throws ComException
    {
        return new Rect(container.getContainerBounds());
    }

    public void requestBorderSpace(Rect borderwidth) throws ComException
    {
    }

    /**
     * For a container of 800x600 with border widths of left 10, top 20, right 30 and bottom 40,
     * the new rectangle is built from 10, 20, 770 and 560. Right and bottom are the container size
     * minus the right and bottom widths.
     */
    public void setBorderSpace(Rect borderwidth) throws ComException
    {
        // A null request leaves the current rectangles unchanged.
        if (borderwidth == null)
        {
            return;
        }
        Rectangle rect = container.getContainerBounds();
        Rect newRect = new Rect(
            borderwidth.getLeftAsInt(),
            borderwidth.getTopAsInt(),
            (long)rect.getWidth() - borderwidth.getRight(),
            (long)rect.getHeight() - borderwidth.getBottom());
        if (inPlaceObject != null && !inPlaceObject.isNull())
        {
            // The same rectangle serves as both position and clip, and the view is resized to
            // match it.
            inPlaceObject.setObjectRects(newRect, newRect);
        }
        if (documentView != null && !documentView.isNull())
        {
            documentView.setRect(newRect);
        }
    }

    /**
     * Releases any active object already held. For a non-null argument it then takes its own
     * reference through queryInterface. A null argument leaves activeObject null, which the later
     * calls treat as having no active object.
     */
    public void setActiveObject(IOleInPlaceActiveObject activeObject, OleStr oleStr) throws ComException
    {
        if (this.activeObject != null && !this.activeObject.isNull())
        {
            this.activeObject.release();
        }
        this.activeObject = null;
        if (activeObject != null && !activeObject.isNull())
        {
            this.activeObject = new IOleInPlaceActiveObjectImpl();
            this.activeObject.setAutoDelete(false);
            activeObject.queryInterface(this.activeObject.getIID(), this.activeObject);
        }
    }

    /**
     * These IAdviseSink notifications are accepted and ignored.
     */
    public void onDataChange(FormatEtc formatetc, StgMedium stgmed)
    {
    }

    public void onViewChange(DvAspect aspect, Int32 lindex)
    {
    }

    public void onRename(IMoniker imoniker)
    {
    }

    public void onSave()
    {
    }

    public void onClose()
    {
    }

    boolean isWindowActive()
    {
        return windowActive;
    }

    boolean isActivated()
    {
        return activated;
    }

    /**
     * Also gives the command handler this container, so both objects act on the same one.
     */
    void setContainer(OleContainer container)
    {
        this.container = container;
        commandTarget.setOleContainer(container);
    }

    IOleInPlaceObjectImpl getInPlaceObject()
    {
        return inPlaceObject;
    }

    IOleInPlaceActiveObjectImpl getActiveObject()
    {
        return activeObject;
    }
}
