/*
 * Adapts native virtual-table callbacks into calls on public Java methods of server objects. Each
 * VirtualMethodCallback is given a parameter template; its constructor derives Java parameter
 * types from that template, finds a matching method on the meta info's instance class and makes it
 * accessible. When native code calls through the table, callback receives the interface pointer
 * plus the arguments. It asks the meta info for the server instance behind that pointer, unwraps
 * pointer arguments and invokes the method. It then writes the result into the native return slot
 * or into an out-only pointer argument. Exceptions become HResult codes when the return slot is an
 * HResult and are rethrown otherwise.
 */
package com.jniwrapper.win32.com.server;

import com.jniwrapper.Callback;
import com.jniwrapper.JNIWrapperException;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.StringParameter;
import com.jniwrapper.Structure;
import com.jniwrapper.util.Logger;
import com.jniwrapper.win32.HResult;
import com.jniwrapper.win32.com.ComException;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * This class is an adapter for converting callbacks based on virtual tables into
 * object method calls.
 */
public class CoInterfaceVTBL extends Structure {

    private static final Logger logger = Logger.getInstance(CoInterfaceVTBL.class);

    /**
     * Shared by every callback of this table: it supplies the instance class for method lookup at
     * construction and maps interface pointers to server instances at call time.
     */
    private final CoClassMetaInfo coClassInfo;

    /**
     * Creates a virtual table bound to the given class meta information.
     * @param coClassInfo   a class, that can find method called from callback for a particular object
     */
    protected CoInterfaceVTBL(CoClassMetaInfo coClassInfo) {
        this.coClassInfo = coClassInfo;
    }

    // Like Class.getMethod, but if there is no exact match it also accepts a method
    // whose parameter types are assignable from the given ones
    private static Method findMethod(CoClassMetaInfo coClassInfo, String name, Class[] parameters) {
        // An exact lookup comes first. The fallback takes the first public method, in getMethods
        // order, that has the same name and parameter count and whose every declared type is
        // assignable from the given type. A given subclass of a declared parameter type therefore
        // still matches.
        Class klass = coClassInfo.getInstanceClass();
        try {
            return klass.getMethod(name, parameters);
        } catch (NoSuchMethodException e) {
            Method[] methods = klass.getMethods();
            for (int i = 0; i < methods.length; i++) {
                Method method = methods[i];
                if (method.getName().equals(name)) {
                    Class[] methodClasses = method.getParameterTypes();
                    if (methodClasses.length == parameters.length) {
                        boolean match = true;
                        for (int j = 0; j < methodClasses.length; j++) {
                            Class methodParam = methodClasses[j];
                            if (!methodParam.isAssignableFrom(parameters[j])) {
                                match = false;
                                break;
                            }
                        }
                        if (match) {
                            return method;
                        }
                    }
                }
            }
            // Reached only when no public method matched; the exception from the exact lookup is
            // what gets wrapped.
            throw JNIWrapperException.createException(e);
        } catch (SecurityException e) {
            throw JNIWrapperException.createException(e);
        }
    }

    /**
     * This class is an adapter between callback methods and handler classes with methods
     * assotiated with COM interfaces.
     * The <code>VirtualMethodCallback</code> holds reference to the method with
     * the same name and signature as a callback.
     * During the callback <code>invoke()</code> method is called from Reflection API.
     * @see java.lang.reflect.Method
     */
    protected class VirtualMethodCallback extends Callback {

        /**
         * Resolved once in the constructor and invoked for every native call.
         */
        private final Method method;
        /**
         * Index into the constructor's parameter template of the out-only argument that receives
         * the method's return value, or -1 for none. That argument is left out of the Java
         * method's signature.
         */
        private final int formOutParameter; 
                                
        /**
         * Creates a callback without an out parameter converted to the return value.
         * @param name the name of the binded method
         * @param retValue The Parameter that points the location of the returning value. 
         *                 If there is no returning value use null value.
         * @param parameters the pields of the parameters that supplied to the function
         */
        public VirtualMethodCallback(String name, Parameter retValue, Parameter[] parameters)
        {
            // -1 means no argument is turned into the return value, so every template entry
            // appears in the Java signature.
            this(name, retValue, parameters, -1);
        }

