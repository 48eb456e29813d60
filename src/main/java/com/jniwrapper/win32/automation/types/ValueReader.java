/*
 * Turns a variant's contents into a Java object by exact variant type. getValue returns the member
 * that matches the type, while readValue makes the same getter calls and drops their results. Both
 * fall back to the safe array whenever the type carries the VT_ARRAY or VT_VECTOR flag.
 */
package com.jniwrapper.win32.automation.types;

import com.jniwrapper.Parameter;
import com.jniwrapper.util.FlagSet;
import com.jniwrapper.win32.automation.impl.IDispatchImpl;
import com.jniwrapper.win32.com.impl.IUnknownImpl;

class ValueReader extends VariantAccessor
{
  public ValueReader(Variant variant)
  {
    super(variant);
  }

  /**
   * The type is compared as given, without removing VT_BYREF. A by-reference type therefore
   * succeeds here only if it also carries an array or vector flag; otherwise it ends in
   * IllegalArgumentException.
   */
  public Object getValue(int type)
  {
    Parameter value = null;
    Variant variant = getVariant();
    switch (type) {
      case Variant.VT_EMPTY:
      // Empty and null variants both yield null.
      case Variant.VT_NULL:
        break;
      case Variant.VT_I2:
        value = variant.getIVal();
        break;
      case Variant.VT_I4:
        value = variant.getLVal();
        break;
      case Variant.VT_R4:
        value = variant.getFltVal();
        break;
      case Variant.VT_R8:
        value = variant.getDblVal();
        break;
      case Variant.VT_DATE:
        value = variant.getDate();
        break;
      case Variant.VT_BSTR:
        value = variant.getBstrVal();
        break;
      case Variant.VT_DISPATCH:
        // The interface wrapper is handed out with auto-delete cleared.
        IDispatchImpl dispatch = (IDispatchImpl) variant.getPdispVal();
        dispatch.setAutoDelete(false);
        value = dispatch;
        break;
      case Variant.VT_ERROR:
        value = variant.getScode();
        break;
      case Variant.VT_BOOL:
        value = variant.getBoolVal();
        break;
      case Variant.VT_VARIANT:
        // Unlike the other cases, this one reads through the pvarVal pointer and returns the
        // Variant it refers to.
        value = variant.getPvarVal().getReferencedObject();
        break;
      case Variant.VT_UNKNOWN:
        IUnknownImpl impl = (IUnknownImpl) variant.getPunkVal();
        impl.setAutoDelete(false);
        value = impl;
        break;
      case Variant.VT_DECIMAL:
        value = variant.getDecVal();
        break;
      case Variant.VT_I1:
        value = variant.getCVal();
        break;
      case Variant.VT_UI1:
        value = variant.getBVal();
        break;
      case Variant.VT_UI2:
        value = variant.getUiVal();
        break;
      case Variant.VT_UI4:
        value = variant.getUlVal();
        break;
      case Variant.VT_I8:
      // Signed and unsigned 64-bit kinds are both read through the same llVal member.
      case Variant.VT_UI8:
        value = variant.getLlVal();
        break;
      case Variant.VT_RECORD:
        value = variant.getPvRecord();
        break;
      default:
        FlagSet typeSet = new FlagSet(type);
        if (typeSet.contains(Variant.VT_ARRAY) || typeSet.contains(Variant.VT_VECTOR)) {
          value = variant.getSafeArray();
          break;
        }
        else
          throw new IllegalArgumentException("Unsupported variant type: " + type);
    }
    return value;
  }

  /**
   * Calls the getter that getValue would use for the type and discards the result, so only the
   * call itself matters. An unmatched type, including VT_EMPTY and VT_NULL, does nothing instead
   * of throwing.
   */
  void readValue(int type)
  {
    Variant variant = getVariant();
    switch (type)
    {
      case Variant.VT_I2:
        variant.getIVal();
        break;
      case Variant.VT_I4:
        variant.getLVal();
        break;
      case Variant.VT_R4:
        variant.getFltVal();
        break;
      case Variant.VT_R8:
        variant.getDblVal();
        break;
      case Variant.VT_DATE:
        variant.getDate();
        break;
      case Variant.VT_BSTR:
        variant.getBstrVal();
        break;
      case Variant.VT_DISPATCH:
        variant.getPdispVal();
        break;
      case Variant.VT_ERROR:
        variant.getScode();
        break;
      case Variant.VT_BOOL:
        variant.getBoolVal();
        break;
      case Variant.VT_VARIANT:
        variant.getPvarVal();
        break;
      case Variant.VT_UNKNOWN:
        variant.getPunkVal();
        break;
      case Variant.VT_DECIMAL:
        variant.getDecVal();
        break;
      case Variant.VT_I1:
        variant.getCVal();
        break;
      case Variant.VT_UI1:
        variant.getBVal();
        break;
      case Variant.VT_UI2:
        variant.getUiVal();
        break;
      case Variant.VT_UI4:
        variant.getUlVal();
        break;
      case Variant.VT_I8:
      case Variant.VT_UI8:
        variant.getLlVal();
        break;
      case Variant.VT_RECORD:
        variant.getPvRecord();
        break;
      default:
        // The flags are tested on the full type here too; with neither flag present the switch
        // ends quietly.
        FlagSet typeSet = new FlagSet(type);
        if (typeSet.contains(Variant.VT_ARRAY) || typeSet.contains(Variant.VT_VECTOR)) {
          variant.getSafeArray();
          break;
        }
    }
  }
}
