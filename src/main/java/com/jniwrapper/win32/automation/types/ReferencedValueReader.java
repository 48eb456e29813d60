/*
 * Reads the target of a by-reference variant. It strips the by-reference flag from the given type,
 * picks the Variant pointer getter for that base type and returns the object the pointer refers
 * to. Interface results come back with auto-delete turned off, and array or vector types yield the
 * variant's safe array.
 */
package com.jniwrapper.win32.automation.types;

import com.jniwrapper.Parameter;
import com.jniwrapper.util.FlagSet;
import com.jniwrapper.win32.automation.impl.IDispatchImpl;
import com.jniwrapper.win32.com.impl.IUnknownImpl;

class ReferencedValueReader extends VariantAccessor
{

  public ReferencedValueReader(Variant variant)
  {
    super(variant);
  }

  /**
   * Returns null for VT_EMPTY. Throws IllegalArgumentException for a type that has no case and no
   * array or vector flag; the message carries the unmasked type.
   */
  public Object getReferencedValue(int type)
  {
    Parameter value = null;
    Variant variant = getVariant();
    // Masking lets VT_BYREF combined with VT_I4 land on the VT_I4 case, which reads the Int32
    // behind the plVal pointer.
    switch (type & (~Variant.VT_BYREF)) {
      case Variant.VT_EMPTY:
        break;
      case Variant.VT_I2:
        value = variant.getPiVal().getReferencedObject();
        break;
      case Variant.VT_I4:
        value = variant.getPlVal().getReferencedObject();
        break;
      case Variant.VT_R4:
        value = variant.getPfltVal().getReferencedObject();
        break;
      case Variant.VT_R8:
        value = variant.getPdblVal().getReferencedObject();
        break;
      case Variant.VT_DATE:
        value = variant.getPdate().getReferencedObject();
        break;
      case Variant.VT_BSTR:
        value = variant.getPbstrVal().getReferencedObject();
        break;
      case Variant.VT_DISPATCH:
        // The referenced wrapper can be null, so auto-delete is cleared only when a wrapper is
        // present.
        IDispatchImpl dispatch = (IDispatchImpl) variant.getPpdispVal().getReferencedObject();
        if (dispatch != null)
          dispatch.setAutoDelete(false);
        value = dispatch;
        break;
      case Variant.VT_ERROR:
        value = variant.getPscode().getReferencedObject();
        break;
      case Variant.VT_BOOL:
        value = variant.getPboolVal().getReferencedObject();
        break;
      case Variant.VT_VARIANT:
        value = variant.getPvarVal().getReferencedObject();
        break;
      case Variant.VT_UNKNOWN:
        IUnknownImpl impl = (IUnknownImpl) variant.getPpunkVal().getReferencedObject();
        if (impl != null)
          impl.setAutoDelete(false);
        value = impl;
        break;
      case Variant.VT_DECIMAL:
        value = variant.getPdecVal().getReferencedObject();
        break;
      case Variant.VT_I1:
        value = variant.getPcVal().getReferencedObject();
        break;
      case Variant.VT_UI1:
        value = variant.getPbVal().getReferencedObject();
        break;
      case Variant.VT_UI2:
        value = variant.getPuiVal().getReferencedObject();
        break;
      case Variant.VT_UI4:
        value = variant.getPulVal().getReferencedObject();
        break;
      case Variant.VT_I8:
      // Both 8-byte integer kinds share the pllVal pointer.
      case Variant.VT_UI8:
        value = variant.getPllVal().getReferencedObject();
        break;
      case Variant.VT_RECORD:
        value = variant.getPvRecord();
        break;
      case Variant.VT_ARRAY:
        value = variant.getSafeArray();
        break;
      default:
        // The flag test runs on the original type, not the masked one, so an array flag combined
        // with VT_BYREF still reaches the safe array branch.
        FlagSet typeSet = new FlagSet(type);
        if (typeSet.contains(Variant.VT_ARRAY) || typeSet.contains(Variant.VT_VECTOR)) {
          value = variant.getSafeArray();
          break;
        } else
          throw new IllegalArgumentException("Unsupported variant type: " + type);
    }
    return value;
  }

}
