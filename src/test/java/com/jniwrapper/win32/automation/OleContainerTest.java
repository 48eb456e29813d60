/*
 * Shows one shared OleContainer in a frame and drives the embedded document object. The object is
 * created by class id, ProgID, file and existing object, and activated by verb and by focus. It is
 * painted in each size mode, saved and loaded through bytes, streams and files, and made to fail.
 * The tests also check focus-tracking registration and route OLE commands to file and print
 * handlers. Container, frame and extra button are static, set up once before the class and torn
 * down after it. Painting is checked by reading drawing records back from the object through
 * IViewObject2.getExtent.
 */
package com.jniwrapper.win32.automation;

import static org.junit.Assert.*;

import com.jniwrapper.Int32;
import com.jniwrapper.TestSupport;
import com.jniwrapper.win32.Size;
import com.jniwrapper.win32.automation.types.Variant;
import com.jniwrapper.win32.com.ComFunctions;
import com.jniwrapper.win32.com.types.CLSID;
import com.jniwrapper.win32.com.types.ClsCtx;
import com.jniwrapper.win32.com.types.GUID;
import com.jniwrapper.win32.ole.impl.IOleObjectImpl;
import com.jniwrapper.win32.ole.impl.IViewObject2Impl;
import com.jniwrapper.win32.ole.types.DvAspect;
import com.jniwrapper.win32.ole.types.OleCmd;
import com.jniwrapper.win32.ole.types.OleCmdExecOpt;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** An OleContainer shown in a frame, embedding the ole32 stand-in's document class. */
public class OleContainerTest {
    /** The stand-in document class of ole32. */
    static final CLSID DOCUMENT = new CLSID("{7B1E58C4-2D35-4F0A-9E61-3A5C2F84B7D9}");
    /**
     * A ProgID that createObject must resolve to the same class as DOCUMENT.
     */
    static final String PROG_ID = "JniWrapStandIn.Document";

    static Frame frame;
    static OleContainer container;
    /**
     * A second focusable component, so focus can leave the container and come back.
     */
    static java.awt.Button other = new java.awt.Button("other");

    @BeforeClass
    public static void show() throws Exception {
        TestSupport.init();
        container = new OleContainer();
        container.setSize(320, 240);
        // Components are added and shown on the event dispatch thread.
        EventQueue.invokeAndWait(() -> {
            frame = new Frame();
            frame.add(container);
            frame.add(other, java.awt.BorderLayout.SOUTH);
            frame.pack();
            frame.setVisible(true);
        });
        // Waits up to 5 seconds for the container to be displayed; the empty invokeAndWait then
        // lets events already queued, such as those from showing the frame, run first.
        for (int i = 0; i < 100 && !container.isShowing(); i++) {
            Thread.sleep(50);
        }
        EventQueue.invokeAndWait(() -> { });
    }

    @AfterClass
    public static void hide() throws Exception {
        // The object is destroyed while the container is still displayed, before the frame goes.
        container.destroyObject();
        EventQueue.invokeAndWait(() -> frame.dispose());
    }

