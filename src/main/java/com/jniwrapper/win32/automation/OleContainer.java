package com.jniwrapper.win32.automation;

import com.jniwrapper.Function;
import com.jniwrapper.util.EnumItem;
import com.jniwrapper.util.Logger;
import com.jniwrapper.win32.HResult;
import com.jniwrapper.win32.Msg;
import com.jniwrapper.win32.Size;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.types.CLSID;
import com.jniwrapper.win32.ole.IOleClientSite;
import com.jniwrapper.win32.ole.IOleInPlaceObject;
import com.jniwrapper.win32.ole.IOleObject;
import com.jniwrapper.win32.ole.impl.IOleInPlaceActiveObjectImpl;
import com.jniwrapper.win32.ole.impl.IOleObjectImpl;
import com.jniwrapper.win32.system.Kernel32;
import com.jniwrapper.win32.ui.User32;
import com.jniwrapper.win32.ui.WindowTools;
import com.jniwrapper.win32.ui.Wnd;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.FocusManager;
import javax.swing.SwingUtilities;

/**
 * OleContainer is java.awt.Canvas descendant that may contain OLE Object.
 * <p/>
 * To create OLE Object use method <code>createObject()</code> with either
 * CLSID, object name or file object or <code>insertObject()</code> method
 * with instance of OLE Object. To destroy OLE Object use <code>destroyObject()</code> method.
 * <p/>
 * To read and write OLE Object from/to Stream there is a load and save methods.
 * <p/>
 * Example of usage:
 * <pre>
 *     OleContainer oleContainer = new OleContainer();
 * <p/>
 *     // Creating OLE object by class name
 *     oleContainer.createObject("Excel.Sheet");
 * <p/>
 *     // or by this call
 *     try
 *     {
 *       oleContainer.createObject(CLSID.getInstance("Excel.Sheet"));
 *     } catch (ComException e) {}
 * </pre>
 */
public class OleContainer extends Canvas
{
    private static final Logger logger = Logger.getInstance(OleContainer.class);

    private PrintHandler printHandler;
    private FileOperationsHandler fileOperationsHandler;

    private boolean notified = false;
    private Wnd savedParentWindow;
    private AutoActivateMode autoActivateMode = AutoActivateMode.DoubleClick;
    private Wnd containerWindow = new Wnd();
    private SizeMode sizeMode = SizeMode.Clip;
    private ProcessMessageListener messageListener = new OleContainerMessageListener();
    private OleContainerHelper helper = new OleContainerHelper(this);
    private boolean focusTracked = false;
    private List focusListeners = new LinkedList();
    private OleMessageLoop messageLoop;
    private PropertyChangeListener focusOwnerListener;

    /**
     * Specifies the mode in which to activate (open) the object contained within the <code>OleContainer</code> object when it
     * gets the focus.
     */
    public static class AutoActivateMode extends EnumItem
    {
        /**
         * To activate ole object manually, using the doVerb() method.
         */
        public static AutoActivateMode Manual = new AutoActivateMode(0);

        /**
         * To activate ole object when container gets focus, using the doVerb() method.
         */
        public static AutoActivateMode GetFocus = new AutoActivateMode(1);

        /**
         * To activate ole object when double clicked.
         */
        public static AutoActivateMode DoubleClick = new AutoActivateMode(2);

        private AutoActivateMode(final int value)
        {
            super(value);
        }
    }

    /**
     * Specifies the mode of how <code>OleContainer</code> object will be sized and positioned in the container window.
     */
    public static class SizeMode extends EnumItem
    {
        /**
         * The OLE object's image is clipped if it does not fit into the container window. The size of the image is not changed.
         */
        public static SizeMode Clip = new SizeMode(0);
        /**
         * The OLE object's image is centered in the container window. The size of the image is not changed.
         */
        public static SizeMode Center = new SizeMode(1);
        /**
         * The OLE object's image is scaled to fit the container. The aspect ratio of the image is preserved.
         */
        public static SizeMode Scale = new SizeMode(2);
        /**
         * The OLE object's image is stretched to fit the container. The aspect ratio of the image is not preserved.
         */
        public static SizeMode Stretch = new SizeMode(3);

        /**
         * The container window is sized to fit the OLE object's image.
         */
        public static SizeMode AutoSize = new SizeMode(4);

        private SizeMode(int value)
        {
            super(value);
        }
    }

    public OleContainer()
    {
        registerListeners();
    }

    public OleContainer(OleMessageLoop oleMessageLoop)
    {
        this();
        this.messageLoop = oleMessageLoop;
    }

