/*
 * Models a COM VARIANT in native memory as a union whose main member is a structure (type code,
 * three reserved words, value union), with a Decimal overlay as the other member, and converts
 * Java values to and from it. setValue(Object) looks up a type code for the value's class in a
 * static class-to-code table, adds the by-reference flag for Pointer arguments, and passes the
 * value to a direct or by-reference writer. getValue reads the stored code and dispatches to the
 * matching reader. The typed getters expose single fields of the value union, and SafeArray values
 * are stored as a handle plus the array flag.
 */
package com.jniwrapper.win32.automation.types;

import com.jniwrapper.AutoDeleteParameter;
import com.jniwrapper.Char;
import com.jniwrapper.DataBuffer;
import com.jniwrapper.DoubleFloat;
import com.jniwrapper.Function;
import com.jniwrapper.Int;
import com.jniwrapper.Int16;
import com.jniwrapper.Int32;
import com.jniwrapper.Int64;
import com.jniwrapper.Int8;
import com.jniwrapper.LongInt;
import com.jniwrapper.NativeResource;
import com.jniwrapper.NativeResourceCollector;
import com.jniwrapper.Parameter;
import com.jniwrapper.PlatformContext;
import com.jniwrapper.Pointer;
import com.jniwrapper.PrimitiveArray;
import com.jniwrapper.SingleFloat;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt;
import com.jniwrapper.UInt16;
import com.jniwrapper.UInt32;
import com.jniwrapper.UInt8;
import com.jniwrapper.ULongInt;
import com.jniwrapper.Union;
import com.jniwrapper.Unused;
import com.jniwrapper.WideChar;
import com.jniwrapper.win32.HResult;
import com.jniwrapper.win32.automation.IDispatch;
import com.jniwrapper.win32.automation.IRecordInfo;
import com.jniwrapper.win32.automation.OleStr;
import com.jniwrapper.win32.automation.impl.IDispatchImpl;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.ComFunctions;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.CY;
import com.jniwrapper.win32.com.types.Date;
import com.jniwrapper.win32.com.types.SCode;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Variant is based on Union.
 */
public class Variant extends Union implements AutoDeleteParameter {

    /**
     * Returned by getVariantType when no registered class is a supertype of the requested one;
     * setValue(Object) turns it into an IllegalArgumentException.
     */
    public static final int UNSUPPORTED_TYPE = -1;

    /**
     * VARTYPE codes of the values a variant holds; VT_VECTOR, VT_ARRAY and VT_BYREF are flags
     * combined with an element type.
     */
    public static final int VT_EMPTY = 0;
    public static final int VT_NULL = 1;
    public static final int VT_I2 = 2;
    public static final int VT_I4 = 3;
    public static final int VT_R4 = 4;
    public static final int VT_R8 = 5;
    public static final int VT_CY = 6;
    public static final int VT_DATE = 7;
    public static final int VT_BSTR = 8;
    public static final int VT_DISPATCH = 9;
    public static final int VT_ERROR = 10;
    public static final int VT_BOOL = 11;
    public static final int VT_VARIANT = 12;
    public static final int VT_UNKNOWN = 13;
    public static final int VT_DECIMAL = 14;
    public static final int VT_I1 = 16;
    public static final int VT_UI1 = 17;
    public static final int VT_UI2 = 18;
    public static final int VT_UI4 = 19;
    public static final int VT_I8 = 20;
    public static final int VT_UI8 = 21;
    public static final int VT_INT = 22;
    public static final int VT_UINT = 23;
    public static final int VT_RECORD = 36;
    public static final int VT_VECTOR = 0x1000;
    public static final int VT_ARRAY = 0x2000;
    public static final int VT_BYREF = 0x4000;

    /**
     * The three reserved 16-bit words sit between the type code and the value union; they are
     * static, so every instance's structure holds the same placeholder objects.
     */
    private static final Unused reservedWord1 = new Unused(new UInt16(0));
    private static final Unused reservedWord2 = new Unused(new UInt16(0));
    private static final Unused reservedWord3 = new Unused(new UInt16(0));