    private static File textFile(String text) throws Exception {
        // UTF-8 text in a temp file serves as a document source; saveAndLoad later looks for this
        // text inside a saved file.
        File file = File.createTempFile("document", ".txt");
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    @Test
    public void createObjectsInTheContainer() throws Exception {
        container.createObject(DOCUMENT);
        assertFalse(container.getOleObject().isNull());
        assertNotNull(container.getOleClientSite());
        assertEquals(DOCUMENT, container.getCurrentDocumentType());
        Size size = container.getOleObjectViewSize();
        assertTrue(size.getCx() > 0 && size.getCy() > 0);
        // The container bounds cover the whole component from the origin.
        assertEquals(new java.awt.Rectangle(0, 0, container.getWidth(), container.getHeight()), container.getContainerBounds());

        container.createObject(PROG_ID);
        assertEquals(DOCUMENT, container.getCurrentDocumentType());

        File file = textFile("from a file");
        // Both creating from the file and opening it must leave an object of the DOCUMENT class.
        container.createObject(file);
        assertEquals(DOCUMENT, container.getCurrentDocumentType());
        container.open(file);
        assertFalse(container.getOleObject().isNull());

        // An object created outside the container through COM is handed over with insertObject.
        IOleObjectImpl inserted = new IOleObjectImpl(ComFunctions.coCreateInstance(DOCUMENT, null, ClsCtx.ALL));
        container.insertObject(inserted);
        assertFalse(container.getOleObject().isNull());

        container.destroyObject();
        // After destroyObject the reference may be null or a null pointer; either counts as gone.
        assertTrue(container.getOleObject() == null || container.getOleObject().isNull());
    }

    @Test
    public void activateTheObject() throws Exception {
        container.createObject(DOCUMENT);
        OleContainerHelper helper = OleContainer.getHelper(container);
        // Activation by verb -1; afterwards the site must hold both the in-place and the active
        // object.
        container.doVerb(-1);
        // the document called back the site as document site, in-place site and frame
        assertTrue(helper.objectSite.isActivated());
        assertNotNull(helper.objectSite.getInPlaceObject());
        assertNotNull(helper.objectSite.getActiveObject());
        // Leaving and re-entering UI activation, then leaving in-place activation, must not fail.
        container.uiDeactivate();
        container.uiActivate();
        container.inPlaceDeactivate();

        // Focus moves to the other button first, so requesting it for the container produces a
        // focus-gained event.
        EventQueue.invokeAndWait(() -> other.requestFocus());
        for (int i = 0; i < 50 && !other.hasFocus(); i++) {
            Thread.sleep(50);
        }
        final CountDownLatch gained = new CountDownLatch(1);
        container.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
                gained.countDown();
            }

            public void focusLost(FocusEvent e) {
            }
        });
        // In GetFocus mode, gaining focus is expected to activate the object in place; the loop
        // waits up to 5 seconds for the site to see an in-place object.
        container.setAutoActivateMode(OleContainer.AutoActivateMode.GetFocus);
        assertEquals(OleContainer.AutoActivateMode.GetFocus, container.getAutoActivateMode());
        EventQueue.invokeAndWait(() -> container.requestFocus());
        assertTrue(gained.await(5, TimeUnit.SECONDS));
        for (int i = 0; i < 100 && helper.objectSite.getInPlaceObject() == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull(helper.objectSite.getInPlaceObject());
    }

    /** Asks the stand-in document what it has drawn, through its IViewObject2 (see stubs/com.h). */
    private static Size drawRecord(int what) {
        // The aspect value and the record index are passed through unchanged, and each record is
        // read from the returned size's cx.
        return new IViewObject2Impl(container.getOleObject()).getExtent(new DvAspect(0x4A570000L), new Int32(what), null);
    }

    @Test
    public void paintTheObject() throws Exception {
        container.createObject(DOCUMENT);
        for (OleContainer.SizeMode mode : new OleContainer.SizeMode[]{OleContainer.SizeMode.Clip, OleContainer.SizeMode.Center,
                OleContainer.SizeMode.Scale, OleContainer.SizeMode.Stretch, OleContainer.SizeMode.AutoSize}) {
            container.setSizeMode(mode);
            // Record 0 must grow with each paint and record 3 must be 1; records 2 minus 1 give
            // the drawn width.
            int before = drawRecord(0).getCx();
            EventQueue.invokeAndWait(() -> container.paint(container.getGraphics()));
            assertTrue(drawRecord(0).getCx() > before);
            assertEquals(1, drawRecord(3).getCx());
            int drawnWidth = drawRecord(2).getCx() - drawRecord(1).getCx();
            // Scale, Stretch and AutoSize must draw across the full container width, while Clip
            // and Center draw something narrower but not empty.
            if (mode.isOneOf(new com.jniwrapper.util.EnumItem[]{OleContainer.SizeMode.Scale, OleContainer.SizeMode.Stretch,
                    OleContainer.SizeMode.AutoSize})) {
                assertEquals(mode.toString(), container.getWidth(), drawnWidth);
            } else {
                assertTrue(mode.toString(), drawnWidth > 0 && drawnWidth < container.getWidth());
            }
        }
        // Clip is restored so later tests start from that mode.
        container.setSizeMode(OleContainer.SizeMode.Clip);
    }

    @Test
    public void saveAndLoad() throws Exception {
        File file = textFile("document text");
        container.open(file);
        // The object is saved both as bytes and to a stream before it is destroyed, so each form
        // can be loaded back into the empty container.
        byte[] saved = container.save();
        assertTrue(saved.length > 0);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        container.save(stream);
        container.destroyObject();

        container.load(saved);
        assertEquals(DOCUMENT, container.getCurrentDocumentType());
        container.load(new ByteArrayInputStream(stream.toByteArray()));
        assertFalse(container.getOleObject().isNull());

        File copy = File.createTempFile("saved", ".jwd");
        container.save(copy);
        // The saved file carries the class id, which getClassFromFile reads back, and the original
        // text stays readable as UTF-8.
        assertEquals(DOCUMENT, ComFunctions.getClassFromFile(copy.getPath()));
        assertTrue(new String(Files.readAllBytes(copy.toPath()), "UTF-8").contains("document text"));

        // a container that loads its first object closes it when destroyed
        OleContainer fresh = new OleContainer();
        // fresh is never added to a frame, yet loading gives it an object.
        fresh.load(saved);
        assertFalse(fresh.getOleObject().isNull());
        fresh.destroyObject();
        assertTrue(fresh.getOleObject() == null || fresh.getOleObject().isNull());
    }

    @Test
    public void failuresReachTheCaller() throws Exception {
        try {
            // Bytes that are not a saved object make load fail with a RuntimeException wrapping an
            // IOException.
            container.load(new ByteArrayInputStream("not a saved object".getBytes("UTF-8")));
            fail("loaded");
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof java.io.IOException);
        }
        // With the interrupt flag set, a call that waits for an answer must fail;
        // Thread.interrupted then confirms the flag is still set and clears it for later tests.
        Thread.currentThread().interrupt();
        try {
            container.getOleObjectViewSize();
            fail("answered while interrupted");
        } catch (RuntimeException e) {
            assertTrue(Thread.interrupted());
        }
    }

    @Test
    public void containersTrackTheFocusWhileDisplayed() throws Exception {
        // Adding a container to the displayed frame registers one property listener with the
        // keyboard focus manager, and removing it unregisters it; counting first makes other
        // listeners irrelevant.
        final int before = java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getPropertyChangeListeners().length;
        final OleContainer second = new OleContainer();
        EventQueue.invokeAndWait(() -> frame.add(second, java.awt.BorderLayout.NORTH));
        assertEquals(before + 1, java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getPropertyChangeListeners().length);
        EventQueue.invokeAndWait(() -> frame.remove(second));
        assertEquals(before, java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getPropertyChangeListeners().length);
    }

    @Test
    public void routeOleCommands() throws Exception {
        final File opened = textFile("opened");
        final File savedTo = File.createTempFile("saved", ".jwd");
        final CountDownLatch openedDone = new CountDownLatch(1);
        final CountDownLatch savedDone = new CountDownLatch(1);
        final CountDownLatch created = new CountDownLatch(1);
        final boolean[] printed = new boolean[2];
        // Handlers record each callback in latches or flags, because the file commands may
        // complete on another thread.
        container.setFileOperationsHandler(new FileOperationsHandler() {
            public File getOpenFile() {
                return opened;
            }

            public File getSaveFile() {
                return savedTo;
            }

            public void documentSaved(File file) {
                savedDone.countDown();
            }

            public void documentOpened(File file) {
                openedDone.countDown();
            }

            public void newDocumentCreated() {
                created.countDown();
            }

            public void setContainer(OleContainer c) {
            }
        });
        container.setPrintDocumentHandler(new PrintHandler() {
            public void print() {
                printed[0] = true;
            }

            public void printPreview() {
                printed[1] = true;
            }

            public boolean isInPrintPreview() {
                return false;
            }

            public void closePrintPreview() {
            }

            public void setContainer(OleContainer c) {
            }
        });
        container.createObject(DOCUMENT);
        OleCommandHandler handler = new OleCommandHandler();
        handler.setOleContainer(container);

        OleCmd command = new OleCmd();
        command.setCommandID(6);
        // Command 6 must report flags 3; flags are reset to 0 before the unknown id 99 so the
        // earlier 3 cannot carry over.
        handler.queryStatus(new GUID(), new Int32(1), command, null);
        assertEquals(3, command.getFlags().getValue());
        command.setCommandID(99);
        command.getFlags().setValue(0);
        handler.queryStatus(new GUID(), new Int32(1), command, null);
        assertEquals(0, command.getFlags().getValue());

        // Commands 6 and 7 together must reach both print handler methods.
        exec(handler, 6);
        exec(handler, 7);
        assertTrue(printed[0] && printed[1]);
        // Command 1 opens the handler's open file and 3 saves to its save file, each waited for up
        // to 10 seconds.
        exec(handler, 1);
        assertTrue(openedDone.await(10, TimeUnit.SECONDS));
        exec(handler, 3);
        assertTrue(savedDone.await(10, TimeUnit.SECONDS));
        assertEquals(DOCUMENT, ComFunctions.getClassFromFile(savedTo.getPath()));
        OleContainerHelper helper = OleContainer.getHelper(container);
        // The current site is kept so the loop below can tell when a new document's site has
        // replaced it.
        OleContainerSite before = helper.objectSite;
        exec(handler, 2);
        assertTrue(created.await(10, TimeUnit.SECONDS));
        // the new document is activated on the command's own thread
        for (int i = 0; i < 100 && (helper.objectSite == before || !helper.objectSite.isActivated()); i++) {
            Thread.sleep(50);
        }
        assertTrue(helper.objectSite.isActivated());
    }

    private static void exec(OleCommandHandler handler, int command) {
        // Each command is sent with a blank GUID, default options and empty in and out Variants.
        handler.exec(new GUID(), new Int32(command), new OleCmdExecOpt(), new Variant(), new Variant());
    }
}