        /**
         * The <code>VirtualMethodCallback</code> constructor.
         * @param name the name of the binded method
         * @param retValue The Parameter that points the location of the returning value. 
         *                 If there is no returning value use null value.
         * @param parameters the pields of the parameters that supplied to the function
         * @param formOutParameter  convert one of the parameter from the pointer to the reference. 
         *                          Parameter with this number mast be of the Pointer.OutOnly class
         */
        public VirtualMethodCallback(String name, Parameter retValue, Parameter[] parameters, int formOutParameter)
        {
            this.formOutParameter = formOutParameter;

            // the first callback argument is always the interface pointer
            setUseFieldsForCallbackParameters(false);            
            // The native layout gets an extra leading void pointer, so native argument i+1
            // corresponds to template entry i.
            init(prependVoidPointer(parameters), retValue);
            
            // build parameter types
            Class[] types = new Class[formOutParameter < 0 ? parameters.length : parameters.length - 1];
            int index = 0;
            // Types come from the runtime class of each unwrapped template entry. A
            // Pointer.Const(new IID()) contributes IID's class, while a non-const pointer to a
            // StringParameter contributes the pointer's own class.
            for (int i = 0; i < parameters.length; i++) {
                if (i != formOutParameter) {
                    Parameter parameter = parameters[i];
                    //note: may throw NullPointerException
                    types[index++] = unwrapParameter(parameter).getClass();
                }
            }
            method = findMethod(coClassInfo, name, types);
            // make the method accessible with reflection
            makeAccessible(method);
        }

        /**
         * doPrivileged makes the accessibility change run with this code's own permissions when a
         * security manager is installed.
         */
        private void makeAccessible(final Method method) {
            AccessController.doPrivileged(new PrivilegedAction() {
                public Object run() {
                    AccessibleObject.setAccessible(new AccessibleObject[] {method}, true);
                    return null;
                }
            });
        }

        /**
         * A non-null pointer becomes the object it references and a null pointer becomes null, so
         * the Java method receives values rather than pointers; non-pointers pass through
         * unchanged. The same rule is used for both the type lookup and the call, which keeps the
         * two consistent.
         */
        private Parameter unwrapParameter(Parameter p)
        {
            if (p instanceof Pointer) {
                Pointer ptr = (Pointer) p;
                if (!ptr.isNull()) {
                    Parameter referenced = ptr.getReferencedObject();
                    // a string behind a non-const pointer is passed as the pointer itself
                    if (p instanceof Pointer.Const || !(referenced instanceof StringParameter)) {
                        p = referenced;
                    }
                } else {
                    p = null;
                }
            }
            return p;
        }

        /**
         * Shifts the template one slot right. For example, a three-entry template becomes four
         * entries with a new Pointer.Void at index 0.
         */
        private Parameter[] prependVoidPointer(Parameter[] parameters)
        {
            Parameter[] prepended = new Parameter[parameters.length + 1];
            prepended[0] = new Pointer.Void();
            System.arraycopy(parameters, 0, prepended, 1,parameters.length);
            return prepended;
        }

        /**
         * Drops the leading interface pointer and, when formOutParameter is set, the out argument
         * as well. Example: native [this, a, out, c] with formOutParameter 1 gives length 2. The
         * first copy moves native index 1 to 0, and the second copies 4-2-1=1 element from native
         * index 3 to index 1, giving [a, c].
         */
        private Parameter[] stripCallArguments(Parameter[] parameters) {
            Parameter[] stripped;
            if(formOutParameter < 0) {
                stripped = new Parameter[parameters.length - 1];
                if(parameters.length > 1)
                    System.arraycopy(parameters, 1, stripped, 0, parameters.length - 1);
            } else {
                stripped = new Parameter[parameters.length - 2];
                if (formOutParameter > 0)
                    System.arraycopy(parameters, 1, stripped, 0, formOutParameter);
                if (parameters.length - 2 - formOutParameter > 0)
                    System.arraycopy(parameters, formOutParameter + 2,
                                    stripped, formOutParameter,
                                    parameters.length - 2 - formOutParameter);
            }
            return stripped;
        }

