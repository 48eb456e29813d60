/*
 * Looks up functions of one native library by name and keeps the ones it finds in a SoftCache.
 * When only a name was given, the library is opened on first use.
 */
package com.jniwrapper.util;

import com.jniwrapper.Function;
import com.jniwrapper.Library;
import com.jniwrapper.Parameter;

public class FunctionCache {

    private SoftCache cache = new SoftCache();
    private String libraryName;
    private Library library;

    public FunctionCache(String name) {
        if (name == null || "".equals(name)) {
            throw new IllegalArgumentException("Library name must not be be emtpy or null.");
        }
        this.libraryName = name;
    }

    public FunctionCache(Library library) {
        if (library == null) {
            throw new NullPointerException();
        }
        this.library = library;
        libraryName = null;
    }

    /**
     * Creates and loads the library on the first call only; a Library passed to the constructor is
     * used as given and is never loaded here.
     */
    private Library ensureLibrary() {
        if (library == null) {
            if (libraryName == null || "".equals(libraryName)) {
                throw new IllegalStateException("Library name is not configured.");
            }
            library = new Library(libraryName);
            library.load();
        }
        return library;
    }

    public Function getFunction(String name) {
        Function result = (Function) cache.get(name);
        if (result != null) {
            return result;
        }
        // A null result is not cached, so a missing function is looked up in the library again on
        // every call.
        result = ensureLibrary().getFunction(name);
        if (result != null) {
            cache.put(name, result);
        }
        return result;
    }

    public void getVariable(String name, Parameter parameter) {
        ensureLibrary().getVariable(name, parameter);
    }
}
