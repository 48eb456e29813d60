/*
 * Models the 8-byte, 8-aligned value union inside a VARIANT. Each typed member is created lazily
 * and becomes the active member whenever its getter is called. Each ensure method builds its
 * member once and caches it in a field, and each public getter passes that cached object to
 * setActiveMember before returning it, so repeated calls share one object per member. The union is
 * built with no fixed member list, so index-based selection and getMembers are refused, and
 * reading or packing for an owner structure first clears the active member.
 */
package com.jniwrapper.win32.automation.types;

import com.jniwrapper.Char;
import com.jniwrapper.DataBuffer;
import com.jniwrapper.DoubleFloat;
import com.jniwrapper.IOPerformer;
import com.jniwrapper.Int;
import com.jniwrapper.Int16;
import com.jniwrapper.Int32;
import com.jniwrapper.Int64;
import com.jniwrapper.Int8;
import com.jniwrapper.MemoryAccessViolationException;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.SingleFloat;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt;
import com.jniwrapper.UInt16;
import com.jniwrapper.UInt32;
import com.jniwrapper.UInt8;
import com.jniwrapper.ULongInt;
import com.jniwrapper.UShortInt;
import com.jniwrapper.Union;
import com.jniwrapper.win32.automation.IDispatch;
import com.jniwrapper.win32.automation.IRecordInfo;
import com.jniwrapper.win32.automation.impl.IDispatchImpl;
import com.jniwrapper.win32.automation.impl.IRecordInfoImpl;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.CY;
import com.jniwrapper.win32.com.types.Date;
import com.jniwrapper.win32.com.types.SCode;

/**
 * <p>Parameter class which represents the unnamed union used in the VARIANT structure.
 *
 *  <p>This Parameter hides most of standard Union methods like setActiveMember or getMembers in order
 * to avoid errors. Instead of "manual" setting of active member, getters of corresponding members
 * must be used:
 * <pre>
 * VariantUnion union = ...;
 * // error : not specified active member
 * Int16 iVal = (Int16) union.getMembers()[0];
 * iVal.setValue(13);
 *
 * VariantUnion union = ...;
 * // right : set active member implicitly
 * Int16 iVal = union.getIVal();
 * iVal.setValue(13);
 * </pre></p>
 */
class VariantUnion extends Union
{
    /**
     * Passed to the superclass so the union starts with no members; each member is attached later
     * through setActiveMember.
     */
    private static final Parameter[] EMPTY_PARAMETERS = {};
    /**
     * Each field below stays null until its ensure method is first called, and at most one of them
     * is the active member that decides how the union's bytes are viewed.
     */
    private Int64 llVal;
    private Int32 lVal;
    private UInt8 bVal;
    private Int16 iVal;
    private SingleFloat fltVal;
    private DoubleFloat dblVal;
    private VariantBool boolVal;
    private SCode scode;
    private CY cyVal;
    private Date date;
    private BStr bstrVal;
    private IUnknown punkVal;
    private IDispatch pdispVal;
    /**
     * Pointer members wrap a freshly created target of the pointed-to type, so the target exists
     * from the first call on.
     */
    private Pointer pbVal;
    private Pointer.Void parray;
    private Pointer piVal;
    private Pointer plVal;
    private Pointer pllVal;
    private Pointer pfltVal;
    private Pointer pdblVal;
    private Pointer pboolVal;
    private Pointer pscode;
    private Pointer pcyVal;
    private Pointer pdate;
    private Pointer pbstrVal;
    private Pointer ppunkVal;
    private Pointer ppdispVal;
    private Pointer pparray;
    private Pointer pvarVal;
    private Pointer.Void byref;
    private Int8 cVal;
    private UInt16 uiVal;
    private UInt32 ulVal;
    /**
     * ullVal is a signed Int64 like llVal, and pullVal also points to an Int64.
     */
    private Int64 ullVal;
    private Int intVal;
    private UInt uintVal;
    private Pointer pdecVal;
    private Pointer pcVal;
    private Pointer puiVal;
    private Pointer pulVal;
    private Pointer pullVal;
    private Pointer pintVal;
    private Pointer puintVal;
    /**
     * Holds pvRecord and recInfo together; these three fields are set at once in
     * ensureRecordStructure and are null before that.
     */
    private Structure recordStructure;
    private Pointer.Void pvRecord;
    private IRecordInfo recInfo;
    /**
     * Size reported by getLength; it is fixed and does not depend on which member is active.
     */
    public static final int LENGTH = 8;

