/*
 * Mirrors the native function descriptor for one member function. It holds an id, pointers to
 * arrays of status codes and parameter elements, the function, invoke and calling-convention
 * kinds, four 16-bit counts and offsets, the return element and flags. Fields are registered in
 * native order with 8-byte alignment. The getters return the member objects themselves, so callers
 * read values after the structure has been filled from native memory.
 */
package com.jniwrapper.win32.automation.types;

import com.jniwrapper.ComplexArray;
import com.jniwrapper.ExternalArrayPointer;
import com.jniwrapper.Int16;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt16;
import com.jniwrapper.win32.com.types.SCode;

/**
 * Contains information that describes a function.
 * @see com.jniwrapper.win32.automation.ITypeComp
 */
public class FuncDesc extends Structure
{
    private MemberID memid;
    private ExternalArrayPointer lprgscode;
    private ExternalArrayPointer lprgelemdescParam;
    private FuncKind funckind;
    private InvokeKind invkind;
    private CallConv callconv;
    private Int16 cParams;
    private Int16 cParamsOpt;
    private Int16 oVft;
    private Int16 cScodes;

    private ElemDesc elemdescFunc;
    private UInt16 wFuncFlags;

    private void initParameters()
    {
        // This list is the native field order, so inserting or moving an entry shifts every later
        // field.
        init(new Parameter[]{
            memid,
            lprgscode,
            lprgelemdescParam,

            funckind,
            invkind,
            callconv,

            cParams,
            cParamsOpt,
            oVft,
            cScodes,
            elemdescFunc,
            wFuncFlags
        }, (short) 8);
    }

    public FuncDesc()
    {
        memid = new MemberID();
        // Each external array starts with room for one element, and nothing in this class resizes
        // it from cScodes or cParams.
        lprgscode = new ExternalArrayPointer(new ComplexArray(new SCode(), 1));
        lprgelemdescParam = new ExternalArrayPointer(new ComplexArray(new ElemDesc(), 1));
        funckind = new FuncKind();
        invkind = new InvokeKind();
        callconv = new CallConv();
        cParams = new Int16();
        cParamsOpt = new Int16();
        oVft = new Int16();
        cScodes = new Int16();
        // The element descriptor is embedded by value inside this structure, not reached through a
        // pointer.
        elemdescFunc = new ElemDesc();
        wFuncFlags = new UInt16();
        initParameters();
    }

    public MemberID getMemid()
    {
        return memid;
    }

    public ExternalArrayPointer getLprgscode()
    {
        return lprgscode;
    }

    public ExternalArrayPointer getLprgelemdescParam()
    {
        return lprgelemdescParam;
    }

    public FuncKind getFunckind()
    {
        return funckind;
    }

    public InvokeKind getInvkind()
    {
        return invkind;
    }

    public CallConv getCallconv()
    {
        return callconv;
    }

    public short getCParams()
    {
        return (short)cParams.getValue();
    }

    public void setCParams(short value)
    {
        cParams.setValue(value);
    }

    public short getCParamsOpt()
    {
        return (short)cParamsOpt.getValue();
    }

    public void setCParamsOpt(short value)
    {
        cParamsOpt.setValue(value);
    }

    public short getOVft()
    {
        return (short)oVft.getValue();
    }

    public void setOVft(short value)
    {
        oVft.setValue(value);
    }

    public short getCScodes()
    {
        return (short)cScodes.getValue();
    }

    public void setCScodes(short value)
    {
        cScodes.setValue(value);
    }

    public ElemDesc getElemdescFunc()
    {
        return elemdescFunc;
    }

    /**
     * The flags are an unsigned 16-bit value, so they are returned as an int to keep values above
     * 32767 positive.
     */
    public int getWFuncFlags()
    {
        return (int)wFuncFlags.getValue();
    }

    public void setWFuncFlags(int value)
    {
        wFuncFlags.setValue(value);
    }
}
