package com.jniwrapper;

import java.io.File;

/**
 * Represents a native code library (DLL in Windows or shared library in Unix OS).
 */
public class Library {

    public static final String NATIVE_CODE = "jniwrap";

    private static boolean nativeCodeLoaded = false;

    private String libraryName;
    private LibraryResource resource;

    private static LibraryLoader defaultLoader = null;

    /**
     * Constructs a <code>Library</code> instance.
     *
     * @param name name of the library
     */
    public Library(String name) {
        libraryName = name;
    }

    /**
     * Loads the <code>jniwrap</code> library using the given loader, if it was not loaded.
     *
     * @param loader Loader to be used for finding the library.
     * @throws SecurityException    if there is a security manager and its checkLink method denies loading
     * @throws UnsatisfiedLinkError if the library could not be loaded
     */
    public static void loadNativeCode(LibraryLoader loader)
            throws SecurityException, UnsatisfiedLinkError {
        if (!nativeCodeLoaded) {
            loader.loadLibrary(NATIVE_CODE);
            nativeCodeLoaded = true;
        }
    }

    /**
     * Loads the <code>jniwrap</code> library by specifying the library path directly.
     *
     * @param absolutePath Absolute (with all path elements) filename of the library to be loaded.
     * @throws SecurityException    if there is a security manager and its checkLink method denies loading
     * @throws UnsatisfiedLinkError if the library could not be loaded
     * @see {@link #ensureNativeCode()}
     */
    public static void loadNativeCode(String absolutePath)
            throws SecurityException, UnsatisfiedLinkError {

        if (!nativeCodeLoaded) {
            System.load(absolutePath);
            nativeCodeLoaded = true;
        }
    }

    /**
     * Loads the <code>jniwrap</code> library, if it was not loaded.
     *
     * @throws SecurityException    if there is a security manager and its checkLink method denies loading
     * @throws UnsatisfiedLinkError if the library could not be loaded
     * @see #loadNativeCode(LibraryLoader)
     * @see #loadNativeCode(String)
     * @see #ensureNativeCode()
     */
    public static void loadNativeCode()
            throws SecurityException, UnsatisfiedLinkError {
        loadNativeCode(getDefaultLibraryLoader());
    }

    /**
     * Force the library to load, if it does not yet.
     *
     * @throws SecurityException    if there is a security manager and its checkLink method denies loading
     * @throws UnsatisfiedLinkError if the library could not be loaded
     * @see #loadNativeCode(LibraryLoader)
     * @see #loadNativeCode(String)
     * @see #loadNativeCode()
     */
    public static void ensureNativeCode() {
        if (!nativeCodeLoaded) {
            loadNativeCode();
        }
    }

    /**
     * Loads the library using the default library loader.
     *
     * @throws LibraryNotFoundException if the library is not found in any of the predefined locations
     * @see #getDefaultLibraryLoader()
     * @see #load(java.io.File)
     * @see #load(com.jniwrapper.LibraryLoader)
     * @see {@link #ensureNativeCode()}
     */
    public void load() throws LibraryNotFoundException {
        ensureNativeCode();

        if (isLoaded()) {
            return;
        }

        File f = getDefaultLibraryLoader().findLibrary(libraryName);
        if (f == null) {
            throw new LibraryNotFoundException(libraryName);
        }
        loadLibraryFile(f.getAbsolutePath());
    }

    private void loadLibraryFile(String fileName) throws LibraryNotFoundException {
        int libID = loadLibrary(fileName);
        resource = new LibraryResource(libID);
        NativeResourceCollector.getInstance().addNativeResource(this, resource);
    }

    /**
     * Loads the library from the selected directory.
     *
     * @param libraryDir directory which should contain the library
     * @throws LibraryNotFoundException if the specified directory does not contain this library
     * @see {@link #ensureNativeCode()}
     */
    public void load(File libraryDir) throws LibraryNotFoundException {
        ensureNativeCode();

        if (isLoaded()) {
            return;
        }

        loadLibraryFile(new File(libraryDir, libraryName).getAbsolutePath());
    }

    /**
     * Loads the library using the specified library loader.
     *
     * @param loader the library loader to be used
     * @throws LibraryNotFoundException if the loader cannot locate the library file on the disk
     * @see {@link #ensureNativeCode()}
     */
    public void load(LibraryLoader loader) throws LibraryNotFoundException {
        ensureNativeCode();

        if (isLoaded()) {
            return;
        }

        File f = loader.findLibrary(libraryName);
        if (f == null) {
            throw new LibraryNotFoundException(libraryName);
        }
        loadLibraryFile(f.getAbsolutePath());
    }