  /**
   * Lazy pattern shared by every ensure method: the first call allocates the member and later
   * calls return the same object, so a value set through one getter call stays visible through the
   * next.
   */
  private Int64 ensureLlVal()
  {
    if (llVal == null)
      llVal = new Int64();
    return llVal;
  }

  private Int32 ensureLVal()
  {
    if (lVal == null)
      lVal = new Int32();
    return lVal;
  }

  private UInt8 ensureBVal()
  {
    if (bVal == null)
      bVal = new UInt8();
    return bVal;
  }

  private Int16 ensureIVal()
  {
    if (iVal == null)
      iVal = new Int16();
    return iVal;
  }

  private SingleFloat ensureFltVal()
  {
    if (fltVal == null)
      fltVal = new SingleFloat();
    return fltVal;
  }

  private DoubleFloat ensureDblVal()
  {
    if (dblVal == null)
      dblVal = new DoubleFloat();
    return dblVal;
  }

  private VariantBool ensureBoolVal()
  {
    if (boolVal == null)
      boolVal = new VariantBool();
    return boolVal;
  }

  private SCode ensureScode()
  {
    if (scode == null)
      scode = new SCode();
    return scode;
  }

  private CY ensureCyVal()
  {
    if (cyVal == null)
      cyVal = new CY();
    return cyVal;
  }

  private Date ensureDate()
  {
    if (date == null)
      date = new Date();
    return date;
  }

  /**
   * Created with auto-delete off, like the interface members and the BStr, IUnknownImpl,
   * IDispatchImpl and Variant targets further down.
   */
  private BStr ensureBstrVal()
  {
    if (bstrVal == null)
    {
      bstrVal = new BStr();
      bstrVal.setAutoDelete(false);
    }
    return bstrVal;
  }

  /**
   * The field is typed as IUnknown but built as IUnknownImpl, which the cast needs in order to
   * reach setAutoDelete.
   */
  private IUnknown ensurePunkVal()
  {
    if (punkVal == null)
    {
      punkVal = new IUnknownImpl();
      ((IUnknownImpl)punkVal).setAutoDelete(false);
    }
    return punkVal;
  }

  private IDispatch ensurePdispVal()
  {
    if (pdispVal == null)
    {
      pdispVal = new IDispatchImpl();
      ((IDispatchImpl)pdispVal).setAutoDelete(false);
    }
    return pdispVal;
  }

  /**
   * Pointer members are built around a new target of the matching type; for example, pbVal points
   * to a UInt8 and piVal to an Int16.
   */
  private Pointer ensurePbVal()
  {
    if (pbVal == null)
      pbVal = new Pointer(new UInt8());
    return pbVal;
  }

  private Pointer.Void ensureParray()
  {
    if (parray == null)
      parray = new Pointer.Void();
    return parray;
  }

  private Pointer ensurePiVal()
  {
    if (piVal == null)
      piVal = new Pointer(new Int16());
    return piVal;
  }

  private Pointer ensurePlVal()
  {
    if (plVal == null)
      plVal = new Pointer(new Int32());
    return plVal;
  }

  private Pointer ensurePllVal()
  {
    if (pllVal == null)
      pllVal = new Pointer(new Int64());
    return pllVal;
  }

  private Pointer ensurePfltVal()
  {
    if (pfltVal == null)
      pfltVal = new Pointer(new SingleFloat());
    return pfltVal;
  }

  private Pointer ensurePdblVal()
  {
    if (pdblVal == null)
      pdblVal = new Pointer(new DoubleFloat());
    return pdblVal;
  }

  private Pointer ensurePboolVal()
  {
    if (pboolVal == null)
      pboolVal = new Pointer(new VariantBool());
    return pboolVal;
  }

  private Pointer ensurePscode()
  {
    if (pscode == null)
      pscode = new Pointer(new SCode());
    return pscode;
  }

  private Pointer ensurePcyVal()
  {
    if (pcyVal == null)
      pcyVal = new Pointer(new CY());
    return pcyVal;
  }

  private Pointer ensurePdate()
  {
    if (pdate == null)
      pdate = new Pointer(new Date());
    return pdate;
  }

  private Pointer ensurePbstrVal()
  {
    if (pbstrVal == null)
    {
      // The target BStr has auto-delete cleared before it is wrapped, so the pointer always refers
      // to that same non-auto-deleting object.
      BStr bstr = new BStr();
      bstr.setAutoDelete(false);
      pbstrVal = new Pointer(bstr);
    }
    return pbstrVal;
  }

