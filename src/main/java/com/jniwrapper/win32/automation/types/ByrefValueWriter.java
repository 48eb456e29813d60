/*
 * Handles the by-reference case of writing a Variant value. For an array type it points pparray at
 * the value. Otherwise it strips the VT_BYREF bit and points the union's matching pointer member
 * at the value, so nothing is copied into the variant itself. The Variant it works on comes from
 * VariantAccessor.
 */
package com.jniwrapper.win32.automation.types;

import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;

/**
 * Stores a value by reference (the type code holds VT_BYREF): the value, the parameter that the
 * caller's Pointer refers to, becomes the referenced object of the union's pointer member that the
 * rest of the type code selects, so what the callee writes there lands in the caller's parameter.
 */
class ByrefValueWriter extends VariantAccessor
{
    public ByrefValueWriter(Variant variant)
    {
        super(variant);
    }

    public void write(int type, Object value)
    {
        Variant variant = getVariant();
        // Every by-reference value must be a library Parameter; any other value fails this cast
        // with ClassCastException before the variant changes.
        Parameter parameter = (Parameter) value;
        // Checked before the switch because the array bit combined with an element type matches no
        // case. The element type is ignored here.
        if ((type & Variant.VT_ARRAY) != 0)
        {
            variant.getPparray().setReferencedObject(parameter);
            return;
        }
        // Masking off the flag leaves the element type. For example, VT_BYREF | VT_I4 = 0x4003
        // becomes 0x0003 and selects plVal. VT_NULL has no case, so it ends in the default.
        switch (type & (~Variant.VT_BYREF))
        {
            // A by-reference empty variant leaves the union untouched and the parameter unused.
            case Variant.VT_EMPTY:
                // no value
                break;
            case Variant.VT_I2:
                variant.getPiVal().setReferencedObject(parameter);
                break;
            case Variant.VT_I4:
                variant.getPlVal().setReferencedObject(parameter);
                break;
            case Variant.VT_R4:
                variant.getPfltVal().setReferencedObject(parameter);
                break;
            case Variant.VT_R8:
                variant.getPdblVal().setReferencedObject(parameter);
                break;
            case Variant.VT_CY:
                variant.getPcyVal().setReferencedObject(parameter);
                break;
            case Variant.VT_DATE:
                variant.getPdate().setReferencedObject(parameter);
                break;
            case Variant.VT_BSTR:
                variant.getPbstrVal().setReferencedObject(parameter);
                break;
            case Variant.VT_DISPATCH:
                variant.getPpdispVal().setReferencedObject(parameter);
                break;
            case Variant.VT_ERROR:
                variant.getPscode().setReferencedObject(parameter);
                break;
            case Variant.VT_BOOL:
                variant.getPboolVal().setReferencedObject(parameter);
                break;
            case Variant.VT_VARIANT:
                variant.getPvarVal().setReferencedObject(parameter);
                break;
            case Variant.VT_UNKNOWN:
                variant.getPpunkVal().setReferencedObject(parameter);
                break;
            case Variant.VT_DECIMAL:
                variant.getPdecVal().setReferencedObject(parameter);
                break;
            case Variant.VT_I1:
                variant.getPcVal().setReferencedObject(parameter);
                break;
            case Variant.VT_UI1:
                variant.getPbVal().setReferencedObject(parameter);
                break;
            case Variant.VT_UI2:
                variant.getPuiVal().setReferencedObject(parameter);
                break;
            case Variant.VT_UI4:
                variant.getPulVal().setReferencedObject(parameter);
                break;
            // VT_I8 and VT_UI8 use separate pointer members here, whereas DirectValueWriter stores
            // both in llVal.
            case Variant.VT_I8:
                variant.getPllVal().setReferencedObject(parameter);
                break;
            case Variant.VT_UI8:
                variant.getPullVal().setReferencedObject(parameter);
                break;
            case Variant.VT_INT:
                variant.getPintVal().setReferencedObject(parameter);
                break;
            case Variant.VT_UINT:
                variant.getPuintVal().setReferencedObject(parameter);
                break;
            case Variant.VT_RECORD:
                // a record is always held through pvRecord, which ReferencedValueReader reads
                new Pointer(parameter).asVoidPointer(variant.getPvRecord());
                break;
            default:
                // The message carries the full type code, VT_BYREF bit included.
                throw new IllegalArgumentException("Unsupported variant type: " + type);
        }
    }
}