    public OleMessageLoop getOleMessageLoop()
    {
        if (messageLoop == null)
        {
            messageLoop = OleMessageLoop.getInstance();
        }
        return messageLoop;
    }

    public void setSizeMode(SizeMode sizeMode)
    {
        if (!this.sizeMode.equals(sizeMode))
        {
            this.sizeMode = sizeMode;
            adjustBoundsToObject();
            invalidate();
        }
    }

    public SizeMode getSizeMode()
    {
        return sizeMode;
    }

    public synchronized void addFocusListener(FocusListener focusListener)
    {
        if (!focusListeners.contains(focusListener))
        {
            focusListeners.add(focusListener);
        }
    }

    public synchronized void removeFocusListener(FocusListener focusListener)
    {
        focusListeners.remove(focusListener);
    }

    private synchronized void fireFocusEvent(boolean gained)
    {
        FocusEvent focusEvent = new FocusEvent(this, gained ? FocusEvent.FOCUS_GAINED : FocusEvent.FOCUS_LOST);
        for (Iterator it = new LinkedList(focusListeners).iterator(); it.hasNext();)
        {
            final FocusListener focusListener = (FocusListener)it.next();
            if (gained)
            {
                focusListener.focusGained(focusEvent);
            }
            else
            {
                focusListener.focusLost(focusEvent);
            }
        }
    }

    private void adjustBoundsToObject()
    {
        final IOleObjectImpl oleObject = helper.oleObject;
        if (oleObject != null && !oleObject.isNull() && sizeMode.equals(SizeMode.AutoSize))
        {
            final Point location = getLocation();
            final Size size = getOleObjectViewSize();
            setBounds(location.x, location.y, size.getCx(), size.getCy());
        }
    }

    public void setAutoActivateMode(AutoActivateMode autoActivateMode)
    {
        this.autoActivateMode = autoActivateMode;
    }

    public AutoActivateMode getAutoActivateMode()
    {
        return autoActivateMode;
    }

    private boolean isFocusTracked()
    {
        return focusTracked;
    }

    private void setFocusTracked(boolean trackFocus)
    {
        this.focusTracked = trackFocus;
    }

    private boolean isFocusInWindow()
    {
        if (hasFocus())
        {
            return true;
        }

        final Wnd objectWindow = getObjectWindow();

        if (objectWindow == null || objectWindow.isNull())
        {
            return false;
        }


        Wnd window;

        final int objectWndThreadId = objectWindow.getThreadId();
        final int currWndThread = Kernel32.getCurrentThreadId();
        User32.attachThreadInput(objectWndThreadId, currWndThread);
        try
        {
            // walk up from the focused window until the object window or the top is reached
            for (window = Wnd.getFocus(); window.getValue() != 0 && window.getValue() != objectWindow.getValue(); window = window.getParent())
            {
            }

            return window.getValue() == objectWindow.getValue();
        }
        finally
        {
            User32.detachThreadInput(objectWndThreadId, Kernel32.getCurrentThreadId());
        }
    }