  private Pointer ensurePpunkVal()
  {
    if (ppunkVal == null)
    {
      IUnknownImpl punkImpl = new IUnknownImpl();
      punkImpl.setAutoDelete(false);
      ppunkVal = new Pointer(punkImpl);
    }
    return ppunkVal;
  }

  private Pointer ensurePpdispVal()
  {
    if (ppdispVal == null)
    {
      IDispatchImpl pdispImpl = new IDispatchImpl();
      pdispImpl.setAutoDelete(false);
      ppdispVal = new Pointer(pdispImpl);
    }
    return ppdispVal;
  }

  private Pointer ensurePparray()
  {
    if (pparray == null)
      pparray = new Pointer(new Pointer.Void());
    return pparray;
  }

  private Pointer ensurePvarVal()
  {
    if (pvarVal == null)
    {
      // The nested Variant is created with auto-delete off before being wrapped.
      Variant varVal = new Variant();
      varVal.setAutoDelete(false);
      pvarVal = new Pointer(varVal);
    }
    return pvarVal;
  }

  private Pointer.Void ensureByref()
  {
    if (byref == null)
      byref = new Pointer.Void();
    return byref;
  }

  private Int8 ensureCVal()
  {
    if (cVal == null)
      cVal = new Int8();
    return cVal;
  }

  private UInt16 ensureUiVal()
  {
    if (uiVal == null)
      uiVal = new UInt16();
    return uiVal;
  }

  private UInt32 ensureUlVal()
  {
    if (ulVal == null)
      ulVal = new UInt32();
    return ulVal;
  }

  private Int64 ensureUllVal()
  {
    if (ullVal == null)
      ullVal = new Int64();
    return ullVal;
  }

  private Int ensureIntVal()
  {
    if (intVal == null)
      intVal = new Int();
    return intVal;
  }

  private UInt ensureUintVal()
  {
    if (uintVal == null)
      uintVal = new UInt();
    return uintVal;
  }

  private Pointer ensurePdecVal()
  {
    if (pdecVal == null)
      pdecVal = new Pointer(new Decimal());
    return pdecVal;
  }

  private Pointer ensurePcVal()
  {
    // pcVal points to a Char, while cVal is an Int8.
    if (pcVal == null)
      pcVal = new Pointer(new Char());
    return pcVal;
  }

  private Pointer ensurePuiVal()
  {
    if (puiVal == null)
      puiVal = new Pointer(new UShortInt());
    return puiVal;
  }

  private Pointer ensurePulVal()
  {
    if (pulVal == null)
      pulVal = new Pointer(new ULongInt());
    return pulVal;
  }

  private Pointer ensurePullVal()
  {
    if (pullVal == null)
      pullVal = new Pointer(new Int64());
    return pullVal;
  }

  private Pointer ensurePintVal()
  {
    if (pintVal == null)
      pintVal = new Pointer(new Int());
    return pintVal;
  }

  private Pointer ensurePuintVal()
  {
    if (puintVal == null)
      puintVal = new Pointer(new UInt());
    return puintVal;
  }

  /**
   * Creates pvRecord, recInfo and the two-member Structure together, packed at 8, so the record
   * pair acts as one union member. Later calls return the cached structure and leave pvRecord and
   * recInfo unchanged.
   */
  private Structure ensureRecordStructure()
  {
    if (recordStructure == null)
    {
      pvRecord = new Pointer.Void();
      recInfo = new IRecordInfoImpl();
      recordStructure = new Structure(new Parameter[]{pvRecord, (Parameter)recInfo}, (short)8);
    }
    return recordStructure;
  }

    /**
     * Starts empty; no member exists until a getter is called.
     */
    public VariantUnion()
  {
      super(EMPTY_PARAMETERS);
  }

  /**
   * Always 8, taken from LENGTH rather than computed from the members.
   */
  public int getLength()
  {
      return LENGTH;
  }

    /**
     * Matches LENGTH, so an enclosing structure aligns the union on an 8-byte boundary.
     */
    public int getAlignmentRequirement()
    {
        return 8;
    }

    /**
     * Cloning is refused outright.
     */
    public Object clone()
    {
        throw new UnsupportedOperationException("Method clone() is not implemented");
    }

