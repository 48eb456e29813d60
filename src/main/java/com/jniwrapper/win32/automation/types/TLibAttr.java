package com.jniwrapper.win32.automation.types;

import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt16;
import com.jniwrapper.win32.com.types.GUID;
import com.jniwrapper.win32.com.types.LocaleID;

/**
 * Corresponds to <code>TLIBATTR</code> native structure.
 */
public class TLibAttr extends Structure
{
    /**Structure filed*/
    private GUID guid;
    /**Structure filed*/
    private LocaleID lcid;
    /**Structure filed*/
    private SysKind syskind;
    /**Structure filed*/
    private UInt16 wMajorVerNum;
    /**Structure filed*/
    private UInt16 wMinorVerNum;
    /**Structure filed*/
    private UInt16 wLibFlags;

    /**
     * Constructs new empty structure
     */
    public TLibAttr()
    {
        guid = new GUID();
        lcid = new LocaleID();
        syskind = new SysKind();
        wMajorVerNum = new UInt16();
        wMinorVerNum = new UInt16();
        wLibFlags = new UInt16();
        initParameters();
    }

    /**
     * Initializes structure fields
     */
    private void initParameters()
    {
        Parameter[] parameters = new Parameter[]{
            guid, lcid, syskind, wMajorVerNum, wMinorVerNum, wLibFlags
        };
        init(parameters, (short) 8);
    }

    /**
     * Return guid of type library
     *
     * @return guid of type library
     */
    public GUID getGuid()
    {
        return guid;
    }

    /**
     * Retursn locale identifier
     *
     * @return locale identifier
     */
    public LocaleID getLcid()
    {
        return lcid;
    }

    /**
     * Return target operating system.
     *
     * @return target operating system.
     */
    public SysKind getSyskind()
    {
        return syskind;
    }

    /**
     * Returns major version of the type library
     *
     * @return major version of the type library
     */
    public int getWMajorVerNum()
    {
        return (int)wMajorVerNum.getValue();
    }

    /**
     * Sets major version of the type library to the given value
     *
     * @param wMajorVerNum - new major version of the type library
     */
    public void setWMajorVerNum(int wMajorVerNum)
    {
        this.wMajorVerNum.setValue(wMajorVerNum);
    }

    /**
     * Returns minor version of the type library
     *
     * @return minor version of the type library
     */
    public int getWMinorVerNum()
    {
        return (int)wMinorVerNum.getValue();
    }

    /**
     * Sets minor version of the type library to the given value
     *
     * @param wMinorVerNum - new minor version of the type library
     */
    public void setWMinorVerNum(int wMinorVerNum)
    {
        this.wMinorVerNum.setValue(wMinorVerNum);
    }

    /**
     * Returns library flags
     *
     * @return library flags
     */
    public int getWLibFlags()
    {
        return (int)wLibFlags.getValue();
    }

    /**
     * Sets library flags to the given value
     *
     * @param wLibFlags - new library flages
     */
    public void setWLibFlags(int wLibFlags)
    {
        this.wLibFlags.setValue(wLibFlags);
    }
}
