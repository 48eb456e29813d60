package com.jniwrapper;

/**
 * This class wraps the C function that is loaded from the shared library.
 * After a function has been loaded from the shared library the JNI wrapper allows invoking
 * it from the Java code.
 * The function loading is done within the constructor so the only thing the programmer
 * needs to do is to call <code>invoke()</code> method as many times as it is known to be
 * necessary to call the original function.
 */
public class Function {

    /**
     * Do not specify any calling convention and use default convention instead
     */
    public static final byte DEFAULT_CALLING_CONVENTION = 0;

    /**
     * Specifies CDECL calling convention to use
     */
    public static final byte CDECL_CALLING_CONVENTION = 1;

    /**
     * Specifies STDCALL calling convention to use
     */
    public static final byte STDCALL_CALLING_CONVENTION = 2;

    /**
     * Default calling convention of the platform.
     */
    static final byte defaultCallingConvention = PlatformContext.getDefaultCallingConvention();

    private byte callingConvention = defaultCallingConvention;
    private final Library library;
    private final String functionName;
    private long handle;

    /**
     * Library used by functions created from a raw function handle.
     */
    public static final NullLibrary NULL_LIBRARY = new NullLibrary();

    Function(Library library, String name) throws NoSuchFunctionException {
        this.library = library;
        this.functionName = name;
        this.handle = loadFunc(this.library.getLibraryId(), this.functionName);
        NativeResourceCollector.getInstance().addNativeResource(this, new FunctionResource(this.library, handle));
    }

    Function(long handle, byte callingConvention) {
        this(handle, callingConvention, "0x" + Long.toHexString(handle));
    }

    Function(long handle, byte callingConvention, String name) {
        this.library = NULL_LIBRARY;
        this.functionName = name;
        this.handle = handle;
        this.callingConvention = callingConvention;
    }

    private FunctionCall getFunctionCall() {
        return FunctionCall.getSharedInstance();
    }

    /**
     * Sets the calling convention to use with this function.
     * Possible values are: DEFAULT_CALLING_CONVENTION (the default one), CDECL_CALLING_CONVENTION, STDCALL_CALLING_CONVENTION.
     * The choice of a calling convention is performed individually for every function being called.
     * @see #DEFAULT_CALLING_CONVENTION
     */
    public void setCallingConvention(byte callingConvention) {
        if (callingConvention == DEFAULT_CALLING_CONVENTION) {
            this.callingConvention = Function.defaultCallingConvention;
        } else {
            this.callingConvention = callingConvention;
        }
    }

    private Library getLibrary() {
        return library;
    }

    final long getHandle() {
        return handle;
    }

    public byte getCallingConvention() {
        return callingConvention;
    }

    /**
     * Returns the name of a function.
     * @return the name of a function
     */
    public String getName() {
        return functionName;
    }

    private static class FunctionResource implements NativeResource {

        private Library library;
        private long handle;

        public FunctionResource(Library library, long handle) {
            this.library = library;
            this.handle = handle;
        }

        public void release() throws Throwable {
            if (handle != 0) {
                unloadFunc(this.library.getLibraryId(), this.handle);
            }
            handle = 0;
            library = null;
        }
    }

    /**
     * Returns the result of a function call. Result size is defined by resultParameter length.
     *
     * @param resultParameter a <code>Parameter</code> object that defines the type of result that will be returned by the function.
     * It can be <code>null</code> if a function has 'void' as a return type.
     * @param parameters parameters that will be passed to the function. Can be <code>null</code>
     * if the function has no parameters at all.
     * @return 32/64-bit value that contains the function call result
     * @throws FunctionExecutionException
     */
    public long invoke(Parameter resultParameter, Parameter[] parameters) throws FunctionExecutionException {
        return getFunctionCall().call(getLibrary().getLibraryId(), getHandle(), getCallingConvention(), resultParameter, parameters);
    }

    /**
     * Invokes the function taking no arguments.
     */
    public final long invoke(Parameter result) throws FunctionExecutionException {
        return invoke(result, (Parameter[]) null);
    }

    /**
     * Invokes the function taking one argument.
     */
    public final long invoke(Parameter result, Parameter p1) throws FunctionExecutionException {
        return invoke(result, new Parameter[]{p1});
    }

    /**
     * Invokes the function taking two arguments.
     */
    public final long invoke(Parameter result, Parameter p1, Parameter p2) throws FunctionExecutionException {
        return invoke(result, new Parameter[]{p1, p2});
    }

    /**
     * Invokes the function taking three arguments.
     */
    public final long invoke(Parameter result, Parameter p1, Parameter p2, Parameter p3) throws FunctionExecutionException {
        return invoke(result, new Parameter[]{p1, p2, p3});
    }

    /**
     * Invokes the function taking four arguments.
     */
    public final long invoke(Parameter result, Parameter p1, Parameter p2, Parameter p3, Parameter p4)
            throws FunctionExecutionException {
        return invoke(result, new Parameter[]{p1, p2, p3, p4});
    }

    public static long call(String library, String function, Parameter result, Parameter[] parameters) throws FunctionExecutionException {
        Library libraryObj = new Library(library);
        Function functionObj = libraryObj.getFunction(function, null);
        return functionObj.invoke(result, parameters);
    }

    public final static long call(String library, String function, Parameter result) throws FunctionExecutionException {
        return call(library, function, result, (Parameter[]) null);
    }

    public final static long call(String library, String function, Parameter result, Parameter p1) throws FunctionExecutionException {
        return call(library, function, result, new Parameter[]{p1});
    }

    public final static long call(String library, String function, Parameter result, Parameter p1, Parameter p2) throws FunctionExecutionException {
        return call(library, function, result, new Parameter[]{p1, p2});
    }

    public final static long call(String library, String function, Parameter result, Parameter p1, Parameter p2, Parameter p3) throws FunctionExecutionException {
        return call(library, function, result, new Parameter[]{p1, p2, p3});
    }

    public final static long call(String library, String function, Parameter result, Parameter p1, Parameter p2, Parameter p3, Parameter p4)
            throws FunctionExecutionException {
        return call(library, function, result, new Parameter[]{p1, p2, p3, p4});
    }

    static final native long invokeCFunc(int library, long function, byte callingConvention, byte[] block, int blockSize,
                                         int retSize, int[] slotSizes, int callFlags)
            throws FunctionExecutionException;

    static final native long invokeVirtualFunc(long vtbl, int index, byte callingConvention, byte[] block, int blockSize,
                                               int retSize, int[] slotSizes, int callFlags)
            throws FunctionExecutionException;

    static final native long loadFunc(int library, String functionName) throws NoSuchFunctionException;

    static final native void unloadFunc(int library, long functionHandle);
}
