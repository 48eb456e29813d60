/*
 * Holds an IUnknown sink and an Int32 cookie laid out as the CONNECTDATA structure sketched below.
 * Both constructors build the two field objects, then initFields registers them, so the structure
 * reads and writes through these exact objects.
 */
package com.jniwrapper.win32.ole.types;

import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.impl.IUnknownImpl;

public class ConnectData extends Structure {
    // struct CONNECTDATA
    // {
    //    [in] IUnknown __RPC_FAR *pUnk;
    //    [in] DWORD dwCookie;
    // } 	CONNECTDATA;

    private IUnknown advisorySink;
    private Int32 sinkIdentifier;

    public ConnectData() {
        advisorySink = new IUnknownImpl();
        sinkIdentifier = new Int32();
        initFields();
    }

    public ConnectData(ConnectData connectData) {
        // The cast to Parameter is what gives access to clone(), and the result is cast back to
        // the IUnknown field type.
        advisorySink = (IUnknown)((Parameter)connectData.advisorySink).clone();
        sinkIdentifier = (Int32)connectData.sinkIdentifier.clone();
        initFields();
    }

    private void initFields() {
        init(new Parameter[]{
            (Parameter)advisorySink,
            sinkIdentifier,
        }, (short)4);
    }

    public IUnknown getAdvisorySink() {
        return advisorySink;
    }

    public int getSinkIdentifier() {
        return (int)sinkIdentifier.getValue();
    }

    /**
     * Writes the same field that getSinkIdentifier reads; only the setter uses the CONNECTDATA
     * name dwCookie.
     */
    public void setDwCookie(int dwCookie) {
        sinkIdentifier.setValue(dwCookie);
    }

    public Object clone() {
        return new ConnectData(this);
    }
}
