package com.jniwrapper.win32.ole;

import com.jniwrapper.Int32;
import com.jniwrapper.win32.automation.types.VariantBool;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IUnknown;

/**
 * The IOleWindow COM interface: gives the window handle of an object or container taking part in
 * in-place activation.
 */
public interface IOleWindow extends IUnknown
{
    String INTERFACE_IDENTIFIER = "{00000114-0000-0000-C000-000000000046}";

    /**
     * IOleWindow::GetWindow (slot 3).
     *
     * @return the window handle
     */
    Int32 getWindow() throws ComException;

    /**
     * IOleWindow::ContextSensitiveHelp (slot 4).
     */
    void contextSensitiveHelp(VariantBool fEnterMode) throws ComException;
}
