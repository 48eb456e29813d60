package com.jniwrapper;

import com.jniwrapper.util.Logger;

import java.util.Stack;

/**
 * <code>Parameter</code> that represents callback function that can be passed as an argument to
 * <code>Function</code> invocation.
 *
 *
 */
public abstract class Callback extends Parameter
{
    private static final Logger LOGGER;
    private byte callingConvention = Function.defaultCallingConvention;
    private int callDepth = 0;
    private Stack stateStack = new Stack();
    private Parameter[] parameters;
    private Parameter returnValue;
    private long nativeInstance = 0;
    private boolean useFieldsForCallbackParameters = true;
    private long _resultFlags = 0;
    private byte[] parameterBytes = null;

    static
    {
        LOGGER = Logger.getInstance(Callback.class);
    }

    /**
     * Constructs new callback function. The <code>callback(...)</code>
     * method should be overridden in the derived class.
     */
    protected Callback()
    {
        super(null, 0);
        Library.ensureNativeCode();
    }

    /**
     * Constructs new callback function.
     * <p/>
     * Sometimes using <code>parameters</code> and <code>returnValue</code> fields usage
     * may cause a problem. For example if more than one callback is installed to different
     * function calls, and all those callbacks access to the same
     * <code>parameters</code> and <code>returnValue</code>, then at least one callback
     * could not get parameters required.
     * <p/>
     * In order to solve such problems there is special flag that can be used for preventing <b>Callback</b>
     * from using these fields.
     * <p/>
     * The simplest way to solve the problem is to prohibit using <b>Callback</b> fields.
     * When callback occurrence takes place so the <b>Callback</b> instance will construct
     * parameters and returnValue from scratch. As a result <b>Callback</b> caller
     * must use built-in call back data buffers.
     * A callback methods signature should be as follows:
     * <p/>
     * <pre>
     * <font
     *  color="#800000">void</font> callback(<font
     *   color="#800000">Parameter</font>[] parameters,
     *  <font
     *     color="#800000">Parameter</font> returnValue)
     * </pre>
     *
     * @param paramaters  parameters stuct
     * @param returnValue return value holder
     */
    public Callback(Parameter[] paramaters, Parameter returnValue)
    {
        this();
        init(paramaters, returnValue);
    }

    protected boolean isUseFieldsForCallbackParameters()
    {
        return useFieldsForCallbackParameters;
    }

    /**
     * Sets the using mode of the fields for callback parameters.
     * <p/>
     * If <code>useFields</code> is <code>false</code>, then parameters and return value of callback
     * are constructed when the callback is called and any parameter values can be accessed inside of callback function.
     * Otherwise <code>callback()</code> method may access to the parameter values and return value only
     * throw the callnack's fields.
     *
     * @param useFields <code>true</code> if fields of callback may be used for parameter values and return value,
     *                  otherwise <code>false</code>
     */
    protected void setUseFieldsForCallbackParameters(boolean useFields)
    {
        useFieldsForCallbackParameters = useFields;
    }

    protected void init(Parameter[] paramaters, Parameter returnValue)
    {
        this.parameters = paramaters;
        this.returnValue = returnValue;
        if (this.returnValue != null)
        {
            _resultFlags = returnValue.getCallFlags();
        }

        if (ParameterTypes.isTypeEncodingRequired())
        {
            Parameter[] params = ParameterTypes.encodeCallbackParameters(this.returnValue, this.parameters);

            parameterBytes = new byte[params.length * 4];
            DataBuffer buffer = DataBufferFactory.getInstance().createArrayBuffer(parameterBytes);
            for (int i = 0; i < params.length; i++)
            {
                params[i].push(buffer, i * 4, false);
            }
        }
    }

    /**
     * Parameters of this callback. Inside of <code>callback()</code> member function
     * argument values can be found in this parameters object.
     * <br>
     * But if <code>useFieldsForCallbackParameters</code> is set to <b>false</b>
     * then a new paramters object will be available inside of <code>callback()</code> method
     *
     * @return Parameters of this callback.
     */
    protected Parameter[] getParameters()
    {
        return parameters;
    }

    /**
     * Return value for this callback. After this function call any result of a computation
     * should be set as value of this return value and <code>callback()</code> method
     * should not return anything.
     * <br>
     * But if <code>useFieldsForCallbackParameters</code> is set to <code>false</code>
     * then a new return value object will be available inside of <code>callback()</code> method
     *
     * @return return value for this callback.
     */
    protected Parameter getReturnValue()
    {
        return returnValue;
    }

    private Parameter[] getCallbackParameters()
    {
        if (useFieldsForCallbackParameters)
        {
            return parameters;
        }
        return cloneParameters();
    }

    private Parameter getCallbackReturnValue()
    {
        if (useFieldsForCallbackParameters)
        {
            return returnValue;
        }
        return createReturnValueByFields();
    }

    /**
     * Callback function.
     */
    public abstract void callback();

    private long enterPoint(long argsHandle, int argsLength)
    {
        callDepth++;
        try
        {
            MemoryBuffer argsBuffer = DataBufferFactory.getInstance().createExternMemoryBuffer(argsHandle, argsLength);

            boolean isChild = isChildCall();

            if (useFieldsForCallbackParameters && isChild)
            {
                saveState();
            }

            try
            {
                Parameter[] params = getCallbackParameters();
                Parameter retVal = getCallbackReturnValue();

                popArguments(params, argsBuffer);

                try
                {
                    callback(params, retVal);
                }
                catch (Throwable th)
                {
                    LOGGER.error("", th);
                }

                return pushArguments(params, retVal, argsBuffer);
            }
            finally
            {
                if (useFieldsForCallbackParameters && isChild)
                {
                    restoreState();
                }
            }
        }
        catch (Throwable th)
        {
            LOGGER.error("", th);
        }
        finally
        {
            callDepth--;
        }
        return 0;
    }

