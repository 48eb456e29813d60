package com.jniwrapper.win32.automation.types;

/**
 * Base of the helpers that read and write the value of one Variant.
 */
abstract class VariantAccessor
{
    private final Variant variant;

    public VariantAccessor(Variant variant)
    {
        this.variant = variant;
    }

    Variant getVariant()
    {
        return variant;
    }
}