    /**
     * Class-to-type-code table, filled by the static block and extended at runtime by
     * getVariantType with each subclass it resolves. It is declared before the static block, so it
     * is already non-null when registration runs.
     */
    private static Map typeMap = Collections.synchronizedMap(new HashMap());

    private Structure structure;
    /**
     * Created by its field initializer, so it exists before initStructure places it first in the
     * structure.
     */
    private VarType vt = new VarType();
    private VariantUnion union;
    /**
     * The other member of the outer union, overlaying the same memory as the structure; only
     * getDecVal makes it active.
     */
    private Decimal decimal = new Decimal();

    /**
     * Readers and writers are created lazily, once per instance, and each is given this variant.
     */
    private ValueReader directAccessor;
    private ReferencedValueReader byrefAccessor;
    private DirectValueWriter directWriter;
    private ByrefValueWriter byrefWriter;
    /**
     * Created only by the no-arg constructor path; it stays null for variants built by the copy
     * constructor, so those report isAutoDelete as false.
     */
    private VariantNativeResource nativeResource;
    /**
     * Wrapper created on the first getSafeArray() call and returned unchanged by later calls.
     */
    private SafeArray safeArray;

    static {
        // Fills typeMap once, when the class is initialized, before any instance can look up a
        // type.
        registerPrimitiveTypes();
        registerComTypes();
    }

    /**
     * The structure holds vt, the reserved words and a fresh VariantUnion with 8-byte alignment,
     * and the outer union chooses between that structure and the decimal overlay. Every
     * constructor calls this, so each instance has its own union object, and the structure is made
     * the default active member.
     */
    private void initStructure() {
        union = new VariantUnion();
        structure = new Structure(new Parameter[]{vt, reservedWord1, reservedWord2, reservedWord3, union}, (short)8);

        init(new Parameter[]{structure, decimal});
        setActiveMember(structure);
    }

    /**
     * Registers the native resource before building the layout and ends as an empty variant (type
     * code VT_EMPTY), with auto-delete on by default.
     */
    public Variant() {
        initNativeResource();
        initStructure();
        getVt().setValue(VT_EMPTY);
    }

    /**
     * Ties this variant to a VariantNativeResource through the global NativeResourceCollector; the
     * resource keeps the auto-delete flag and the buffer reported by dataBufferAssigned.
     */
    private void initNativeResource() {
        nativeResource = new VariantNativeResource();
        NativeResourceCollector.getInstance().addNativeResource(this, nativeResource);
    }

    /**
     * Used by createUnspecifiedParameter to mark an argument that is left out; VT_ERROR is also the
     * code registered for SCode.
     */
    private void setUnspecifiedValue() {
        // VT_ERROR holding DISP_E_PARAMNOTFOUND
        setValue(new SCode(-2147352572), VT_ERROR);
    }

    /**
     * Delegates to the native resource; it does nothing for a copy-constructed variant, because
     * that path never creates one.
     */
    public void setAutoDelete(boolean autoDelete) {
        if (nativeResource != null)
            nativeResource.setAutoDelete(autoDelete);
    }

    public boolean isAutoDelete() {
        return nativeResource != null ? nativeResource.isAutoDelete() : false;
    }

    /**
     * Builds an empty variant and then overwrites it with the error value set by
     * setUnspecifiedValue.
     */
    public static Variant createUnspecifiedParameter() {
        final Variant parameter = new Variant();
        parameter.setUnspecifiedValue();
        return parameter;
    }

    /**
     * Builds a fresh layout and copies the type code and union from p, but registers no native
     * resource.
     */
    public Variant(Variant p) {
        initStructure();
        initBy(p);
    }

    /**
     * Each typed constructor starts empty through this() and then calls setValue, which boxes the
     * value and looks up its code. For example, Variant(5) boxes to Integer, resolves to code 3,
     * and is written by the direct writer.
     */
    public Variant(long value) {
        this();
        setValue(value);
    }

    public Variant(int value) {
        this();
        setValue(value);
    }

    public Variant(double value) {
        this();
        setValue(value);
    }

    public Variant(float value) {
        this();
        setValue(value);
    }