  /**
   * Pattern shared by the getters below: the first ensure call creates or fetches the member and
   * activates it, and the second returns the same cached object, so the caller always receives the
   * active member.
   */
  public Int64 getLlVal()
  {
    setActiveMember(ensureLlVal());
    return ensureLlVal();
  }

  public Int32 getLVal()
  {
    setActiveMember(ensureLVal());
    return ensureLVal();
  }

  public UInt8 getBVal()
  {
    setActiveMember(ensureBVal());
    return ensureBVal();
  }

  public Int16 getIVal()
  {
    setActiveMember(ensureIVal());
    return ensureIVal();
  }

  public SingleFloat getFltVal()
  {
    setActiveMember(ensureFltVal());
    return ensureFltVal();
  }

  public DoubleFloat getDblVal()
  {
    setActiveMember(ensureDblVal());
    return ensureDblVal();
  }

  public VariantBool getBoolVal()
  {
    setActiveMember(ensureBoolVal());
    return ensureBoolVal();
  }

  public SCode getScode()
  {
    setActiveMember(ensureScode());
    return ensureScode();
  }

  /**
   * Returns the CY member under the name getCiVal.
   */
  public CY getCiVal()
  {
    setActiveMember(ensureCyVal());
    return ensureCyVal();
  }

  public Date getDate()
  {
    setActiveMember(ensureDate());
    return ensureDate();
  }

  public BStr getBstrVal()
  {
    setActiveMember(ensureBstrVal());
    return ensureBstrVal();
  }

  public IUnknown getPunkVal()
  {
    // The cast is needed because setActiveMember takes a Parameter while the field is typed as the
    // interface.
    setActiveMember((Parameter)ensurePunkVal());
    return ensurePunkVal();
  }

  public IDispatch getPdispVal()
  {
    setActiveMember((Parameter)ensurePdispVal());
    return ensurePdispVal();
  }

  /**
   * Fetches the member once into a local; this gives the same result as the two-call form used by
   * the other getters.
   */
  public Pointer.Void getParray()
  {
    Pointer.Void p = ensureParray();
    setActiveMember(p);
    return p;
  }

  public Pointer getPbVal()
  {
    setActiveMember(ensurePbVal());
    return ensurePbVal();
  }

  public Pointer getPiVal()
  {
    setActiveMember(ensurePiVal());
    return ensurePiVal();
  }

  public Pointer getPlVal()
  {
    setActiveMember(ensurePlVal());
    return ensurePlVal();
  }

  public Pointer getPllVal()
  {
    setActiveMember(ensurePllVal());
    return ensurePllVal();
  }

  public Pointer getPfltVal()
  {
    setActiveMember(ensurePfltVal());
    return ensurePfltVal();
  }

  public Pointer getPdblVal()
  {
    setActiveMember(ensurePdblVal());
    return ensurePdblVal();
  }

  public Pointer getPboolVal()
  {
    setActiveMember(ensurePboolVal());
    return ensurePboolVal();
  }

  public Pointer getPscode()
  {
    setActiveMember(ensurePscode());
    return ensurePscode();
  }

  public Pointer getPcyVal()
  {
    setActiveMember(ensurePcyVal());
    return ensurePcyVal();
  }

  public Pointer getPdate()
  {
    setActiveMember(ensurePdate());
    return ensurePdate();
  }

  public Pointer getPbstrVal()
  {
    setActiveMember(ensurePbstrVal());
    return ensurePbstrVal();
  }

  public Pointer getPpunkVal()
  {
    setActiveMember(ensurePpunkVal());
    return ensurePpunkVal();
  }

  public Pointer getPpdispVal()
  {
    setActiveMember(ensurePpdispVal());
    return ensurePpdispVal();
  }

  public Pointer getPparray()
  {
    setActiveMember(ensurePparray());
    return ensurePparray();
  }

  public Pointer getPvarVal()
  {
    setActiveMember(ensurePvarVal());
    return ensurePvarVal();
  }

  public Pointer.Void getByref()
  {
    setActiveMember(ensureByref());
    return ensureByref();
  }

  public Int8 getCVal()
  {
    setActiveMember(ensureCVal());
    return ensureCVal();
  }

  public UInt16 getUiVal()
  {
    setActiveMember(ensureUiVal());
    return ensureUiVal();
  }

  public UInt32 getUlVal()
  {
    setActiveMember(ensureUlVal());
    return ensureUlVal();
  }

