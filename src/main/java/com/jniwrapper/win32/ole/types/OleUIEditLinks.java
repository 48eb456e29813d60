/*
 * Wraps the OleUIEditLinks() argument block: an OleUIHdr followed by one COM interface member,
 * created or cloned in the constructors and registered in that order.
 */
package com.jniwrapper.win32.ole.types;

import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.impl.IUnknownImpl;

/**
 * Argument structure for call to <code>OleUIEditLinks()</code> API.
 *
 */
public class OleUIEditLinks extends Structure {
    private OleUIHdr hdr;
    private IUnknown lpOleUILinkContainer;

    public OleUIEditLinks() {
        hdr = new OleUIHdr();
        lpOleUILinkContainer = new IUnknownImpl();

        registerFields();
    }

    public OleUIEditLinks(OleUIEditLinks obj) {
        hdr = (OleUIHdr)obj.hdr.clone();
        // The interface member is cast to Parameter to reach clone() and cast back to IUnknown;
        // this works because the default IUnknownImpl is both.
        lpOleUILinkContainer = (IUnknown)((Parameter)obj.lpOleUILinkContainer).clone();

        registerFields();
    }

    private void registerFields() {
        init(new Parameter[] {hdr, (Parameter)lpOleUILinkContainer}, (short) 4);
    }

    public OleUIHdr getHdr() {
        return hdr;
    }

    public IUnknown getLpOleUILinkContainer() {
        return lpOleUILinkContainer;
    }

    public Object clone() {
        return new OleUIEditLinks(this);
    }
}
