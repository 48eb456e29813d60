package com.jniwrapper.util;

/**
 * Base of a type-safe enumeration: each item is a constant of its subclass holding an integer
 * value. Two items are equal when they are of the same class and hold the same value.
 * <p/>
 * <b>Sample of usage:</b>
 * <pre>
 * public static class Mode extends EnumItem {
 *     public static final Mode First = new Mode(0);
 *     public static final Mode Second = new Mode(1);
 *
 *     private Mode(int value) {
 *         super(value);
 *     }
 * }
 * </pre>
 */
public abstract class EnumItem
{
    private final int value;

    /**
     * @param value the value of the item
     */
    protected EnumItem(int value)
    {
        this.value = value;
    }

    /**
     * @return the value of the item
     */
    public int getValue()
    {
        return value;
    }

    /**
     * Tells whether this item equals one of <code>items</code>.
     *
     * @param items the items to look in; <code>null</code> entries are skipped
     * @return <code>true</code> if one of <code>items</code> equals this item
     */
    public boolean isOneOf(EnumItem[] items)
    {
        for (int i = 0; i < items.length; i++)
        {
            if (equals(items[i]))
            {
                return true;
            }
        }
        return false;
    }

    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null || obj.getClass() != getClass())
        {
            return false;
        }
        return value == ((EnumItem) obj).value;
    }

    public int hashCode()
    {
        return getClass().hashCode() * 31 + value;
    }

    public String toString()
    {
        return getClass().getName() + "[" + value + "]";
    }
}
