/*
 * Exposes a Java COM server object through IDispatch late binding by mapping integer dispatch ids
 * to reflected methods and fields of the subclass. The constructor builds a default id map from
 * the IUnknown-derived interfaces the class implements directly, and a subclass may replace that
 * map with registerMethods, which reads DISPID_ constants and turns on argument reversal.
 * getIDsOfNames turns a name into its id. invoke looks the id up, converts the incoming Variants
 * with translateMethodParameters and convertVariant, calls the member reflectively and writes the
 * result into the return Variant. Id 0 is handled apart from the map as one stored property value.
 */
package com.jniwrapper.win32.com.server;

import com.jniwrapper.ComplexArray;
import com.jniwrapper.Int32;
import com.jniwrapper.IntegerParameter;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.StringParameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt;
import com.jniwrapper.UInt16;
import com.jniwrapper.UInt32;
import com.jniwrapper.util.Logger;
import com.jniwrapper.win32.automation.IDispatch;
import com.jniwrapper.win32.automation.ITypeInfo;
import com.jniwrapper.win32.automation.types.DispID;
import com.jniwrapper.win32.automation.types.DispParams;
import com.jniwrapper.win32.automation.types.ExcepInfo;
import com.jniwrapper.win32.automation.types.Variant;
import com.jniwrapper.win32.automation.types.VariantBool;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.ComUtils;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.ComEnumeration;
import com.jniwrapper.win32.com.types.IID;
import com.jniwrapper.win32.com.types.LocaleID;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Subclasses supply the methods that COM clients reach; the id map is filled at construction and
 * filled again on each registerMethods call.
 */