    public Variant(boolean value) {
        this();
        setValue(value);
    }

    public Variant(Object obj) {
        this();
        setValue(obj);
    }

    /**
     * Stores the array's handle; see setSafeArray for the auto-delete and unlock side effects on
     * the array.
     */
    public Variant(SafeArray array) {
        this();
        setSafeArray(array);
    }

    /**
     * Copies only the type code; the union keeps the contents left by the no-arg constructor.
     */
    public Variant(VarType vt) {
        this();
        getVt().setValue(vt.getValue());
    }

    /**
     * Copies the source's whole memory, so a Decimal's scale, sign and high part, which overlay
     * the reserved words, come too, and then activates the value's member as a read does, so the
     * copy writes its value when it is passed. A by-reference copy refers to the parameter its
     * source refers to; an array or a record by reference keeps the copied pointer.
     */
    protected void initBy(Variant initial) {
        getDataBuffer().writeByteArray(getDataBufferOffset(),
                initial.getDataBuffer().readByteArray(initial.getDataBufferOffset(), getLength()));
        final int vt = (int)getVt().getValue();
        if ((vt & VT_BYREF) == 0) {
            readPerformed();
        }
        else if ((vt & VT_ARRAY) == 0 && vt != (VT_BYREF | VT_RECORD)) {
            setValue(initial.getValue(), vt);
        }
    }

    /**
     * Returns a Variant built by the copy constructor, so the clone has no native resource of its
     * own.
     */
    public Object clone() {
        return new Variant(this);
    }

    /**
     * This getter and every typed getter below first make the structure the union's active member,
     * so the returned field is viewed through the structure layout and not the decimal overlay.
     */
    public VarType getVt() {
        setActiveMember(structure, true);
        return vt;
    }

    public Int64 getLlVal() {
        setActiveMember(structure, true);
        return union.getLlVal();
    }

    public Int32 getLVal() {
        setActiveMember(structure, true);
        return union.getLVal();
    }

    public UInt8 getBVal() {
        setActiveMember(structure, true);
        return union.getBVal();
    }

    public Int16 getIVal() {
        setActiveMember(structure, true);
        return union.getIVal();
    }

    public SingleFloat getFltVal() {
        setActiveMember(structure, true);
        return union.getFltVal();
    }

    public DoubleFloat getDblVal() {
        setActiveMember(structure, true);
        return union.getDblVal();
    }

    public VariantBool getBoolVal() {
        setActiveMember(structure, true);
        return union.getBoolVal();
    }

    public SCode getScode() {
        setActiveMember(structure, true);
        return union.getScode();
    }

    public CY getCiVal() {
        setActiveMember(structure, true);
        return union.getCiVal();
    }

    public Date getDate() {
        setActiveMember(structure, true);
        return union.getDate();
    }

    public BStr getBstrVal() {
        setActiveMember(structure, true);
        return union.getBstrVal();
    }

    public IUnknown getPunkVal() {
        setActiveMember(structure, true);
        return union.getPunkVal();
    }

    public IDispatch getPdispVal() {
        setActiveMember(structure, true);
        return union.getPdispVal();
    }

    public Pointer.Void getParray() {
        setActiveMember(structure, true);
        return union.getParray();
    }

    /**
     * Expects an array with a valid handle. Example: an array whose getVarType is 3 gives vt
     * 0x2003.
     */
    protected void initParray(SafeArray array) {
        getParray().setValue(array.getHandle());
        getVt().setValue(VT_ARRAY | array.getVarType());
    }

    public Pointer getPbVal() {
        setActiveMember(structure, true);
        return union.getPbVal();
    }

    public Pointer getPiVal() {
        setActiveMember(structure, true);
        return union.getPiVal();
    }

    public Pointer getPlVal() {
        setActiveMember(structure, true);
        return union.getPlVal();
    }

    public Pointer getPllVal() {
        setActiveMember(structure, true);
        return union.getPllVal();
    }

    public Pointer getPfltVal() {
        setActiveMember(structure, true);
        return union.getPfltVal();
    }