    /**
     * Loads the library, searching for it with the specified class loader.
     *
     * @param clsLoader class loader used to find the library
     */
    public void load(ClassLoader clsLoader) {
        ensureNativeCode();

        if (isLoaded()) {
            return;
        }

        File f = new DefaultLibraryLoader.PrivilegedFileFinder(clsLoader, "", libraryName).findFile(libraryName);
        if (f == null) {
            throw new LibraryNotFoundException(libraryName);
        }
        loadLibraryFile(f.getAbsolutePath());
    }

    /**
     * Clears library resources.
     */
    protected void unload() {
        resource.unload();
    }

    /**
     * Returns <b>true</b> if the library is loaded.
     *
     * @return library status
     */
    public boolean isLoaded() {
        if (resource != null) {
            return resource.isLoaded();
        }
        return false;
    }

    /**
     * Returns the name of this library.
     *
     * @return library name
     */
    public String getName() {
        return libraryName;
    }

    int getLibraryId() {
        return resource.getLibID();
    }

    /**
     * Returns the function from this library with the specified name.
     *
     * @param name           name of the function to be returned
     * @param parameterTypes function prototype (data types of function's parameters)
     * @return the function
     * @throws NoSuchFunctionException  if the library does not contain a function with such a name.
     * @throws LibraryNotFoundException if the library is not loaded
     * @see {@link #getFunction(String)}
     */
    public Function getFunction(String name, Class[] parameterTypes)
            throws NoSuchFunctionException, LibraryNotFoundException {
        if (!isLoaded()) {
            load();
        }
        return new Function(this, name);
    }

    /**
     * Returns the function from this library with the specified name.
     *
     * @param name           name of the function to be returned
     * @return the function
     * @throws NoSuchFunctionException  if the library does not contain a function with such a name.
     * @throws LibraryNotFoundException if the library is not loaded
     * @see {@link #getFunction(String, Class[])}
     */
    public Function getFunction(String name) throws NoSuchFunctionException, LibraryNotFoundException {
        return getFunction(name, null);
    }

    /**
     * Initializes the selected <code>param</code> with the library's global variable.
     *
     * @param name  name of the library variable
     * @param param parameter which will be used to access the variable
     * @throws NoSuchVariableException  if there is no variable with such name
     * @throws LibraryNotFoundException if the library is not loaded
     */
    public void getVariable(String name, Parameter param)
            throws NoSuchVariableException {
        if (!isLoaded()) {
            load();
        }
        long varHandle = getVariableHandle(getLibraryId(), name);
        Pointer p = new Pointer(param);
        Pointer.Void pVoid = new Pointer.Void(varHandle);
        pVoid.asTypedPointer(p);
        // keeps this library referenced for as long as param is alive
        NativeResourceCollector.getInstance().addNativeResource(param, new VariableResource(this));
    }

    /**
     * Returns the default instance of {@link LibraryLoader}.
     * Default instance is {@link DefaultLibraryLoader} and should be used
     * for most of common cases. Otherwise a user-defined library loader
     * can be set using {@link #setDefaultLibraryLoader(LibraryLoader)}.
     *
     * @return default library loader
     * @see #setDefaultLibraryLoader(LibraryLoader)        
     * @see DefaultLibraryLoader
     */
    public static LibraryLoader getDefaultLibraryLoader() {
        if (defaultLoader == null) {
            defaultLoader = DefaultLibraryLoader.getInstance();
        }
        return defaultLoader;
    }

    /**
     * Sets the default library loader. This loader is used by JNIWrapper
     * to find common libraries in certain cases.
     *
     * @param libraryLoader library loader that will be used by default
     * @see #getDefaultLibraryLoader()         
     */

    public static void setDefaultLibraryLoader(LibraryLoader libraryLoader) {
        Library.defaultLoader = libraryLoader;
    }

    private static native int loadLibrary(String file) throws LibraryNotFoundException;

    private static native void freeLibrary(int libId);

    private static native long getVariableHandle(int libId, String varName)
            throws NoSuchVariableException;

    private static class LibraryResource implements NativeResource {

        private boolean loaded;
        private int libraryId;

        public LibraryResource(int id) {
            libraryId = id;
            loaded = true;
        }

        public boolean isLoaded() {
            return loaded;
        }

        public int getLibID() {
            return libraryId;
        }

        public void unload() {
            if (loaded) {
                freeLibrary(libraryId);
            }
            loaded = false;
        }

        public void release() throws Throwable {
            unload();
        }
    }

    private static class VariableResource implements NativeResource {
        private Library library;

        public VariableResource(Library library) {
            this.library = library;
        }

        public void release() throws Throwable {
            library = null;
        }

    }
}
