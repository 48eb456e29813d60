/*
 * Builds the native argument block for an IDispatch call. It holds a pointer to an array of
 * Variant arguments, a pointer to an array of DispID names, and the two counts. setArgs and
 * setNamedArgs fill the Java-side arrays and set each count, and they null the pointer when a list
 * is empty. After the structure is read or popped from native memory, readArrays uses the counts
 * just read to load both arrays through their pointers, so the counts must be read before the
 * arrays. Cloning deep-copies every argument and named argument.
 */
package com.jniwrapper.win32.automation.types;

import com.jniwrapper.ComplexArray;
import com.jniwrapper.DataBuffer;
import com.jniwrapper.ExternalArrayPointer;
import com.jniwrapper.IOPerformer;
import com.jniwrapper.Int32;
import com.jniwrapper.MemoryAccessViolationException;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

/**
 * Used by <code>Invoke</code> to pass arguments to the IDispatch object.
 * Arguments and named arguments are set with {@link #setArgs} and {@link #setNamedArgs}.
 *
 * @see com.jniwrapper.win32.automation.IDispatch
 * @see com.jniwrapper.win32.automation.ITypeInfo
 */
public class DispParams extends Structure
{
    private ComplexArray args;
    private ComplexArray namedArgs;
    private Int32 argsCount;
    private Int32 namedArgsCount;
    private ExternalArrayPointer argsPointer;
    private ExternalArrayPointer namedArgsPointer;

    /**
     * Creates DispParams initially containing no arguments and no named arguments.
     *
     * @see #setArgs
     * @see #setNamedArgs
     */
    public DispParams()
    {
        this(null, null);
    }

    /**
     * Creates DispParams holding specified arguments and named arguments.
     *
     * @param args           list of arguments (may be <code>null</code>).
     * @param namedArguments list of named arguments (may be <code>null</code>).
     */
    public DispParams(Parameter[] args, Parameter[] namedArguments)
    {
        // Both arrays start empty. The external array pointers refer to these same objects, so
        // filling an array changes what its pointer marshals.
        this.args = new ComplexArray(new Variant(), 0);
        this.namedArgs = new ComplexArray(new DispID(), 0);
        argsCount = new Int32();
        namedArgsCount = new Int32();
        argsPointer = new ExternalArrayPointer(this.args);
        namedArgsPointer = new ExternalArrayPointer(this.namedArgs);

        // The native order is the two array pointers followed by the two counts, aligned to 8
        // bytes.
        init(new Parameter[]{
            argsPointer,
            namedArgsPointer,
            argsCount,
            namedArgsCount
        }, (short) 8);

        setArgs(args);
        setNamedArgs(namedArguments);
    }

    /**
     * Creates a copy of the DispParams.
     *
     * @param source DispParams to be cloned.
     */
    public DispParams(DispParams source)
    {
        // Each argument is cloned, so the copy's Variant and DispID objects are independent of the
        // source's.
        this(copyParameters(source.getArgs()), copyParameters(source.getNamedArgs()));
    }

    private static Parameter[] copyParameters(Parameter[] parameters)
    {
        // The array must not be null; both the array and each of its elements are cloned.
        parameters = parameters.clone();
        for (int i = 0; i < parameters.length; i++)
        {
            parameters[i] = (Parameter) parameters[i].clone();
        }
        return parameters;
    }


    /**
     * Clones this <code>DispParams</code>.
     *
     * @see com.jniwrapper.Parameter#clone()
     */
    public Object clone()
    {
        return new DispParams(this);
    }

    /**
     * Overrides base implementation in order to read
     * arrays of arguments and named arguments.
     *
     * @see com.jniwrapper.Structure#read(com.jniwrapper.DataBuffer, int, boolean)
     */
    public void read(DataBuffer buf, int offset, boolean direction)
        throws MemoryAccessViolationException
    {
        // The base read loads the counts first, and readArrays then sizes the arrays from them.
        super.read(buf, offset, direction);
        readArrays();
    }

    /**
     * Overrides base implementation in order to read
     * arrays of arguments and named arguments.
     *
     * @see com.jniwrapper.Structure#pop(com.jniwrapper.DataBuffer, int, boolean)
     */
    public void pop(DataBuffer stack, int offset, boolean direction)
        throws MemoryAccessViolationException
    {
        super.pop(stack, offset, direction);
        readArrays();
    }

    protected void acceptIOPerformer(IOPerformer ioPerformer, DataBuffer buf, int offset, boolean read, boolean callback)
    {
        super.acceptIOPerformer(ioPerformer, buf, offset, read, callback);
        // The arrays are reloaded only when the parameter is read.
        if (read)
        {
            readArrays();
        }
    }

    private void readArrays()
    {
        // For example, argsCount 3 and namedArgsCount 1 read three Variants and one DispID through
        // the pointers.
        argsPointer.readArray((int)argsCount.getValue());
        namedArgsPointer.readArray((int)namedArgsCount.getValue());
    }

    /**
     * Sets arguments of the parameter.
     *
     * @param newValue arguments parameters (may be <code>null</code>).
     */
    public void setArgs(Parameter[] newValue)
    {
        setParameters(newValue, argsPointer, args, argsCount);
    }

    private void setParameters(Parameter[] newValue, ExternalArrayPointer pointer, ComplexArray complexArray, Int32 length)
    {
        // Null and empty lists are treated alike: the pointer is marked null and the count set to
        // 0, so the native side sees no array. Otherwise the count takes the list length, for
        // example 2 for two arguments, and the values are copied into the array.
        if (newValue != null && newValue.length != 0)
        {
            pointer.setNull(false);
            length.setValue(newValue.length);
            complexArray.fromParameterArray(newValue);
        }
        else
        {
            pointer.setNull(true);
            length.setValue(0);
        }
    }

    /**
     * Sets named arguments of the parameter.
     *
     * @param newValue named arguments parameters (may be <code>null</code>).
     */
    public void setNamedArgs(Parameter[] newValue)
    {
        setParameters(newValue, namedArgsPointer, namedArgs, namedArgsCount);
    }

    /**
     * Returns arguments of the parameter.
     *
     * @return arguments of the parameter.
     */
    public Parameter[] getArgs()
    {
        return args.toParameterArray();
    }

    /**
     * Returns named arguments of the parameter.
     *
     * @return named arguments of the parameter.
     */
    public Parameter[] getNamedArgs()
    {
        return namedArgs.toParameterArray();
    }

}