    public Pointer getPdblVal() {
        setActiveMember(structure, true);
        return union.getPdblVal();
    }

    public Pointer getPboolVal() {
        setActiveMember(structure, true);
        return union.getPboolVal();
    }

    public Pointer getPscode() {
        setActiveMember(structure, true);
        return union.getPscode();
    }

    public Pointer getPcyVal() {
        setActiveMember(structure, true);
        return union.getPcyVal();
    }

    public Pointer getPdate() {
        setActiveMember(structure, true);
        return union.getPdate();
    }

    public Pointer getPbstrVal() {
        setActiveMember(structure, true);
        return union.getPbstrVal();
    }

    public Pointer getPpunkVal() {
        setActiveMember(structure, true);
        return union.getPpunkVal();
    }

    public Pointer getPpdispVal() {
        setActiveMember(structure, true);
        return union.getPpdispVal();
    }

    public Pointer getPparray() {
        setActiveMember(structure, true);
        return union.getPparray();
    }

    public Pointer getPvarVal() {
        setActiveMember(structure, true);
        return union.getPvarVal();
    }

    public Pointer.Void getByref() {
        setActiveMember(structure, true);
        return union.getByref();
    }

    public Int8 getCVal() {
        setActiveMember(structure, true);
        return union.getCVal();
    }

    public UInt16 getUiVal() {
        setActiveMember(structure, true);
        return union.getUiVal();
    }

    public UInt32 getUlVal() {
        setActiveMember(structure, true);
        return union.getUlVal();
    }

    public Int64 getUllVal() {
        setActiveMember(structure, true);
        return union.getUllVal();
    }

    public Int getIntVal() {
        setActiveMember(structure, true);
        return union.getIntVal();
    }

    public UInt getUintVal() {
        setActiveMember(structure, true);
        return union.getUintVal();
    }

    public Pointer getPdecVal() {
        setActiveMember(structure, true);
        return union.getPdecVal();
    }

    public Pointer getPcVal() {
        setActiveMember(structure, true);
        return union.getPcVal();
    }

    public Pointer getPuiVal() {
        setActiveMember(structure, true);
        return union.getPuiVal();
    }

    public Pointer getPulVal() {
        setActiveMember(structure, true);
        return union.getPulVal();
    }

    public Pointer getPullVal() {
        setActiveMember(structure, true);
        return union.getPullVal();
    }

    public Pointer getPintVal() {
        setActiveMember(structure, true);
        return union.getPintVal();
    }

    public Pointer getPuintVal() {
        setActiveMember(structure, true);
        return union.getPuintVal();
    }

    public Pointer.Void getPvRecord() {
        setActiveMember(structure, true);
        return union.getPvRecord();
    }

    public IRecordInfo getPRecInfo() {
        setActiveMember(structure, true);
        return union.getPRecInfo();
    }

    /**
     * The only accessor that switches the active member to the decimal overlay; any later typed
     * getter switches back to the structure.
     */
    public Decimal getDecVal() {
        setActiveMember(decimal, true);
        return decimal;
    }

    /**
     * Picks the writer from the by-reference bit of vt and writes the value before storing vt, so
     * if the writer throws, the previous type code remains. Nothing here checks that vt fits the
     * class of obj.
     */
    public void setValue(Object obj, int vt) {
        if ((vt & VT_BYREF) == 0) {
            getDirectWriter().write(vt, obj);
        }
        else {
            getByrefWriter().write(vt, obj);
        }
        // a SafeArray's writer has already stored VT_ARRAY with the element type
        if (vt != VT_ARRAY) {
            getVt().setValue(vt);
        }
        // VT_DECIMAL: storing vt made the structure active again, but only the decimal overlay
        // holds the whole value
        if (vt == VT_DECIMAL) {
            getDecVal();
        }
    }

    /**
     * The primitive overloads box their argument and defer to setValue(Object), so the type table
     * decides the code; for example, a long boxes to Long and maps to 20.
     */
    public void setValue(long value) {
        setValue(new Long(value));
    }

    public void setValue(int value) {
        setValue(new Integer(value));
    }

    public void setValue(double value) {
        setValue(new Double(value));
    }

