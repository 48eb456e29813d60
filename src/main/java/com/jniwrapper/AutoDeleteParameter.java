package com.jniwrapper;

/**
 * A parameter that owns a native resource (a string, an array, an interface pointer) and frees it
 * when it is no longer used, unless auto delete is turned off.
 */
public interface AutoDeleteParameter
{
    /**
     * Tells whether the native resource is freed automatically.
     *
     * @return <code>true</code> if the parameter is in the auto delete mode
     */
    boolean isAutoDelete();

    /**
     * Turns the automatic freeing of the native resource on or off.
     *
     * @param autoDelete <code>true</code> to free the resource automatically
     */
    void setAutoDelete(boolean autoDelete);
}
