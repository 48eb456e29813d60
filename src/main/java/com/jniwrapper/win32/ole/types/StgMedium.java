/*
 * Holds a storage medium as a native structure: a TyMed tag, one 32-bit data value and an IUnknown
 * member, each created or cloned and then registered in that order.
 */
package com.jniwrapper.win32.ole.types;

import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.impl.IUnknownImpl;

public class StgMedium extends Structure {
    private TyMed tyMed;
    /**
     * This is one 32-bit value whatever the TyMed holds; nothing here reads the tag to interpret
     * it.
     */
    private Int32 data;
    private IUnknown pUnkForRelease;

    public StgMedium() {
        tyMed = new TyMed();
        data = new Int32();
        pUnkForRelease = new IUnknownImpl();

        registerFields();
    }

    public StgMedium(StgMedium obj) {
        tyMed = (TyMed)obj.tyMed.clone();
        data = (Int32)obj.data.clone();
        pUnkForRelease = (IUnknown)((Parameter)obj.pUnkForRelease).clone();

        registerFields();
    }

    private void registerFields() {
        init(new Parameter[] {tyMed, data, (Parameter)pUnkForRelease}, (short) 4);
    }

    public TyMed getTYMED() {
        return tyMed;
    }

    public int getData() {
        return (int)data.getValue();
    }

    public void setData(int data) {
        this.data.setValue(data);
    }

    public IUnknown getPUnkForRelease() {
        return pUnkForRelease;
    }

    /**
     * Delegates to the copy constructor, so the clone holds cloned members.
     */
    public Object clone() {
        return new StgMedium(this);
    }
}
