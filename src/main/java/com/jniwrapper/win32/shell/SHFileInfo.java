/*
 * Lays out SHFILEINFO and fills it in one call. getFileInfo creates the structure, passes its
 * address and byte length to shell32's SHGetFileInfo, and returns it with the icon member readable
 * through getIcon.
 */
package com.jniwrapper.win32.shell;

import com.jniwrapper.AnsiString;
import com.jniwrapper.Int;
import com.jniwrapper.Parameter;
import com.jniwrapper.PlatformContext;
import com.jniwrapper.Pointer;
import com.jniwrapper.Str;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt;
import com.jniwrapper.UInt32;
import com.jniwrapper.WideString;
import com.jniwrapper.win32.FunctionName;
import com.jniwrapper.win32.gdi.Icon;

/**
 * SHFILEINFO structure: what the shell knows of a file, filled by SHGetFileInfo.
 */
public class SHFileInfo extends Structure
{
    private final Icon icon = new Icon();

    public SHFileInfo()
    {
        boolean unicode = PlatformContext.isUnicode();
        // The two string members hold 260 and 80 characters, wide or ANSI, to match the A or W
        // form of SHGetFileInfo picked for the platform context.
        init(new Parameter[]{icon, new Int(), new UInt32(), unicode ? (Parameter) new WideString(260) : new AnsiString(260),
            unicode ? (Parameter) new WideString(80) : new AnsiString(80)});
    }

    /**
     * Asks the shell about a file.
     *
     * @param flags SHGFI flags, e.g. SHGFI_ICON (0x100) | SHGFI_SMALLICON (1)
     */
    public static SHFileInfo getFileInfo(String path, int flags)
    {
        SHFileInfo info = new SHFileInfo();
        // File attributes are passed as 0 and the function's return value is discarded. With flags
        // 0x100 | 1 = 0x101, SHGFI_ICON with a small icon, the filled icon handle belongs to the
        // caller, who should release it with DestroyIcon.
        Shell32.getInstance().getFunction(new FunctionName("SHGetFileInfo").toString()).invoke(new Pointer.Void(),
            new Parameter[]{new Str(path), new UInt32(0), new Pointer(info), new UInt(info.getLength()), new UInt(flags)});
        return info;
    }

    public Icon getIcon()
    {
        return icon;
    }
}
