/*
 * Describes the native signatures of IOleInPlaceSite, which extends IOleWindow, so that a Java
 * object can host an in-place active object. After the IUnknown slots built by the superclass
 * constructor, the two IOleWindow methods come first and the ten site methods follow. This matches
 * the vtable layout, in which inherited methods precede an interface's own.
 */
package com.jniwrapper.win32.ole.server;

import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.win32.HResult;
import com.jniwrapper.win32.Rect;
import com.jniwrapper.win32.automation.types.VariantBool;
import com.jniwrapper.win32.com.server.CoClassMetaInfo;
import com.jniwrapper.win32.com.server.IUnknownVTBL;
import com.jniwrapper.win32.ole.impl.IOleInPlaceFrameImpl;
import com.jniwrapper.win32.ole.impl.IOleInPlaceUIWindowImpl;
import com.jniwrapper.win32.ole.types.OleInplaceFrameInfo;

/**
 * Vtable of the IOleInPlaceSite interface: IUnknown, IOleWindow (slots 3-4), then
 * CanInPlaceActivate ... OnPosRectChange (slots 5-14).
 */
public class IOleInPlaceSiteVTBL extends IUnknownVTBL
{
    public IOleInPlaceSiteVTBL(CoClassMetaInfo metaInfo)
    {
        super(metaInfo);
        // Twelve callbacks fill slots 3 to 14 in array order, so any reordering sends COM calls to
        // the wrong method. getWindowContext hands back two interface pointers and two rectangles
        // through OutOnly pointers. The OLEINPLACEFRAMEINFO pointer is a plain Pointer because the
        // caller sets its size field before the call and the site fills the rest. The SIZE that
        // scroll takes by value is split into two Int32 parameters in field order, cx then cy.
        addMembers(new VirtualMethodCallback[]{
            // IOleWindow
            new VirtualMethodCallback("getWindow", new HResult(), new Parameter[]{
                new Pointer.OutOnly(new Int32())        // HWND *phwnd
            }, 0),
            new VirtualMethodCallback("contextSensitiveHelp", new HResult(), new Parameter[]{
                new VariantBool()                       // BOOL fEnterMode
            }),
            // IOleInPlaceSite
            new VirtualMethodCallback("canInPlaceActivate", new HResult(), new Parameter[0]),
            new VirtualMethodCallback("onInPlaceActivate", new HResult(), new Parameter[0]),
            new VirtualMethodCallback("onUIActivate", new HResult(), new Parameter[0]),
            new VirtualMethodCallback("getWindowContext", new HResult(), new Parameter[]{
                new Pointer.OutOnly(new IOleInPlaceFrameImpl()),    // IOleInPlaceFrame **ppFrame
                new Pointer.OutOnly(new IOleInPlaceUIWindowImpl()), // IOleInPlaceUIWindow **ppDoc
                new Pointer.OutOnly(new Rect()),                    // LPRECT lprcPosRect
                new Pointer.OutOnly(new Rect()),                    // LPRECT lprcClipRect
                new Pointer(new OleInplaceFrameInfo())              // LPOLEINPLACEFRAMEINFO lpFrameInfo
            }),
            new VirtualMethodCallback("scroll", new HResult(), new Parameter[]{
                new Int32(),                            // SIZE scrollExtant: cx
                new Int32()                             //                    cy
            }),
            new VirtualMethodCallback("onUIDeactivate", new HResult(), new Parameter[]{
                new VariantBool()                       // BOOL fUndoable
            }),
            new VirtualMethodCallback("onInPlaceDeactivate", new HResult(), new Parameter[0]),
            new VirtualMethodCallback("discardUndoState", new HResult(), new Parameter[0]),
            new VirtualMethodCallback("deactivateAndUndo", new HResult(), new Parameter[0]),
            new VirtualMethodCallback("onPosRectChange", new HResult(), new Parameter[]{
                new Pointer.Const(new Rect())           // LPCRECT lprcPosRect
            }),
        });
    }
}