    private void registerListeners()
    {
        setFocusable(true);

        // tracks the focus while the container is displayable: from addNotify to removeNotify
        focusOwnerListener = new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent e)
            {
                if (getOleObject() == null || getOleObject().isNull())
                {
                    return;
                }
                final String property = e.getPropertyName();
                if (property.equals("focusOwner") || property.equals("permanentFocusOwner"))
                {
                    final boolean hasFocus = isFocusInWindow();
                    if (!isFocusTracked() && hasFocus)
                    {
                        fireFocusEvent(true);
                        postFocusMessage();
                        if (autoActivateMode.equals(AutoActivateMode.GetFocus))
                        {
                            doVerb(0);
                        }
                    }
                    else if (isFocusTracked() && !hasFocus)
                    {
                        fireFocusEvent(false);
                    }
                    setFocusTracked(hasFocus);
                }
            }
        };

        addComponentListener(new ComponentAdapter()
        {
            public void componentResized(ComponentEvent e)
            {
                updateClientSideLater();
            }
        });
        addHierarchyListener(new HierarchyListener()
        {
            public void hierarchyChanged(HierarchyEvent e)
            {
                if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0)
                {
                    setMessageListening(isShowing());
                }
            }
        });

        addMouseListener(new MouseAdapter()
        {
            boolean isDoubleClick(MouseEvent e)
            {
                return e.getButton() == 1 && e.getClickCount() == 2;
            }

            public void mouseClicked(MouseEvent e)
            {
                if (isDoubleClick(e) && autoActivateMode.equals(AutoActivateMode.DoubleClick))
                {
                    doVerb(0);
                }
            }
        });
    }

    private void setMessageListening(boolean listen)
    {
        if (listen)
        {
            getOleMessageLoop().doAddMessageListener(messageListener);
        }
        else
        {
            getOleMessageLoop().doRemoveMessageListener(messageListener);
        }
    }

    /**
     * Returns CLSID of currently open document(OLE Object). If no object is loaded, returns null.
     */
    public CLSID getCurrentDocumentType()
    {
        return helper.clsid;
    }

    /**
     * Open file in application associated with this file type.
     */
    public void open(File file)
    {
        createObject(file);
        activate();
    }


    private Object invokeOleMethod(final String methodName)
    {
        return invokeOleMethodWithArgs(methodName, null);
    }

    private Object invokeOleMethodWithArgs(final String methodName, final Object[] objects)
    {
        try
        {
            return getOleMessageLoop().doInvokeMethod(helper, methodName, objects);
        }
        catch (InterruptedException e)
        {
            logger.error("Failed to invoke method: " + methodName, e);
            Thread.currentThread().interrupt();
            throw new RuntimeException("Failed to invoke method: " + methodName, e);
        }
        catch (InvocationTargetException e)
        {
            logger.error("Failed to invoke method: " + methodName, e);
            Throwable cause = e.getTargetException().getCause();
            if (cause instanceof ComException)
            {
                final ComException ce = (ComException)cause;
                throw new ComException(ce.getHResult());
            }
            throw new RuntimeException("Failed to invoke method: " + methodName, cause);
        }
    }

    /**
     * Saves document.
     *
     * @param file to save.
     */
    public void save(File file)
    {
        helper.filePath = file.getAbsolutePath();
        invokeOleMethod("saveCurrentDocument");
        notifyDocumentSaved(file);
    }

    private void notifyDocumentSaved(File file)
    {
        if (fileOperationsHandler != null)
        {
            fileOperationsHandler.documentSaved(file);
        }
    }

    protected void activate()
    {
      doVerb(-1); // OLEIVERB_SHOW
    }

    public void addNotify()
    {
        super.addNotify();
        FocusManager.getCurrentManager().addPropertyChangeListener(focusOwnerListener);
        if (SwingUtilities.isEventDispatchThread())
        {
            containerWindow = new Wnd(this);
        }
        else
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    containerWindow = new Wnd(OleContainer.this);
                }
            });
        }

        if (notified)
        {
            // need to set parent native widget
            final User32 lib = User32.getInstance();
            Function setParentFunction = lib.getFunction("SetParent");
            setParentFunction.invoke(null, savedParentWindow, containerWindow);
        }
        else
        {
            notified = true;
        }
    }

    public void paint(Graphics g)
    {
        super.paint(g);

        if (helper.hasRunningObject())
        {
            invokeOleMethod("oleDraw");
        }
    }

    private Wnd getObjectWindow()
    {
        return (Wnd)invokeOleMethod("getObjectWindow");
    }

    void postFocusMessage()
    {
        final Runnable attachAndDetachThreadInput = new Runnable()
        {
            public void run()
            {
                final Wnd wnd = getObjectWindow();
                if (wnd == null || wnd.isNull())
                {
                    return;
                }
                final int objectWndThreadId = wnd.getThreadId();
                final int currWndThread = Kernel32.getCurrentThreadId();
                final boolean sameThread = objectWndThreadId == currWndThread;

                if (!sameThread)
                {
                    User32.attachThreadInput(objectWndThreadId, currWndThread);
                }
                try
                {
                    wnd.postMessage(7, 0, 0); // WM_SETFOCUS
                }
                finally
                {
                    if (!sameThread)
                    {
                        User32.detachThreadInput(objectWndThreadId, Kernel32.getCurrentThreadId());
                    }
                }
            }
        };

        try
        {
            getOleMessageLoop().doInvokeAndWait(attachAndDetachThreadInput);
        }
        catch (InterruptedException e)
        {
            logger.error("", e);
            Thread.currentThread().interrupt();
        }
        catch (InvocationTargetException e)
        {
            logger.error("", e);
        }
    }

    public void removeNotify()
    {
        final Wnd containerWindow = new Wnd(WindowTools.getWindowHandle(this));
        savedParentWindow = containerWindow.getWindow(5); // GW_CHILD
        if (savedParentWindow.getValue() != 0L)
        {
            savedParentWindow.setParent(new Wnd(-3L)); // keeps the window alive by reparenting it to HWND_MESSAGE
        }
        super.removeNotify();
        FocusManager.getCurrentManager().removePropertyChangeListener(focusOwnerListener);
    }

    private void updateClientSideLater()
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                invokeOleMethod("updateClientSide");
            }
        });
    }

    private void createClientSite()
    {
        invokeOleMethod("createClientSiteInstance");
    }

    /**
     * Creates OLE object.
     *
     * @param clsid       Class Identifier of OleObject
     */
    public synchronized void createObject(CLSID clsid) throws ComException
    {
        destroyObject();
        createClientSite();
        invokeOleMethodWithArgs("create", new Object[] {clsid});
    }

    /**
     * Creates OLE object.
     *
     * @param progID String represent OLE object
     */
    public synchronized void createObject(String progID) throws ComException
    {
        destroyObject();
        createClientSite();
        invokeOleMethodWithArgs("create", new Object[] {progID});
    }

    /**
     * Creates an <code>OleObject</code> from external file
     *
     * @param file a file object to load
     */
    public synchronized void createObject(File file)
        throws ComException
    {
        destroyObject();
        createClientSite();
        invokeOleMethodWithArgs("create", new Object[] {file});
    }

    /**
     * Inserts OLE object
     */
    public void insertObject(IOleObject oleObject)
    {
        validateOleObject(oleObject);
        destroyObject();
        createClientSite();
        invokeOleMethodWithArgs("insert", new Object[] {oleObject});
    }

    private void validateOleObject(final IOleObject oleObject)
    {
        if (oleObject == null || oleObject.isNull())
        {
            throw new IllegalArgumentException("OleObject is null");
        }
    }

    /**
     * Destroys current OleObject
     */
    public synchronized void destroyObject()
    {
        invokeOleMethod("destroy");
        invalidate();
    }

    /**
     * Gets <code>COMObject</code> wrapper around current <code>IOleObject</code> instance
     *
     * @return <code>COMObject</code> wrapper around current <code>IOleObject</code> instance
     */
    public IOleObjectImpl getOleObject()
    {
        return helper.oleObject;
    }

    /**
     * Returns <code>IOleClientSite</code> instance associated with current OLE object
     */
    public IOleClientSite getOleClientSite()
    {
        return helper.clientSite;
    }

    /**
     * Activates OLE object
     *
     * @param verbIndex Specifies the index of the operation that should be taken on this object. This offset is a non-negative integer that is zero based,
     *                  so the first operation is indexed 0, the second is indexed 1, etc.
     */
    public synchronized void doVerb(final int verbIndex)
    {
        if (!notified)
        {
            return;
        }

        final IOleObjectImpl oleObject = helper.oleObject;

        if (oleObject == null || oleObject.isNull())
        {
            throw new IllegalStateException("OleObject is not created.");
        }

        invokeOleMethodWithArgs("doVerb", new Object[] {new Integer(verbIndex)});

        validate();
        updateClientSideLater();
    }

    /**
     * Associated with an in-place object in the running state and requests the object to deactivate itself. This is used when
     * the in-place object wants to switch back to the "open" state.
     */
    public synchronized void uiDeactivate()
    {
        invokeOleMethod("uiDeactivate");
    }

    /**
     * Causes the embedded OLE object to UI activate itself. This is called when the container wants to UI activate its OLE object.
     */
    public synchronized void uiActivate()
    {
        invokeOleMethod("uiActivate");
    }

    int getContainerWindowHandle()
    {
        return (int)containerWindow.getValue();
    }

    public boolean isPrintPreview()
    {
        IOleObjectImpl oleObject = helper.oleObject;
        return (oleObject != null) && (!oleObject.isNull() && printHandler != null && printHandler.isInPrintPreview());
    }

    boolean hasInPlaceObject()
    {
        return helper.objectSite != null && helper.objectSite.getInPlaceObject() != null
               && !helper.objectSite.getInPlaceObject().isNull();
    }

    public void inPlaceDeactivate()
    {
        final Runnable deactivateImpl = new Runnable()
        {
            public void run()
            {
                final OleContainerSite objectSite = helper.objectSite;
                if (objectSite != null)
                {
                    final IOleInPlaceObject inPlaceObject = objectSite.getInPlaceObject();

                    if (inPlaceObject != null && !inPlaceObject.isNull())
                    {
                        inPlaceObject.inPlaceDeactivate();
                    }
                }
            }
        };

        try
        {
            getOleMessageLoop().doInvokeAndWait(deactivateImpl);
        }
        catch (InterruptedException e)
        {
            logger.error("", e);
            Thread.currentThread().interrupt();
        }
        catch (InvocationTargetException e)
        {
            logger.error("", e);
        }
    }

    public Rectangle getContainerBounds()
    {
        Rectangle bounds = getBounds();
        if (bounds.getHeight() == 0.0 || bounds.getWidth() == 0.0)
        {
            bounds = new Rectangle(300, 200);
        }

        bounds.setLocation(0, 0);
        return bounds;
    }

    Rectangle getBoundsOnParent()
    {
        final Point location = getLocation();
        final Dimension size = getSize();
        return new Rectangle(location.x, location.y, size.width, size.height);
    }

    Rectangle getLocalBounds()
    {
        final Dimension size = getSize();
        return new Rectangle(0, 0, size.width, size.height);
    }

    public Size getOleObjectViewSize()
    {
        return (Size)invokeOleMethod("getOleObjectViewSize");
    }

    /**
     * Loads data to OLE Object from specified input stream
     *
     * @param inputStream input stream
     * @throws IOException if I/O error occurs
     */
    public void load(InputStream inputStream) throws IOException
    {
        invokeOleMethodWithArgs("load", new Object[] {inputStream});
    }

    /**
     * Loads data to OLE Object from byte array
     *
     * @param content content of the OLE Object
     */
    public void load(byte[] content)
    {
        if (content == null)
        {
            throw new IllegalArgumentException("The input byte array is null.");
        }

        final ByteArrayInputStream bais = new ByteArrayInputStream(content);
        try
        {
            load(bais);
        }
        catch (IOException e)
        {
            logger.error("", e);
        }
    }

    /**
     * Saves OLE Object's data into an output stream
     *
     * @param outputStream the output stream
     * @throws IOException if I/O error occurs
     */
    public void save(OutputStream outputStream) throws IOException
    {
        invokeOleMethodWithArgs("save", new Object[] {outputStream});
    }

    /**
     * Saves data to byte array
     *
     * @return byte array contained data
     */
    public byte[] save()
    {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try
        {
            save(baos);
        }
        catch (IOException e)
        {
            logger.error("", e);
        }

        return baos.toByteArray();
    }

    public PrintHandler getPrintDocumentHandler()
    {
        return printHandler;
    }

    public void setPrintDocumentHandler(PrintHandler handler)
    {
        if (this.printHandler != null)
        {
            this.printHandler.setContainer(null);
        }

        this.printHandler = handler;
        if (this.printHandler != null)
        {
            this.printHandler.setContainer(this);
        }
    }

    public FileOperationsHandler getFileOperationsHandler()
    {
        return fileOperationsHandler;
    }

    public void setFileOperationsHandler(FileOperationsHandler fileHandler)
    {
        if (this.fileOperationsHandler != null)
        {
            this.fileOperationsHandler.setContainer(null);
        }

        this.fileOperationsHandler = fileHandler;
        if (this.fileOperationsHandler != null)
        {
            this.fileOperationsHandler.setContainer(this);
        }
    }

    static OleContainerHelper getHelper(final OleContainer oleContainer)
    {
        return oleContainer.helper;
    }

    private class OleContainerMessageListener implements ProcessMessageListener
    {
        /**
         * This method executed for each message which dispatched by message loop.
         * You may handle any message here and override and custom message processing
         * and dispatching by returning <code>true</code>.
         *
         * @return <code>true</code> if you handle message and does not want
         *         message processing and dispatching by
         *         <code>IOleInPlaceActiveObject->translateAccelerator()</code>
         *         method.
         */
        public boolean onMessage(final Msg msg)
        {
            OleContainerSite oleContainerSite = helper.objectSite;
            if (oleContainerSite == null)
            {
                return false;
            }

            final int message = (int)msg.getMessage().getValue();
            // WM_KEYFIRST .. WM_KEYLAST
            boolean isKeyboardMessage = message >= 256 && message <= 264;
            if (isKeyboardMessage)
            {
                IOleInPlaceActiveObjectImpl oleInPlaceActiveObject = oleContainerSite.getActiveObject();
                if (oleInPlaceActiveObject == null || oleInPlaceActiveObject.isNull())
                {
                    return false;
                }
                try
                {
                    HResult hResult = oleInPlaceActiveObject.translateAccelerator(msg);
                    return hResult.getValue() == 0;
                }
                catch (ComException e)
                {
                    logger.error("", e);
                }
            }
            return false;
        }
    }
}
