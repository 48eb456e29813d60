package com.jniwrapper.win32.automation.types;

import com.jniwrapper.Char;
import com.jniwrapper.FloatParameter;
import com.jniwrapper.IntegerParameter;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.StringParameter;
import com.jniwrapper.WideChar;
import com.jniwrapper.win32.automation.impl.IDispatchImpl;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.Date;

/**
 * Stores a value in the member of the variant's union that its type code selects. Values are
 * java.lang boxes (Integer, Double, Boolean, String...) or the library's parameters (Int32,
 * DoubleFloat, BStr, VariantBool, IDispatchImpl...). Like VariantClear expects, the variant gets a
 * copy of a string and a reference of its own to an interface.
 */
class DirectValueWriter extends VariantAccessor
{
    public DirectValueWriter(Variant variant)
    {
        super(variant);
    }

    public void write(int type, Object value)
    {
        Variant variant = getVariant();
        // Any type with the array bit takes a SafeArray whatever its element type; a value of
        // another type fails the cast. It is handled before the switch because such codes match no
        // case.
        if ((type & Variant.VT_ARRAY) != 0)
        {
            variant.setSafeArray((SafeArray) value);
            return;
        }
        // The switch is on the whole code, so a code carrying VT_BYREF or any other flag bit
        // reaches the default and throws.
        switch (type)
        {
            // Both leave the union untouched; value is ignored and may be null.
            case Variant.VT_EMPTY:
            case Variant.VT_NULL:
                // no value
                break;
            case Variant.VT_I2:
                variant.getIVal().setValue(toLong(value));
                break;
            case Variant.VT_I4:
                variant.getLVal().setValue(toLong(value));
                break;
            case Variant.VT_R4:
                variant.getFltVal().setValue(toDouble(value));
                break;
            case Variant.VT_R8:
                variant.getDblVal().setValue(toDouble(value));
                break;
            case Variant.VT_CY:
                // The long goes in unscaled. The CY format counts ten-thousandths, so a Long of
                // 12345 stores 1.2345.
                variant.getCiVal().setValue(toLong(value));
                break;
            case Variant.VT_DATE:
                if (value instanceof java.util.Date)
                {
                    value = new Date((java.util.Date) value);
                }
                variant.getDate().setValue(toDouble(value));
                break;
            case Variant.VT_BSTR:
                // toText passes null through to setValue.
                variant.getBstrVal().setValue(toText(value));
                break;
            case Variant.VT_DISPATCH:
                // null and IDispatchImpl values are used as they are. Any other value must be an
                // IUnknown and is wrapped in a new IDispatchImpl; otherwise the cast throws
                // ClassCastException.
                writeInterface((IUnknownImpl) variant.getPdispVal(),
                    (value == null || value instanceof IDispatchImpl) ? (IDispatchImpl) value : new IDispatchImpl((IUnknown) value));
                break;
            case Variant.VT_ERROR:
                variant.getScode().setValue(toLong(value));
                break;
            case Variant.VT_BOOL:
                variant.getBoolVal().setBooleanValue(toBoolean(value));
                break;
            case Variant.VT_VARIANT:
                // read back through the same pointer by ValueReader
                variant.getPvarVal().setReferencedObject((Variant) value);
                break;
            case Variant.VT_UNKNOWN:
                // Same as VT_DISPATCH, but the wrapper is a plain IUnknownImpl.
                writeInterface((IUnknownImpl) variant.getPunkVal(),
                    (value == null || value instanceof IUnknownImpl) ? (IUnknownImpl) value : new IUnknownImpl((IUnknown) value));
                break;
            case Variant.VT_DECIMAL:
                // value must be a Decimal; a null value throws NullPointerException inside
                // writeDecimal.
                writeDecimal(variant.getDecVal(), (Decimal) value);
                break;
            case Variant.VT_I1:
                variant.getCVal().setValue(toLong(value));
                break;
            case Variant.VT_UI1:
                variant.getBVal().setValue(toLong(value));
                break;
            case Variant.VT_UI2:
                variant.getUiVal().setValue(toLong(value));
                break;
            case Variant.VT_UI4:
                variant.getUlVal().setValue(toLong(value));
                break;
            case Variant.VT_I8:
            // Both types go into llVal as the same 64 bits, so for VT_UI8 the long -1L stands for
            // the all-ones maximum.
            case Variant.VT_UI8:
                variant.getLlVal().setValue(toLong(value));
                break;
            case Variant.VT_INT:
                variant.getIntVal().setValue(toLong(value));
                break;
            case Variant.VT_UINT:
                variant.getUintVal().setValue(toLong(value));
                break;
            case Variant.VT_RECORD:
                // pvRecord takes the address of the structure's native copy
                new Pointer((Parameter) value).asVoidPointer(variant.getPvRecord());
                break;
            default:
                throw new IllegalArgumentException("Unsupported variant type: " + type);
        }
    }

