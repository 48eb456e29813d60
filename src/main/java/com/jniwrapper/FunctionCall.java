package com.jniwrapper;

/**
 * Executes native libraries functions.
 */
public class FunctionCall {
    protected static final Parameter[] EMPTY_PARAMS = new Parameter[0];
    private static FunctionCall sharedInstance = new FunctionCall();

    public static FunctionCall getSharedInstance() {
        return sharedInstance;
    }

    /**
     * Calls the specified native function.
     *
     * @param libraryID          ID of the library which should contain the function. The library must be loaded.
     * @param functionToCallID   ID of the function to be called
     * @param callingConvention  calling convention to be used (see {@link com.jniwrapper.Function} field)
     * @param retValueParam      Java data type representing the native return value. May be <b>null</b>.
     * @param allParamsArray     parameters used to call the function. May be <b>null</b>. Return value and variable parameters must not be included in this array.
     * @return raw return value typecasted into long
     * @throws FunctionExecutionException if an error occured during the function execution.
     */
    public long call(int libraryID, long functionToCallID, byte callingConvention,
                     Parameter retValueParam, Parameter[] allParamsArray)
            throws FunctionExecutionException {
        return invokeFunction(true, libraryID, functionToCallID, 0, 0, callingConvention, retValueParam, allParamsArray);
    }

    /**
     * Calls the specified C++ object method.
     *
     * @param address            address of the object's virtual table.
     * @param functionToCallID   virtual table index of the function to be called
     * @param callingConvention  calling convention to be used (see {@link com.jniwrapper.Function} field)
     * @param retValueParam      Java data type representing the native return value. May be <b>null</b>.
     * @param allParamsArray     parameters used to call the function. May be <b>null</b>. The "this" pointer must be the first parameter; the return value must not be included.
     * @return raw return value typecasted into long
     * @throws FunctionExecutionException if an error occured during the function execution.
     */
    public long callVirtual(long address, int functionToCallID, byte callingConvention,
                            Parameter retValueParam, Parameter[] allParamsArray)
            throws FunctionExecutionException {
        return invokeFunction(false, 0, 0, address, functionToCallID, callingConvention, retValueParam, allParamsArray);
    }

    private long invokeFunction(boolean invokeGlobalFunc, int libraryID, long functionToCallID, long address, int functionToCallIndex, byte callingConvention,
                                Parameter retValueParam, Parameter[] allParamsArray)
            throws FunctionExecutionException {

        Parameter retValueParameter = (retValueParam != null) ? retValueParam.asReturnValue() : null;
        int totalRetValueSize = (retValueParam != null) ? retValueParameter.getLength() : 0;
        int callFlags = 0;

        Parameter[] allParams = allParamsArray;
        if (allParamsArray == null) {
            allParams = EMPTY_PARAMS;
        }

        if (ParameterTypes.isTypeEncodingRequired()) {
            allParams = ParameterTypes.encodeParameters(retValueParameter, allParams);
        }

        // calculate total size of function's parameters

        int totalParametersSize = totalRetValueSize;
        int[] parameterOffsets = new int[allParams.length];
        int[] parameterAligns = new int[allParams.length];
        Parameter parameter;
        int resultParamLength;
        for (int i = 0; i < allParams.length; i++) {
            parameterOffsets[i] = totalParametersSize;
            parameter = allParams[i];
            resultParamLength = parameter.getAlignedLength();
            parameterAligns[i] = resultParamLength;
            totalParametersSize += resultParamLength;
        }

        // Fill buffer of entire parameters block 

        byte[] parametersData = new byte[totalParametersSize];

        DataBuffer dataBuffer = DataBufferFactory.getInstance().createArrayBuffer(parametersData);

        if (retValueParameter != null) {
            retValueParameter.write(dataBuffer, 0, false);
            callFlags |= retValueParameter.getCallFlags();
        }

        for (int i = 0; i < allParams.length; i++) {
            parameter = allParams[i];
            parameter.pushArgument(dataBuffer, parameterOffsets[i], false);
        }

        long result = 0;
        if (invokeGlobalFunc) {
            result = Function.invokeCFunc(libraryID, functionToCallID, callingConvention,
                    parametersData, totalParametersSize,
                    totalRetValueSize, parameterAligns, callFlags);
        }
        else {
            result = Function.invokeVirtualFunc(address, functionToCallIndex, callingConvention,
                    parametersData, totalParametersSize,
                    totalRetValueSize, parameterAligns, callFlags);
        }

        if (retValueParameter != null) {
            retValueParameter.read(dataBuffer, 0, false);
        }
        for (int i = 0; i < allParams.length; i++) {
            parameter = allParams[i];
            parameter.popArgument(dataBuffer, parameterOffsets[i], false);
        }

        return result;
    }
}