public abstract class IDispatchServer
    extends IUnknownServer
    implements IDispatch
{
    private static final Logger logger = Logger.getInstance(IDispatchServer.class);

    /**
     * Maps an Integer dispatch id to the Method or Field it invokes; mapMembersToDispIds and
     * registerMethods fill it, while getIDsOfNames and invoke only read it.
     */
    private Map dispIdMembers = new HashMap();
    /**
     * Caches each Method's parameter types, since getParameterTypes builds a fresh array on every
     * call; weak keys let an entry go once its Method is no longer referenced elsewhere.
     */
    private Map parameterTypeCache = new WeakHashMap();
    /**
     * Value read and written through dispatch id 0; it starts as a new empty Variant and is
     * replaced by a clone on each property put.
     */
    private Variant propertyValue = new Variant();
    /**
     * When true, translateMethodParameters reverses the incoming argument list before matching it
     * to parameters; it stays false unless registerMethods sets it.
     */
    private boolean reverseArguments = false;

    public IDispatchServer(CoClassMetaInfo cmi)
    {
        super(cmi);
        // A later registerMethods call clears this default map and replaces it.
        mapMembersToDispIds();
    }

    /**
     * Numbers the methods of every IUnknown-derived interface that the runtime class itself
     * declares, starting at 1. getInterfaces returns only interfaces named directly on this class,
     * not those of its superclasses. Ids follow HashSet iteration order, not declaration order, so
     * a client has to obtain them through getIDsOfNames.
     */
    private void mapMembersToDispIds()
    {
        Class[] interfaces = this.getClass().getInterfaces();
        Set methods = new HashSet();
        for (int i = 0; i < interfaces.length; i++)
        {
            Class anInterface = interfaces[i];
            if (IUnknown.class.isAssignableFrom(anInterface))
            {
                methods.addAll(Arrays.asList(anInterface.getMethods()));
            }
        }

        // Removing the base interface methods leaves ids only for the members the server adds
        // itself.
        methods.removeAll(Arrays.asList(IDispatch.class.getMethods()));
        methods.removeAll(Arrays.asList(IUnknown.class.getMethods()));
        // Ids start at 1; id 0 would be unreachable, since invoke handles it as the stored
        // property. Three methods, for example, get ids 1, 2 and 3 in iteration order.
        int memberId = 1;
        for (Iterator iterator = methods.iterator(); iterator.hasNext();)
        {
            Object method = iterator.next();
            dispIdMembers.put(new Integer(memberId++), method);
        }
    }

    /**
     * Fails for every index and locale, which is consistent with getTypeInfoCount reporting 0.
     */
    public ITypeInfo getTypeInfo(UInt infoId, LocaleID langId) throws ComException
    {
        // E_NOTIMPL
        throw new ComException(-2147467263);
    }

    /**
     * Resolves only the first entry of names and writes its id to the first slot of dispIds; later
     * names and count values above 1 are not processed. The match is exact and case-sensitive
     * through String.equals, and when several members share a name the first one met in HashMap
     * iteration wins. An unmatched name gives DISP_E_UNKNOWNNAME.
     */
    public void getIDsOfNames(IID iid, ComplexArray names, UInt count, LocaleID lCid, ComplexArray dispIds) throws ComException
    {
        // E_INVALIDARG
        if (count.getValue() < 1)
        {
            throw new ComException(-2147024809);
        }
        if (names.getElementCount() < 1)
        {
            throw new ComException(-2147024809);
        }
        StringParameter name = (StringParameter) names.getElement(0);
        if (name == null)
        {
            throw new ComException(-2147024809);
        }
        boolean found = false;
        for (Iterator iterator = dispIdMembers.entrySet().iterator(); iterator.hasNext();)
        {
            Map.Entry pair = (Map.Entry) iterator.next();
            Object member = pair.getValue();
            // Stays null for any other member type, so such an entry never matches.
            String memberName = null;
            if (member instanceof Method)
            {
                memberName = ((Method) member).getName();

            }
            else if (member instanceof Field)
            {
                memberName = ((Field) member).getName();
            }
            if (name.getValue().equals(memberName))
            {
                // A null first id slot ends the search with E_INVALIDARG even though the name
                // matched.
                DispID dispID = (DispID) dispIds.getElement(0);
                if (dispID != null)
                {
                    dispID.setValue(((Integer) pair.getKey()).intValue());
                    found = true;
                    break;
                }
                throw new ComException(-2147024809);
            }
        }
        if (!found)
        {
            // DISP_E_UNKNOWNNAME
            throw new ComException(-2147352570);
        }
    }

    /**
     * With zero type infos reported, clients resolve members through getIDsOfNames rather than a
     * type library.
     */
    public UInt getTypeInfoCount() throws ComException
    {
        return new UInt(0);
    }

    /**
     * Dispatches one call by member id. Id 0 goes to propertyValue whatever the map holds, so a
     * method registered under id 0 is never reached. Any other id missing from the map gives
     * DISP_E_BADINDEX. The info and argErr outputs are never written.
     */
    public void invoke(DispID memberId, IID iid, LocaleID lCid, UInt16 flags,
            DispParams params, Variant retVal, ExcepInfo info, UInt argErr) throws ComException
    {
        // Narrowed to int to match the Integer keys of dispIdMembers.
        int id = (int) memberId.getValue();
        if (id == 0)
        {
            // Flags other than exactly put or get, including combined values such as 3, leave both
            // propertyValue and retVal untouched.
            long valueFlags = flags.getValue();
            // DISPATCH_PROPERTYPUT
            if (valueFlags == 4L)
            {
                // Takes the first argument as the new value, so a put with no arguments fails with
                // an array index error.
                Variant variant = (Variant) params.getArgs()[0];
                // Stores a clone rather than the caller's Variant object itself.
                propertyValue = (Variant) variant.clone();
            }
            // DISPATCH_PROPERTYGET
            else if (valueFlags == 2L)
            {
                retVal.setValue(propertyValue.getValue());
            }

        }
        else
        {
            Object dispMember = dispIdMembers.get(new Integer(id));
            if (dispMember == null)
            {
                // DISP_E_BADINDEX
                throw new ComException(-2147352565);
            }
            if (dispMember instanceof Method)
            {
                Method method = (Method) dispMember;
                try
                {
                    // Lets methods of a non-public server class or non-public methods be called;
                    // without it they would raise IllegalAccessException.
                    method.setAccessible(true);
                    Object result = method.invoke(this, translateMethodParameters(method, params.getArgs()));
                    Class returnType = method.getReturnType();
                    // The variant type comes from the declared return type, not from the class of
                    // the object actually returned.
                    int variantType = Variant.getVariantType(returnType);
                    // When the caller passes no return Variant, the method still runs and its
                    // result is dropped.
                    if (retVal != null)
                    {
                        retVal.getVt().setValue(variantType);
                        // VT_EMPTY carries no value
                        if (variantType != Variant.VT_EMPTY)
                        {
                            retVal.setValue(result);
                        }
                    }
                }
                catch (IllegalAccessException e)
                {
                    // E_ACCESSDENIED
                    throw ComException.createComException(e, -2147024891);
                }
                catch (InvocationTargetException e)
                {
                    // E_FAIL
                    throw ComException.createComException(e, -2147467259);
                }
                catch (Throwable e)
                {
                    // Logged before rethrowing because this branch covers unplanned failures.
                    // Those include a ComException from translateMethodParameters, which is
                    // rewrapped here with E_UNEXPECTED, and an IllegalArgumentException from
                    // Method.invoke on mismatched arguments.
                    logger.error("", e);
                    // E_UNEXPECTED
                    throw ComException.createComException(e, -2147418113);
                }
            }
            else if (dispMember instanceof Field)
            {
                Field field = (Field) dispMember;
                // Uses the same put (4) and get (2) flag values as the id 0 branch; any other flag
                // does nothing.
                long flag = flags.getValue();
                try
                {
                    if (flag == 4L)
                    {
                        // No setAccessible is called here, so a field this class may not access
                        // raises IllegalAccessException, and the client sees the access-denied
                        // code.
                        field.set(this, ((Variant) params.getArgs()[0]).getValue());
                    }
                    else if (flag == 2L)
                    {
                        retVal.setValue(field.get(this));
                    }
                }
                catch (IllegalAccessException e)
                {
                    // Same access-denied code as the method branch, but without the cause
                    // attached.
                    throw new ComException(-2147024891);
                }
            }

        }
    }

    /**
     * Builds the Java argument array for one reflective call from the DISPPARAMS arguments, each
     * of which must be a Variant or the cast fails. When at least one argument is present, the
     * result has one slot per declared parameter and is matched by position: fewer arguments than
     * parameters fail at args.get, and extra ones are ignored. With no arguments an empty array is
     * returned, and Method.invoke then rejects any method that declares parameters.
     */
    private Object[] translateMethodParameters(Method method, Parameter[] argArray)
    {
        List args = new ArrayList(argArray.length);
        for (int i = 0; i < argArray.length; i++)
        {
            args.add((Variant) argArray[i]);
        }
        // IDispatch passes arguments last to first, so for f(a, b) the incoming order b, a becomes
        // a, b again.
        if (reverseArguments)
        {
            Collections.reverse(args);
        }
        Object[] result;
        if (argArray.length > 0)
        {
            Class[] parameterTypes = (Class[]) parameterTypeCache.get(method);
            if (parameterTypes == null)
            {
                parameterTypes = method.getParameterTypes();
                parameterTypeCache.put(method, parameterTypes);
            }

            int count = parameterTypes.length;
            result = new Object[count];
            for (int i = 0; i < count; i++)
            {
                Variant variant = (Variant) args.get(i);
                Class parameterType = parameterTypes[i];
                // Only a Variant-typed parameter may receive the raw Variant; every other type
                // gets the unwrapped value, which the checks below may coerce further.
                Object parameter = convertVariant(variant, parameterType);

                // Wraps an integer value when the method declares VariantBool, since Method.invoke
                // would otherwise reject the unrelated type.
                if (parameterType == VariantBool.class && !(parameter instanceof VariantBool) && parameter instanceof IntegerParameter)
                {
                    parameter = new VariantBool((IntegerParameter) parameter);
                }

                // Likewise turns a signed Int32 into UInt32 for a UInt32 parameter; other integer
                // kinds pass on unchanged and fail in Method.invoke if the types differ.
                if (parameterType == UInt32.class && !(parameter instanceof UInt32) && parameter instanceof Int32)
                {
                    parameter = new UInt32((IntegerParameter) parameter);
                }

                long vtType = variant.getVt().getValue();
                // A record argument, by value or by reference, arrives as a void pointer. A fresh
                // instance of the declared Structure type is created and the pointer is retyped to
                // it, so that type needs an accessible no-argument constructor.
                if (Structure.class.isAssignableFrom(parameterType) && (vtType == Variant.VT_RECORD ||
                        vtType == (Variant.VT_BYREF | Variant.VT_RECORD)))
                {
                    try
                    {
                        Pointer ptr = new Pointer((Parameter) parameterType.newInstance());
                        ((Pointer.Void) parameter).asTypedPointer(ptr);
                        result[i] = ptr.getReferencedObject();
                    }
                    catch (InstantiationException e)
                    {
                        // DISP_E_TYPEMISMATCH
                        throw new ComException(-2147352571);
                    }
                    catch (IllegalAccessException e)
                    {
                        throw new ComException(-2147024891);
                    }
                }
                else if (IUnknown.class.isAssignableFrom(parameterType))
                {
                    // An argument already of the declared interface type passes as is. Any other
                    // COM interface value is requeried into that type by wrapInterface, and a
                    // value that is not an interface is logged and rejected with
                    // DISP_E_TYPEMISMATCH.
                    if (!parameterType.isAssignableFrom(parameter.getClass()))
                    {
                        if (parameter instanceof IUnknown)
                        {
                            try
                            {
                                parameter = wrapInterface((IUnknown) parameter, parameterType);
                            }
                            catch (InstantiationException e)
                            {
                                throw new ComException(-2147352571);
                            }
                            catch (IllegalAccessException e)
                            {
                                throw new ComException(-2147024891);
                            }
                        }
                        else
                        {
                            logger.error("IDispatchServer.translateMethodParameters(): argument " + i + " of " + method.getName() + " isn't interface reference. Value is " + parameter);
                            throw new ComException(-2147352571);
                        }
                    }
                    result[i] = parameter;
                }
                else if (ComEnumeration.class.isAssignableFrom(parameterType))
                {
                    try
                    {
                        // Instantiates the declared enumeration type and gives it the integer
                        // value, so that type needs an accessible no-argument constructor and the
                        // incoming value must be an IntegerParameter.
                        ComEnumeration comEnumeration = (ComEnumeration) parameterType.newInstance();
                        comEnumeration.setValue(((IntegerParameter) parameter).getValue());
                        parameter = comEnumeration;
                    }
                    catch (InstantiationException e)
                    {
                        throw new ComException(-2147352571);
                    }
                    catch (IllegalAccessException e)
                    {
                        throw new ComException(-2147024891);
                    }
                    result[i] = parameter;
                }
                else
                {
                    // All other types pass through as converted; any type mismatch surfaces when
                    // Method.invoke checks the arguments.
                    result[i] = parameter;
                }
            }
        }

        else
        {
            result = new Object[0];
        }
        return result;
    }

    /**
     * Chooses between the Variant object and its contained value. A Variant parameter receives the
     * Variant itself, unless the VT_BYREF bit is set, in which case getValue supplies the
     * referenced value. Every other parameter type gets getValue.
     */
    private Object convertVariant(Variant variant, Class parameterType)
    {
        Object parameter;
        if (parameterType == Variant.class)
        {
            long vtValue = variant.getVt().getValue();
            if ((vtValue & Variant.VT_BYREF) != 0)
            {
                parameter = variant.getValue();
            }
            else
            {
                parameter = variant;
            }
        }
        else
        {
            parameter = variant.getValue();
        }
        return parameter;
    }

    /**
     * Turns a generic interface reference into an instance of the declared interface type. A type
     * that is not already an IUnknownImpl subclass is swapped for its implementation class from
     * ComUtils.findImplementation, and a failed lookup is logged and reported as
     * DISP_E_TYPEMISMATCH. The new instance is filled by queryInterface with its own IID.
     */
    private static IUnknown wrapInterface(IUnknown unknown, Class parameterType)
            throws InstantiationException, IllegalAccessException
    {
        if (!IUnknownImpl.class.isAssignableFrom(parameterType))
        {
            try
            {
                parameterType = ComUtils.findImplementation(parameterType);
            }
            catch (ClassNotFoundException e)
            {
                logger.error("IDispatchServer.translateMethodParameters(): can't find implementation in impl subpackage for " + parameterType + " generated interface.");
                throw new ComException(-2147352571);
            }
        }
        IUnknownImpl implementation = (IUnknownImpl) parameterType.newInstance();
        unknown.queryInterface(implementation.getIID(), implementation);
        return implementation;
    }

    /**
     * Registers with argument reversal on, matching the last-to-first order of IDispatch
     * arguments.
     */
    protected void registerMethods(Class serverClass)
    {
        registerMethods(serverClass, true);
    }

    /**
     * Replaces the id map with the methods declared directly in serverClass, taking each id from a
     * public field named DISPID_ plus the exact method name: method open, for example, reads
     * DISPID_open. getField finds public fields only, inherited ones included. A method without
     * such a field is logged and left out. Overloads share one field and so one id, and the one
     * visited last replaces the others.
     */
    protected void registerMethods(Class serverClass, boolean reverseArguments)
    {
        this.reverseArguments = reverseArguments;
        // Clearing first drops the ids set by mapMembersToDispIds, so only methods backed by a
        // DISPID_ field stay callable.
        dispIdMembers.clear();
        Method[] methods = serverClass.getDeclaredMethods();
        for (int i = 0; i < methods.length; i++)
        {
            Method method = methods[i];
            String dispidField = "DISPID_" + method.getName();
            try
            {
                Field memberIdField = serverClass.getField(dispidField);
                memberIdField.setAccessible(true);
                int id = memberIdField.getInt(this);
                dispIdMembers.put(new Integer(id), method);
            }
            catch (NoSuchFieldException e)
            {
                logger.error("", e);
            }
            catch (IllegalAccessException e)
            {
                logger.error("", e);
            }
        }
    }
}
