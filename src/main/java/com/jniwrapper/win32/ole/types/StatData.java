/*
 * Holds an advise registration as a native structure: a FormatEtc, AdviceFlags, an IAdviseSink
 * member and a 32-bit connection value, created or cloned and then registered in that order.
 */
package com.jniwrapper.win32.ole.types;

import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.win32.ole.IAdviseSink;
import com.jniwrapper.win32.ole.impl.IAdviseSinkImpl;

public class StatData extends Structure {
    private FormatEtc formatEtc;
    private AdviceFlags grfAdvf;
    private IAdviseSink piAdviseSink;
    private Int32 dwConnection;

    public StatData() {
        formatEtc = new FormatEtc();
        grfAdvf = new AdviceFlags();
        piAdviseSink = new IAdviseSinkImpl();
        dwConnection = new Int32();

        registerFields();
    }

    public StatData(StatData obj) {
        formatEtc = (FormatEtc)obj.formatEtc.clone();
        grfAdvf = (AdviceFlags)obj.grfAdvf.clone();
        // The sink is cast to Parameter to clone it and then back to IAdviseSink; the default
        // IAdviseSinkImpl satisfies both.
        piAdviseSink = (IAdviseSink)((Parameter)obj.piAdviseSink).clone();
        dwConnection = (Int32)obj.dwConnection.clone();

        registerFields();
    }

    private void registerFields() {
        init(new Parameter[] {formatEtc, grfAdvf, (Parameter)piAdviseSink, dwConnection}, (short) 4);
    }

    public FormatEtc getFORMATETC() {
        return formatEtc;
    }

    public AdviceFlags getGrfAdvf() {
        return grfAdvf;
    }

    /**
     * Returns the live sink member, as getFORMATETC and getGrfAdvf do for theirs, so changes land
     * in this structure.
     */
    public IAdviseSink getPIAdviseSink() {
        return piAdviseSink;
    }

    public int getDwConnection() {
        return (int)dwConnection.getValue();
    }

    public void setDwConnection(int dwConnection) {
        this.dwConnection.setValue(dwConnection);
    }

    public Object clone() {
        return new StatData(this);
    }
}