    public void setValue(float value) {
        setValue(new Float(value));
    }

    public void setValue(boolean value) {
        setValue(new Boolean(value));
    }

    /**
     * A null argument empties the variant by resetting vt to VT_EMPTY without touching the union. A
     * Pointer is unwrapped to its referenced object and gets the by-reference flag, and classes
     * with no code are rejected. Example: a Pointer to an Int32 unwraps to Int32, gets code 3,
     * becomes 0x4003 and goes to the by-reference writer.
     */
    public void setValue(Object obj) {
        if (obj == null) {
            getVt().setValue(VT_EMPTY);
            return;
        }

        boolean byReference = false;
        if (obj instanceof Pointer) {
            // A Pointer with no referenced object has no class to look up, so it is rejected.
            obj = ((Pointer)obj).getReferencedObject();
            if (obj == null) {
                throw new IllegalArgumentException();
            }
            byReference = true;
        }
        int vt = getVariantType(obj.getClass());
        if (vt == UNSUPPORTED_TYPE) {
            throw new IllegalArgumentException("Unable to find appropriate variant type for the given parameter: " + obj);
        }

        if (vt == VT_DATE && (obj instanceof java.util.Date))
            obj = new Date((java.util.Date)obj);

        if (byReference)
            vt |= VT_BYREF;
        setValue(obj, vt);
    }

    /**
     * Mirrors setValue(Object, int): the by-reference bit of the stored code selects the reader,
     * and the full code, flag included, is passed along.
     */
    public Object getValue() {
        int vt = (int)getVt().getValue();
        if ((vt & VT_BYREF) == 0) {
            return getDirectAccessor().getValue(vt);
        }
        return getByrefAccessor().getReferencedValue(vt);
    }

    /**
     * A later call for the same class replaces the earlier code.
     */
    private static void registerType(Class cl, int vt) {
        typeMap.put(cl, new Integer(vt));
    }

    /**
     * Tries an exact lookup first. On a miss it scans for a key that is a supertype of cl and
     * caches that code under cl, so the next lookup is direct. HashMap iteration order decides the
     * winner when several keys match. A class with no match is not cached and returns
     * UNSUPPORTED_TYPE on every call. Example: an unregistered subclass of Int32 resolves to 3 and
     * is then stored as its own entry.
     */
    public static int getVariantType(Class cl) {
        Integer vt = (Integer)typeMap.get(cl);
        if (vt == null) {
            synchronized (typeMap) {
                vt = new Integer(UNSUPPORTED_TYPE);
                for (Iterator it = typeMap.entrySet().iterator(); it.hasNext();) {
                    Map.Entry e = (Map.Entry)it.next();
                    Class keyClass = (Class)e.getKey();
                    if (keyClass.isAssignableFrom(cl)) {
                        vt = (Integer)e.getValue();

                        // a VT_UNKNOWN match through a dispatch interface is stored as VT_DISPATCH
                        if (vt.intValue() == VT_UNKNOWN && (IDispatch.class.isAssignableFrom(cl) ||
                                IDispatchImpl.class.isAssignableFrom(cl))) {
                            // The class is a dispatch interface or wrapper, so the cached and
                            // returned code becomes VT_DISPATCH instead of VT_UNKNOWN.
                            vt = new Integer(VT_DISPATCH);
                        }
                        typeMap.put(cl, vt);
                        break;
                    }
                }
            }
        }
        return vt.intValue();
    }

    /**
     * Looks up a class from a code. Among entries with an equal code, the first class that is a
     * Parameter subtype is returned at once; otherwise it returns the last matching class seen, or
     * null if there is none. Codes are compared exactly, so any flag bits in vt must match a
     * registered code. Classes cached by getVariantType also take part.
     */
    public static Class getElementType(VarType vt) {
        Class cl = null;

        for (Iterator it = Arrays.asList(typeMap.entrySet().toArray()).iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry)it.next();
            int v = ((Integer)e.getValue()).intValue();
            if (v == (int)vt.getValue()) {
                cl = (Class)e.getKey();
                if (Parameter.class.isAssignableFrom(cl)) {
                    break;
                }
            }
        }

