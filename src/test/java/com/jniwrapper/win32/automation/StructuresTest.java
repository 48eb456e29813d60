/*
 * Checks that the automation and type-library structure classes match their native layout. For
 * most structures the test sets a few fields, checks the total byte length, and reads the fields
 * back through a second instance bound to the first one's native memory. A wrong field offset
 * therefore shows up as a wrong value, while a few structures are checked through clone instead.
 * The last check reads a function descriptor through a pointer held in a BindPtr.
 */
package com.jniwrapper.win32.automation;

import static org.junit.Assert.*;

import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.TestSupport;
import com.jniwrapper.win32.automation.types.ArrayDesc;
import com.jniwrapper.win32.automation.types.BindPtr;
import com.jniwrapper.win32.automation.types.Decimal;
import com.jniwrapper.win32.automation.types.ElemDesc;
import com.jniwrapper.win32.automation.types.ExcepInfo;
import com.jniwrapper.win32.automation.types.FuncDesc;
import com.jniwrapper.win32.automation.types.IDLDesc;
import com.jniwrapper.win32.automation.types.ParamDesc;
import com.jniwrapper.win32.automation.types.ParamDescEx;
import com.jniwrapper.win32.automation.types.SafeArrayBound;
import com.jniwrapper.win32.automation.types.TLibAttr;
import org.junit.Test;

/** Automation and type-library structures in native memory. */
public class StructuresTest {
    static {
        TestSupport.init();
    }

    /** Places <code>value</code> in native memory and binds <code>view</code> to the same bytes. */
    private static <T extends Parameter> T throughNativeMemory(Parameter value, T view) {
        // Takes the address of value's native storage and binds view to it, so both objects read
        // the same bytes.
        Pointer.Void address = new Pointer.Void();
        new Pointer(value).asVoidPointer(address);
        address.asTypedPointer(new Pointer(view));
        return view;
    }

    @Test
    public void valuesInNativeLayout() {
        ExcepInfo info = new ExcepInfo();
        info.setWCode(7);
        info.setDwHelpContext(99);
        // 64 bytes: two 2-byte fields padded to 8, three 8-byte string pointers, a 4-byte help
        // context padded to 8, two 8-byte pointers and a 4-byte code padded to 8.
        assertEquals(64, info.getLength());
        ExcepInfo seen = throughNativeMemory(info, new ExcepInfo());
        assertEquals(7, seen.getWCode());
        assertEquals(99, seen.getDwHelpContext());
        ExcepInfo described = new ExcepInfo();
        described.setBstrSource("source");
        described.setBstrDescription("description");
        // The clone must carry both strings, not only the numeric fields.
        ExcepInfo copy = (ExcepInfo) described.clone();
        assertEquals("source", copy.getBstrSource());
        assertEquals("description", copy.getBstrDescription());

        Decimal decimal = new Decimal();
        decimal.setHi32(1);
        decimal.setMid32(2);
        decimal.setLo32(3);
        decimal.setScale((short) 4);
        decimal.setSign((short) 0x80);
        // 16 bytes: a 2-byte reserved field, one byte each for scale and sign, 4 bytes of Hi32,
        // then 8 bytes holding Mid32 and Lo32.
        assertEquals(16, decimal.getLength());
        Decimal decimalSeen = throughNativeMemory(decimal, new Decimal());
        assertEquals(2, decimalSeen.getMid32());
        assertEquals(0x80, decimalSeen.getSign());

        SafeArrayBound bound = new SafeArrayBound(5, -2);
        assertEquals(8, bound.getLength());
        // Comparing whole objects relies on SafeArrayBound equality by value; its 8 bytes are a
        // 4-byte element count and a 4-byte lower bound.
        assertEquals(bound, throughNativeMemory(bound, new SafeArrayBound()));

        TLibAttr library = new TLibAttr();
        library.setWMajorVerNum(2);
        library.setWLibFlags(8);
        assertEquals(32, library.getLength());
        assertEquals(8, throughNativeMemory(library, new TLibAttr()).getWLibFlags());

        FuncDesc function = new FuncDesc();
        function.setCParams((short) 3);
        function.setOVft((short) 24);
        FuncDesc functionSeen = throughNativeMemory(function, new FuncDesc());
        assertEquals(24, functionSeen.getOVft());
        assertEquals(3, functionSeen.getCParams());

        ParamDesc param = new ParamDesc();
        param.setWParamFlags(3);
        // 16 bytes: an 8-byte pointer followed by a 2-byte flags field, padded to 8-byte
        // alignment.
        assertEquals(16, param.getLength());
        assertEquals(3, throughNativeMemory(param, new ParamDesc()).getWParamFlags());
        ParamDescEx paramEx = new ParamDescEx();
        paramEx.setCBytes(24);
        assertEquals(24, throughNativeMemory(paramEx, new ParamDescEx()).getCBytes());

        IDLDesc idl = new IDLDesc();
        idl.setWIDLFlags(1);
        // A pointer-sized value then a 2-byte flags field, padded to 16 like ParamDesc.
        assertEquals(16, idl.getLength());
        // IDLDesc and ElemDesc are checked through clone only, which must copy the flags and keep
        // the length.
        assertEquals(1, ((IDLDesc) idl.clone()).getWIDLFlags());
        ElemDesc element = new ElemDesc();
        assertEquals(32, element.getLength());
        assertEquals(element.getLength(), ((ElemDesc) element.clone()).getLength());

        ArrayDesc array = new ArrayDesc();
        array.setCDims(1);
        assertEquals(1, throughNativeMemory(array, new ArrayDesc()).getCDims());

        BindPtr bind = new BindPtr();
        assertEquals(8, bind.getLength());
        assertEquals(8, ((BindPtr) bind.clone()).getLength());
        // The Pointer's native storage holds the address of function, so the BindPtr view reads
        // that address as its descriptor pointer, and dereferencing it reaches a FuncDesc with
        // OVft 24.
        BindPtr bindResult = throughNativeMemory(new Pointer(function), new BindPtr());
        assertEquals(24, ((FuncDesc) bindResult.getLpfuncdesc().getReferencedObject()).getOVft());
        // A cloned BindPtr must still reach the same referenced descriptor.
        assertEquals(24, ((FuncDesc) ((BindPtr) bindResult.clone()).getLpfuncdesc().getReferencedObject()).getOVft());
    }
}