  public Int64 getUllVal()
  {
    setActiveMember(ensureUllVal());
    return ensureUllVal();
  }

  public Int getIntVal()
  {
    setActiveMember(ensureIntVal());
    return ensureIntVal();
  }

  public UInt getUintVal()
  {
    setActiveMember(ensureUintVal());
    return ensureUintVal();
  }

  public Pointer getPdecVal()
  {
    setActiveMember(ensurePdecVal());
    return ensurePdecVal();
  }

  public Pointer getPcVal()
  {
    setActiveMember(ensurePcVal());
    return ensurePcVal();
  }

  public Pointer getPuiVal()
  {
    setActiveMember(ensurePuiVal());
    return ensurePuiVal();
  }

  public Pointer getPulVal()
  {
    setActiveMember(ensurePulVal());
    return ensurePulVal();
  }

  public Pointer getPullVal()
  {
    setActiveMember(ensurePullVal());
    return ensurePullVal();
  }

  public Pointer getPintVal()
  {
    setActiveMember(ensurePintVal());
    return ensurePintVal();
  }

  public Pointer getPuintVal()
  {
    setActiveMember(ensurePuintVal());
    return ensurePuintVal();
  }

  /**
   * Activates the whole record structure, not pvRecord alone, and then returns its first part.
   * getPRecInfo does the same and returns the second part, so either call makes both parts
   * available.
   */
  public Pointer.Void getPvRecord()
  {
    setActiveMember(ensureRecordStructure());
    return pvRecord;
  }

  public IRecordInfo getPRecInfo()
  {
    setActiveMember(ensureRecordStructure());
    return recInfo;
  }

  /**
   * Clear active parameter, so information about union contents won't be transferred.
   *
   * @param dataBuffer     data buffer
   * @param offset         offset in the provided data buffer
   * @param requestorPacks true if this parameter should provide information about internal packing of
   *                       data to owner structure
   */
  public void read(DataBuffer dataBuffer, int offset, boolean requestorPacks) throws MemoryAccessViolationException
  {
    // The clear comes before super.read, so the read runs with no member selected; a later getter
    // call selects one again.
    setActiveMember(null);
    super.read(dataBuffer, offset, requestorPacks);
  }

  /**
   * @param dataBuffer data buffer
   * @param offset     offset in the provided data buffer
   */
  protected void setDataBuffer(DataBuffer dataBuffer, int offset)
  {
    // Only delegates to the superclass.
    super.setDataBuffer(dataBuffer, offset);
  }

  /**
   * Clear active parameter if requestorPacks is set, so information about union contents won't be transferred.
   *
   * @param dataPerformer  data performer which will provide read or write functionality
   * @param buffer         data buffer which will be used for reading/writing
   * @param offset         offset in the provided data buffer
   * @param requestorPacks true if this parameter should provide information about internal packing of data to owner structure
   * @param withInherited  includes information from parent Parameter
   */
  protected void acceptIOPerformer(IOPerformer dataPerformer, DataBuffer buffer, int offset, boolean requestorPacks, boolean withInherited)
  {
    // Without requestorPacks the active member is kept, so only packing for an owner structure
    // drops it.
    if (requestorPacks)
      setActiveMember(null);
    super.acceptIOPerformer(dataPerformer, buffer, offset, requestorPacks, withInherited);
  }

    /**
     * Sets the specified parameter as the union's active member.
     *
     * @param parameter the new active member
     */
    public void setActiveMember(Parameter parameter) {
        // Delegates to the two-argument Union method with true; only the int-index forms are
        // overridden here.
        setActiveMember(parameter, true);
    }

  /**
   * Throws {@link UnsupportedOperationException}.
   */
  public void setActiveMember(int param)
  {
    // Refused because the union holds no indexed members; a member is selected through its getter
    // instead.
    throw new UnsupportedOperationException("Method setActiveMember(int) is not supported");
  }
                              
  /**
   * Throws {@link UnsupportedOperationException}.
   */
  public void setActiveMember(int param, boolean param2)
  {
    // Same refusal for the two-argument index form.
    throw new UnsupportedOperationException("Method setActiveMember(int, boolean) is not supported");
  }

  /**
   * Throws {@link UnsupportedOperationException}.
   */
  public Parameter[] getMembers()
  {
    // There is no fixed member array to return; members exist only as the lazily created fields.
    throw new UnsupportedOperationException("Method getMembers() is not supported");
  }

}
