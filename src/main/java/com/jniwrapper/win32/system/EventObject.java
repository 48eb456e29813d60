package com.jniwrapper.win32.system;

import com.jniwrapper.AnsiString;
import com.jniwrapper.Bool;
import com.jniwrapper.Function;
import com.jniwrapper.UInt32;
import com.jniwrapper.win32.Handle;

public class EventObject extends Handle
{
    private String name;

    public EventObject(String name) {
        final Function createEvent = Kernel32.getInstance().getFunction("CreateEventA");
        final Bool manualReset = new Bool(true);
        final Bool initialValue = new Bool(false);
        createEvent.invoke(this, new Handle(), manualReset, initialValue, new AnsiString(name));
        this.name = name;
    }

    /**
     * Waits until the specified <b>EventObject</b> is in the signaled state.
     */
    public void waitFor() {
        Kernel32.getInstance().getFunction("WaitForSingleObject")
                .invoke(new UInt32(), this, new UInt32(-1L));
    }

    /**
     * Sets the specified event object to the nonsignaled state.
     */
    public void reset() {
        Kernel32.getInstance().getFunction("ResetEvent").invoke(null, this);
    }

    /**
     * Sets the specified event object to the signaled state.
     */
    public void notifyEvent() {
        Kernel32.getInstance().getFunction("SetEvent").invoke(null, this);
    }

    /**
     * Closes an object handle.
     */
    public void close() {
        Kernel32.getInstance().getFunction("CloseHandle").invoke(new Bool(), this);
    }

    /**
     * Retrieves a name of this EventObject
     *
     * @return name of this EventObject
     */
    public String getName() {
        return name;
    }
}
