package com.jniwrapper.win32.automation.types;

/**
 * VARIANTARG: a Variant passed as an argument.
 */
public class VariantArg extends Variant
{
    public VariantArg()
    {
    }

    public VariantArg(Variant that)
    {
        super(that);
    }

    public Object clone()
    {
        return new VariantArg(this);
    }
}