        return cl;
    }

    /**
     * With null, only the array pointer is zeroed and the type code is kept. Otherwise the array's
     * auto-delete is turned off, so its wrapper's own cleanup no longer applies. The array is then
     * unlocked before its handle and code are stored.
     */
    public void setSafeArray(SafeArray array) {
        if (array == null)
            getParray().setValue(0L);
        else {
            array.setAutoDelete(false);
            array.unlock();
            initParray(array);
        }
    }

    /**
     * Wraps the current array pointer on the first call and caches the wrapper; later calls return
     * that same object.
     */
    public SafeArray getSafeArray() {
        if (safeArray == null) {
            final Pointer.Void ptr = getParray();
            safeArray = new SafeArray(ptr);
        }
        return safeArray;
    }

    /**
     * Builds a new wrapper with the given element class on every call; nothing is cached.
     */
    public SafeArray getSafeArray(Class elementClass) {
        final Pointer.Void ptr = getParray();
        return new SafeArray(ptr, elementClass);
    }

    /**
     * After a read, only direct values are refreshed through the reader; by-reference values are
     * resolved later by getValue.
     */
    protected void readPerformed() {
        final int vt = (int)getVt().getValue();
        if ((vt & VT_BYREF) == 0) {
            getDirectAccessor().readValue(vt);
        }
    }

    // Java types mapped to COM VARTYPE codes
    private static void registerPrimitiveTypes() {
        // Each primitive and its wrapper get the same code, and short and char share VT_I2.
        registerType(short.class, VT_I2);
        registerType(Short.class, VT_I2);
        registerType(int.class, VT_I4);
        registerType(Integer.class, VT_I4);
        registerType(long.class, VT_I8);
        registerType(Long.class, VT_I8);
        registerType(byte.class, VT_I1);
        registerType(Byte.class, VT_I1);
        registerType(char.class, VT_I2);
        registerType(Character.class, VT_I2);
        registerType(float.class, VT_R4);
        registerType(Float.class, VT_R4);
        registerType(double.class, VT_R8);
        registerType(Double.class, VT_R8);
        registerType(boolean.class, VT_BOOL);
        registerType(Boolean.class, VT_BOOL);
        registerType(String.class, VT_BSTR);
        // java.util.Date values are converted to the COM Date type in setValue(Object) before they
        // are written.
        registerType(java.util.Date.class, VT_DATE);
    }

    // JNIWrapper and COM types mapped to COM VARTYPE codes
    private static void registerComTypes() {
        // Pointer.Void maps to VT_EMPTY, the same code the constructors use for an empty variant.
        registerType(Pointer.Void.class, VT_EMPTY);
        registerType(IUnknown.class, VT_UNKNOWN);
        registerType(IUnknownImpl.class, VT_UNKNOWN);
        registerType(IDispatch.class, VT_DISPATCH);
        registerType(IDispatchImpl.class, VT_DISPATCH);
        registerType(BStr.class, VT_BSTR);
        registerType(OleStr.class, 31);
        registerType(CY.class, VT_CY);
        registerType(SCode.class, VT_ERROR);
        registerType(Decimal.class, VT_DECIMAL);
        // A Variant passed as a value resolves to VT_VARIANT.
        registerType(Variant.class, VT_VARIANT);
        registerType(Date.class, VT_DATE);
        registerType(VariantBool.class, VT_BOOL);
        registerType(Int.class, VT_INT);
        // a C long is the 32-bit VT_I4/VT_UI4 only where it is 4 bytes long
        boolean longIs64 = PlatformContext.getLongLength() == 8;
        registerType(LongInt.class, longIs64 ? VT_I8 : VT_I4);
        registerType(ULongInt.class, longIs64 ? VT_UI8 : VT_UI4);
        registerType(UInt.class, VT_UINT);
        registerType(Int32.class, VT_I4);
        registerType(UInt32.class, VT_UI4);
        registerType(Int16.class, VT_I2);
        registerType(UInt16.class, VT_UI2);
        registerType(Int8.class, VT_I1);
        registerType(UInt8.class, VT_UI1);
        registerType(SingleFloat.class, VT_R4);
        registerType(DoubleFloat.class, VT_R8);
        registerType(Decimal.class, VT_DECIMAL);
        registerType(Structure.class, VT_RECORD);
        // SafeArray maps to the bare VT_ARRAY flag; initParray adds the element type
        // when an actual array is stored.
        registerType(SafeArray.class, VT_ARRAY);
        registerType(Char.class, VT_UI1);
        registerType(WideChar.class, VT_UI2);
        registerType(HResult.class, 25);
    }

    /**
     * Looks up VariantClear in the COM function table, invokes it on the given pointer, and turns
     * a failing HRESULT into a ComException.
     */
    private static void clearVariant(Pointer variant) throws ComException {
        Function f = ComFunctions.getInstance().getFunction("VariantClear");
        HResult result = new HResult();
        f.invoke(result, variant);
        ComException.checkResult(result);
    }

    /**
     * Calls getValue, so it goes through the same reader dispatch and can throw the same
     * exceptions.
     */
    public String getDebugInfo() {
        return "Variant: [vt = " + getVt().getValue() + ", value = " + getValue() + "]";
    }

    /**
     * Each of these helper getters builds its object on first use and keeps it for the life of
     * this variant.
     */
    private ValueReader getDirectAccessor() {
        if (directAccessor == null) {
            directAccessor = new ValueReader(this);
        }
        return directAccessor;
    }

    private ReferencedValueReader getByrefAccessor() {
        if (byrefAccessor == null) {
            byrefAccessor = new ReferencedValueReader(this);
        }
        return byrefAccessor;
    }

    private DirectValueWriter getDirectWriter() {
        if (directWriter == null) {
            directWriter = new DirectValueWriter(this);
        }
        return directWriter;
    }

    private ByrefValueWriter getByrefWriter() {
        if (byrefWriter == null) {
            byrefWriter = new ByrefValueWriter(this);
        }
        return byrefWriter;
    }

    public void release() {
        releaseBuffer(getDataBuffer(), getDataBufferOffset());
    }

    /**
     * Reads 16 bytes at the offset, copies them into a PrimitiveArray, hands VariantClear a pointer
     * to that copy and stores the cleared copy back. A variant holding a SafeArray is left alone.
     */
    private static void releaseBuffer(DataBuffer buffer, int offset) {
        byte[] data = buffer.readByteArray(offset, 16);
        if (isNotSafeArray(buffer.readShort(offset))) {
            PrimitiveArray ptrBuffer = new PrimitiveArray(data);
            clearVariant(new Pointer(ptrBuffer));
            buffer.writeByteArray(offset, ptrBuffer.getBytes());
        }
    }

    /**
     * True when the VT_ARRAY bit is clear in the given value.
     */
    private static boolean isNotSafeArray(int vt) {
        return (vt & VT_ARRAY) == 0;
    }

    /**
     * Forwards each newly assigned buffer to the native resource, if there is one; the offset is
     * passed too, but VariantNativeResource does not keep it.
     */
    protected void dataBufferAssigned() {
        if (nativeResource != null) {
            nativeResource.setDataBuffer(getDataBuffer(), getDataBufferOffset());
        }
    }

    /**
     * Holds the auto-delete flag and the most recent data buffer for the collector. Its release
     * turns autoDelete off once a buffer has been set.
     */
    private static class VariantNativeResource implements NativeResource {

        private DataBuffer buffer;
        /**
         * Defaults to true, so a Variant built with the no-arg constructor starts with auto-delete
         * on.
         */
        private boolean autoDelete = true;

        private VariantNativeResource() {
        }

        public void release() throws Throwable
        {
            if (autoDelete && buffer != null) {
                autoDelete = false;
            }
        }

        public void setDataBuffer(DataBuffer buffer, int offset) {
            this.buffer = buffer;
        }

        public void setAutoDelete(boolean autoDelete) {
            this.autoDelete = autoDelete;
        }

        public boolean isAutoDelete() {
            return autoDelete;
        }
    }
}
