/*
 * Holds a GUID as a native structure of one 32-bit field, two 16-bit fields and eight 8-bit
 * fields, and converts between it and the braced text form. The string constructor parses each
 * field from fixed positions, and toString formats the fields back with zero padding.
 */
package com.jniwrapper.win32.com.types;

import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt16;
import com.jniwrapper.UInt32;
import com.jniwrapper.UInt8;
import com.jniwrapper.win32.com.ComException;

/**
 * GUID structure: a 128-bit identifier, written as {XXXXXXXX-XXXX-XXXX-XXXX-XXXXXXXXXXXX}.
 */
public class GUID extends Structure
{
    private final UInt32 data1 = new UInt32();
    private final UInt16 data2 = new UInt16();
    private final UInt16 data3 = new UInt16();
    private final UInt8[] data4 = new UInt8[8];

    public GUID()
    {
        // Eleven members, registered in this order: data1, data2, data3 and the eight bytes of
        // data4, so that the layout matches the native GUID.
        Parameter[] members = new Parameter[11];
        members[0] = data1;
        members[1] = data2;
        members[2] = data3;
        for (int i = 0; i < data4.length; i++)
        {
            members[3 + i] = data4[i] = new UInt8();
        }
        init(members);
    }

    /**
     * @param guid the text form, with or without braces
     * @throws ComException E_INVALIDARG if the text is not a GUID
     */
    public GUID(String guid) throws ComException
    {
        this();
        String hex = guid.startsWith("{") && guid.endsWith("}") ? guid.substring(1, guid.length() - 1) : guid;
        // Only the length and the dash positions are checked here; for example,
        // "00000102-0000-0000-C000-000000000046" has 36 characters with dashes at 8, 13, 18 and
        // 23.
        if (hex.length() != 36 || hex.charAt(8) != '-' || hex.charAt(13) != '-' || hex.charAt(18) != '-' || hex.charAt(23) != '-')
        {
            throw new ComException(0x80070057);
        }
        try
        {
            // Parsed as a long because eight hex digits can exceed the int range.
            data1.setValue(Long.parseLong(hex.substring(0, 8), 16));
            data2.setValue(Integer.parseInt(hex.substring(9, 13), 16));
            data3.setValue(Integer.parseInt(hex.substring(14, 18), 16));
            // Joins the last two groups into 16 hex digits, for example "C000" + "000000000046",
            // which are then read as eight bytes, two digits at a time.
            String rest = hex.substring(19, 23) + hex.substring(24);
            for (int i = 0; i < data4.length; i++)
            {
                data4[i].setValue(Integer.parseInt(rest.substring(2 * i, 2 * i + 2), 16));
            }
        }
        catch (NumberFormatException e)
        {
            throw new ComException(0x80070057);
        }
    }

    public GUID(GUID that)
    {
        this();
        read(toByteArray(that), 0);
    }

    public Object clone()
    {
        return new GUID(this);
    }

    public int hashCode()
    {
        // Only data1 feeds the hash, so GUIDs that differ only in later fields share a hash value.
        return (int) data1.getValue();
    }

    public String toString()
    {
        StringBuffer text = new StringBuffer("{");
        text.append(hex(data1.getValue(), 8)).append('-').append(hex(data2.getValue(), 4)).append('-')
            .append(hex(data3.getValue(), 4)).append('-');
        for (int i = 0; i < data4.length; i++)
        {
            // A dash before the third byte restores the grouping of the last two parts into 4 and
            // 12 digits.
            text.append(i == 2 ? "-" : "").append(hex(data4[i].getValue(), 2));
        }
        return text.append('}').toString();
    }

    private static String hex(long value, int digits)
    {
        String text = Long.toHexString(value).toUpperCase();
        while (text.length() < digits)
        {
            text = "0" + text;
        }
        return text;
    }
}