    /**
     * Stores the interface pointer of <code>source</code> (NULL for null) in <code>target</code>,
     * adding a reference that VariantClear releases.
     */
    private static void writeInterface(IUnknownImpl target, IUnknownImpl source)
    {
        // The pointer starts as NULL. A null source therefore stores NULL in target without
        // touching any reference count.
        Pointer.Void pointer = new Pointer.Void();
        if (source != null)
        {
            // The pointer is read before addRef so that a wrapper holding NULL is never asked to
            // addRef.
            source.asVoidPointer(pointer);
            if (!pointer.isNull())
            {
                source.addRef();
            }
        }
        target.fromVoidPointer(pointer);
    }

    /**
     * Copies every field but the reserved word, which the type code overlays.
     */
    private static void writeDecimal(Decimal target, Decimal source)
    {
        target.setScale(source.getScale());
        target.setSign(source.getSign());
        target.setHi32(source.getHi32());
        target.setLo32(source.getLo32());
        target.setMid32(source.getMid32());
    }

    /**
     * A Character becomes its UTF-16 code unit, so 'A' gives 65. null and any unlisted type throw.
     */
    private static long toLong(Object value)
    {
        if (value instanceof Number)
        {
            return ((Number) value).longValue();
        }
        if (value instanceof IntegerParameter)
        {
            return ((IntegerParameter) value).getValue();
        }
        if (value instanceof Character)
        {
            return ((Character) value).charValue();
        }
        if (value instanceof Char)
        {
            return ((Char) value).getValue();
        }
        if (value instanceof WideChar)
        {
            return ((WideChar) value).getValue();
        }
        throw new IllegalArgumentException("Not an integer value: " + value);
    }

    /**
     * Also accepts integer parameters, so an Int32 of 7 gives 7.0. Unlike toLong, it does not
     * accept a Character.
     */
    private static double toDouble(Object value)
    {
        if (value instanceof Number)
        {
            return ((Number) value).doubleValue();
        }
        if (value instanceof FloatParameter)
        {
            return ((FloatParameter) value).getValue();
        }
        if (value instanceof IntegerParameter)
        {
            return ((IntegerParameter) value).getValue();
        }
        throw new IllegalArgumentException("Not a floating point value: " + value);
    }

    /**
     * Any value other than a Boolean goes through toLong and counts as true when not zero. For
     * example, Integer 2 is true and the character with code 0 is false.
     */
    private static boolean toBoolean(Object value)
    {
        if (value instanceof Boolean)
        {
            return ((Boolean) value).booleanValue();
        }
        return toLong(value) != 0;
    }

    /**
     * Besides String and StringParameter, null is the only value accepted, and it is returned as
     * null.
     */
    private static String toText(Object value)
    {
        if (value == null || value instanceof String)
        {
            return (String) value;
        }
        if (value instanceof StringParameter)
        {
            return ((StringParameter) value).getValue();
        }
        throw new IllegalArgumentException("Not a string value: " + value);
    }
}
