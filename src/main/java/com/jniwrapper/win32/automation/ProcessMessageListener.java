package com.jniwrapper.win32.automation;

import com.jniwrapper.win32.Msg;

import java.util.EventListener;

/**
 * Interface for classes that process <code>Msg</code> structures.
 */
public interface ProcessMessageListener extends EventListener
{
    /**
     * Handler of <code>Msg</code>.
     */
    public boolean onMessage(Msg msg);
}
