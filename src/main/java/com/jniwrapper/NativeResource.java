package com.jniwrapper;

/**
 * A native resource that NativeResourceCollector releases once its owner is garbage.
 */
public interface NativeResource {
    void release() throws Throwable;
}