    /**
     * Callback's entry point. Called on every callback occurrence with the actual
     * parameters and the return value holder.
     * <br>
     * The default implementation calls <code>callback()</code> only when
     * <code>useFieldsForCallbackParameters</code> is <b>true</b>.
     * Override this method to handle the callback when <code>useFieldsForCallbackParameters</code>
     * is <b>false</b>.
     *
     * @param params parameters array populated with actual parameters
     * @param retVal return value holder
     */
    protected void callback(Parameter[] params, Parameter retVal)
    {
        if (useFieldsForCallbackParameters)
        {
            callback();
        }
    }

    private Parameter[] cloneParameters()
    {
        Parameter[] result = new Parameter[parameters.length];
        for (int i = 0; i < parameters.length; i++)
        {
            result[i] = (Parameter) parameters[i].clone();
        }

        return result;
    }

    /**
     * Creates a new return value copied from the callback value.
     * <br>Every time callback occurs method <code>createReturnValueByFields()</code> is called
     * and new result value is constructed
     *
     * @return Return callback result
     */
    protected Parameter createReturnValueByFields()
    {
        return returnValue == null ? null : (Parameter) returnValue.clone();
    }

    private static long pushArguments(Parameter[] parameters, Parameter result, DataBuffer argsBuffer)
    {
        long resultPtr = 0;
        int argsOffset = 0;
        for (int i = 0; i < parameters.length; i++)
        {
            parameters[i].push(argsBuffer, argsOffset, true);
            argsOffset += PlatformContext.getAlignedParameterLength(parameters[i]);
        }

        if (result != null)
        {
            MemoryBuffer buff = DataBufferFactory.getInstance().allocateMemoryBuffer(result.getLength());
            result.write(buff, 0, false);
            resultPtr = buff.getHandle();
        }

        return resultPtr;
    }

    private static void popArguments(Parameter[] parameters, DataBuffer argsBuffer)
    {
        int argsOffset = 0;
        for (int i = 0; i < parameters.length; i++)
        {
            parameters[i].pop(argsBuffer, argsOffset, true);
            argsOffset += PlatformContext.getAlignedParameterLength(parameters[i]);
        }
    }

    protected boolean isChildCall()
    {
        return callDepth > 1;
    }

    protected void saveState()
    {
        byte[][] paramData = new byte[parameters.length][];

        for (int i = 0; i < parameters.length; i++)
        {
            Parameter param = parameters[i];
            if (param instanceof Pointer)
            {
                Pointer.Void ptr = new Pointer.Void();
                ((Pointer) param).asVoidPointer(ptr);
                paramData[i] = toByteArray(ptr);
            }
            else
            {
                paramData[i] = toByteArray(param);
            }
        }

        byte[] retData = returnValue == null ? null : toByteArray(returnValue);
        BufferPair pair = new BufferPair(paramData, retData);
        stateStack.push(pair);
    }

    protected void restoreState()
    {
        if (stateStack.isEmpty())
        {
            return;
        }

        BufferPair pair = (BufferPair) stateStack.pop();
        for (int i = 0; i < parameters.length; i++)
        {
            Parameter param = parameters[i];
            if (param instanceof Pointer)
            {
                Pointer.Void ptr = new Pointer.Void();
                ptr.read(pair.getChunks()[i], 0);
                ptr.asTypedPointer((Pointer) param);
            }
            else
            {
                param.read(pair.getChunks()[i], 0);
            }
        }

        if (returnValue != null)
        {
            returnValue.read(pair.getHeader(), 0);
        }
    }

    private int getReturnValueLength()
    {
        if (returnValue == null)
        {
            return 0;
        }
        return returnValue.getLength();
    }

    private int getParametersLength()
    {
        int length = 0;
        int alignment = PlatformContext.getParameterAlignment();

        for (int i = 0; i < parameters.length; i++)
        {
            Parameter param = parameters[i];
            length += ((param.getLength() + alignment - 1) / alignment) * alignment;
        }

        return length;
    }

    private native long createNativeFunctionInstance() throws MemoryAccessViolationException;

    private static native void releaseNativeFunctionInstance(long pPointer);

    public int getLength()
    {
        return Pointer.POINTER_LENGTH;
    }

    public Object clone()
    {
        throw new UnsupportedOperationException();
    }

    public void dispose()
    {
        if (nativeInstance != 0)
        {
            releaseNativeFunctionInstance(nativeInstance);
            nativeInstance = 0;
        }
    }

    public void write(DataBuffer data, int offset, boolean isByValue) throws MemoryAccessViolationException
    {
        if (nativeInstance == 0)
        {
            nativeInstance = createNativeFunctionInstance();
        }

        data.writeCallbackReference(offset, nativeInstance);
    }

    public void read(DataBuffer data, int offset, boolean isByValue) throws MemoryAccessViolationException
    {
    }

    /**
     * Sets calling convention. Zero selects the default calling convention.
     *
     * @param value calling convention for the callback function to set
     */
    public void setCallingConvention(byte value)
    {
        if (value == Function.DEFAULT_CALLING_CONVENTION)
        {
            callingConvention = Function.defaultCallingConvention;
        }
        else
        {
            callingConvention = value;
        }
    }

    /**
     * Gets calling convention for current callback function.
     *
     * @return calling convention
     */
    public byte getCallingConvention()
    {
        return callingConvention;
    }


    public String getDebugInfo()
    {
        return "Callback";
    }
}
