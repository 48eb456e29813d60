package com.jniwrapper.win32.gdi;

import com.jniwrapper.AnsiString;
import com.jniwrapper.Int16;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt16;
import com.jniwrapper.UInt32;
import com.jniwrapper.WideString;
import com.jniwrapper.win32.system.Kernel32;

/**
 * DEVMODE structure: initialization and environment data of a printer or display device. It is
 * the W form (DEVMODEW, with characters of the platform's wide-character size) when
 * {@link Kernel32#isUnicode()} is true, and the A form (DEVMODEA) otherwise. Its first union is
 * taken in its printer form.
 */
public class DevMode extends Structure
{
    /**
     * CCHDEVICENAME and CCHFORMNAME.
     */
    private static final int NAME_LENGTH = 32;

    private final UInt16 dmDriverExtra = new UInt16();
    private final UInt32 dmFields = new UInt32();
    private final Int16 dmCopies = new Int16();
    private final Int16 dmCollate = new Int16();

    public DevMode()
    {
        boolean unicode = Kernel32.getInstance().isUnicode();
        init(new Parameter[]{
            name(unicode),     // dmDeviceName
            new UInt16(),      // dmSpecVersion
            new UInt16(),      // dmDriverVersion
            new UInt16(),      // dmSize
            dmDriverExtra,
            dmFields,
            new Int16(),       // dmOrientation
            new Int16(),       // dmPaperSize
            new Int16(),       // dmPaperLength
            new Int16(),       // dmPaperWidth
            new Int16(),       // dmScale
            dmCopies,
            new Int16(),       // dmDefaultSource
            new Int16(),       // dmPrintQuality
            new Int16(),       // dmColor
            new Int16(),       // dmDuplex
            new Int16(),       // dmYResolution
            new Int16(),       // dmTTOption
            dmCollate,
            name(unicode),     // dmFormName
            new UInt16(),      // dmLogPixels
            new UInt32(),      // dmBitsPerPel
            new UInt32(),      // dmPelsWidth
            new UInt32(),      // dmPelsHeight
            new UInt32(),      // dmDisplayFlags / dmNup
            new UInt32(),      // dmDisplayFrequency
            new UInt32(),      // dmICMMethod
            new UInt32(),      // dmICMIntent
            new UInt32(),      // dmMediaType
            new UInt32(),      // dmDitherType
            new UInt32(),      // dmReserved1
            new UInt32(),      // dmReserved2
            new UInt32(),      // dmPanningWidth
            new UInt32()       // dmPanningHeight
        });
    }

    public DevMode(DevMode that)
    {
        this();
        read(toByteArray(that), 0);
    }

    private static Parameter name(boolean unicode)
    {
        return unicode ? (Parameter) new WideString(NAME_LENGTH) : new AnsiString(NAME_LENGTH);
    }

    /**
     * @return the number of bytes of private driver data that follow the structure
     */
    public int getDmDriverExtra()
    {
        return (int) dmDriverExtra.getValue();
    }

    /**
     * @return the DM_* bits telling which members are initialized
     */
    public long getDmFields()
    {
        return dmFields.getValue();
    }

    /**
     * @param fields the DM_* bits telling which members are initialized
     */
    public void setDmFields(long fields)
    {
        dmFields.setValue(fields);
    }

    /**
     * @param collate DMCOLLATE_FALSE (0) or DMCOLLATE_TRUE (1)
     */
    public void setDmCollate(int collate)
    {
        dmCollate.setValue(collate);
    }

    /**
     * @param copies the number of copies printed
     */
    public void setDmCopies(int copies)
    {
        dmCopies.setValue(copies);
    }

    public Object clone()
    {
        return new DevMode(this);
    }
}
