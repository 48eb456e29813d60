/*
 * Describes the native signatures of IOleInPlaceFrame so that a Java object can serve as the frame
 * of an in-place active object. IOleInPlaceFrame inherits IOleWindow and IOleInPlaceUIWindow. The
 * superclass constructor sets up the three IUnknown slots from the meta info. The constructor then
 * appends, as one flat list, the two IOleWindow methods, the four IOleInPlaceUIWindow methods and
 * the six frame methods, because a COM vtable places inherited methods before an interface's own.
 */
package com.jniwrapper.win32.ole.server;

import com.jniwrapper.Int16;
import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.win32.HResult;
import com.jniwrapper.win32.Msg;
import com.jniwrapper.win32.Rect;
import com.jniwrapper.win32.automation.OleStr;
import com.jniwrapper.win32.automation.types.VariantBool;
import com.jniwrapper.win32.com.server.CoClassMetaInfo;
import com.jniwrapper.win32.com.server.IUnknownVTBL;
import com.jniwrapper.win32.ole.impl.IOleInPlaceActiveObjectImpl;
import com.jniwrapper.win32.ole.types.OleMenuGroupWidths;

/**
 * Vtable of the IOleInPlaceFrame interface: IUnknown, IOleWindow (slots 3-4),
 * IOleInPlaceUIWindow (slots 5-8), then InsertMenus ... TranslateAccelerator (slots 9-14).
 */
public class IOleInPlaceFrameVTBL extends IUnknownVTBL
{
    public IOleInPlaceFrameVTBL(CoClassMetaInfo metaInfo)
    {
        super(metaInfo);
        // The twelve callbacks fill slots 3 to 14 in array order, so inserting or reordering one
        // shifts every later slot and sends COM calls to the wrong method. Window and menu handles
        // are described as Int32. BORDERWIDTHS uses the Rect layout because it is the same four
        // LONGs. The trailing 0 on getWindow and getBorder equals the position of their OutOnly
        // pointer. setBorderSpace may be handed NULL, which its Java implementation has to accept.
        addMembers(new VirtualMethodCallback[]{
            // IOleWindow
            new VirtualMethodCallback("getWindow", new HResult(), new Parameter[]{
                new Pointer.OutOnly(new Int32())        // HWND *phwnd
            }, 0),
            new VirtualMethodCallback("contextSensitiveHelp", new HResult(), new Parameter[]{
                new VariantBool()                       // BOOL fEnterMode
            }),
            // IOleInPlaceUIWindow
            new VirtualMethodCallback("getBorder", new HResult(), new Parameter[]{
                new Pointer.OutOnly(new Rect())         // LPRECT lprectBorder
            }, 0),
            new VirtualMethodCallback("requestBorderSpace", new HResult(), new Parameter[]{
                new Pointer.Const(new Rect())           // LPCBORDERWIDTHS pborderwidths
            }),
            new VirtualMethodCallback("setBorderSpace", new HResult(), new Parameter[]{
                new Pointer.Const(new Rect())           // LPCBORDERWIDTHS pborderwidths, may be NULL
            }),
            new VirtualMethodCallback("setActiveObject", new HResult(), new Parameter[]{
                new IOleInPlaceActiveObjectImpl(),      // IOleInPlaceActiveObject *pActiveObject
                new OleStr()                            // LPCOLESTR pszObjName
            }),
            // IOleInPlaceFrame
            new VirtualMethodCallback("insertMenus", new HResult(), new Parameter[]{
                new Int32(),                            // HMENU hmenuShared
                new Pointer(new OleMenuGroupWidths())   // LPOLEMENUGROUPWIDTHS lpMenuWidths
            }),
            new VirtualMethodCallback("setMenu", new HResult(), new Parameter[]{
                new Int32(),                            // HMENU hmenuShared
                new Int32(),                            // HOLEMENU holemenu
                new Int32()                             // HWND hwndActiveObject
            }),
            new VirtualMethodCallback("removeMenus", new HResult(), new Parameter[]{
                new Int32()                             // HMENU hmenuShared
            }),
            new VirtualMethodCallback("setStatusText", new HResult(), new Parameter[]{
                new OleStr()                            // LPCOLESTR pszStatusText
            }),
            new VirtualMethodCallback("enableModeless", new HResult(), new Parameter[]{
                new VariantBool()                       // BOOL fEnable
            }),
            new VirtualMethodCallback("translateAccelerator", new HResult(), new Parameter[]{
                new Pointer.Const(new Msg()),           // LPMSG lpmsg
                new Int16()                             // WORD wID
            }),
        });
    }
}
