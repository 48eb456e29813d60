package com.jniwrapper.win32.com.types;

import com.jniwrapper.UInt32;

/**
 * Locale identifier (LCID), a 32-bit unsigned value.
 */
public class LocaleID extends UInt32
{
    /**
     * The default locale of the system (LOCALE_SYSTEM_DEFAULT).
     */
    public static final LocaleID LOCALE_SYSTEM_DEFAULT = new LocaleID(0x0800);
    /**
     * The default locale of the user (LOCALE_USER_DEFAULT).
     */
    public static final LocaleID LOCALE_USER_DEFAULT = new LocaleID(0x0400);

    public LocaleID()
    {
    }

    public LocaleID(long value)
    {
        super(value);
    }

    public Object clone()
    {
        return new LocaleID(getValue());
    }
}