        /**
         * parameters are the native arguments including the interface pointer; returnedValue is
         * the native return slot, or null when none was declared.
         */
        protected void callback(Parameter[] parameters, Parameter returnedValue) {
            try {
                Object ret = invokeTarget(parameters);
                if (formOutParameter >= 0) {
                    // Native index is template index plus one because of the leading interface
                    // pointer.
                    Pointer.OutOnly op = (Pointer.OutOnly) parameters[formOutParameter + 1];
                    if (ret == null) {
                        throw new RuntimeException("Return value cannot be null.");
                    }
                    Parameter lastRef = op.getReferencedObject();
                    // The returned object replaces the out pointer's target only if it has exactly
                    // that target's class and length. Otherwise the RuntimeException below is
                    // caught by the final handler and becomes a failure HResult or is rethrown.
                    if ((lastRef.getClass() == ret.getClass()) && (lastRef.getLength() == ((Parameter) ret).getLength())) {
                        op.setReferencedObject((Parameter) ret);
                    } else {
                        throw new RuntimeException("Incorrectly generated classes: returned value is not of expected class or length.");
                    }
                    // the method does not change return parameter value in the case of success
                    setSuccessResult(returnedValue);
                } else {
                    if (returnedValue != null) {
                        if (ret != null) {
                            // The result is serialized and read into the return slot byte for
                            // byte, so its layout must match the declared return parameter.
                            byte[] data = Parameter.toByteArray((Parameter) ret);
                            returnedValue.read(data, 0);
                        } else {
                            // the method does not change return parameter value in the case of success
                            setSuccessResult(returnedValue);
                        }
                    }
                }
            } catch (InvocationTargetException e) {
                // A ComException thrown by the target supplies its own HRESULT. Any other
                // exception is logged and replaced by a fixed failure code. Without an HResult
                // slot the exception is rethrown.
                Throwable targetException = e.getTargetException();
                if (returnedValue instanceof HResult) {
                    if (targetException instanceof ComException) {
                        ((HResult) returnedValue).setValue(((ComException) targetException).getHResult());
                    } else {
                        logger.error("", e);
                        ((HResult) returnedValue).setValue(-2147418113L);
                    }
                } else {
                    JNIWrapperException.throwException(e);
                }
            } catch (Exception e) {
                // Covers reflection failures, lookup failures and the RuntimeExceptions raised
                // above for a null or mismatched return value.
                if (returnedValue instanceof HResult) {
                    logger.error("", e);
                    ((HResult) returnedValue).setValue(-2147418113L);
                } else {
                    // looks like internal error (e.g. no correct classes) - rethrow up
                    JNIWrapperException.throwException(e);
                }
            }
        }

        /**
         * No-argument callback; does nothing.
         */
        public void callback() {
        }

        /**
         * Writes 0 only into an HResult slot; other return types are left as they were.
         */
        private void setSuccessResult(Parameter returnedValue) {
            if (returnedValue instanceof HResult) {
                ((HResult) returnedValue).setValue(0);
            }
        }

        private Object invokeTarget(Parameter[] parameters) throws IllegalAccessException, InvocationTargetException {
            // The first native argument identifies the COM object, and the meta info maps it to
            // the server that receives the call.
            Pointer.Void ptr = (Pointer.Void) parameters[0];
            IUnknownServer instance = coClassInfo.getInstanceByInterfacePointer(ptr);

            // stripCallArguments returns a new array, so unwrapping in place does not alter the
            // native argument array that callback later reads the out pointer from.
            Parameter[] params = stripCallArguments(parameters);
            for (int i = 0; i < params.length; i++) {
                params[i] = unwrapParameter(params[i]);
            }

            return method.invoke(instance, params);
        }
    }
}
