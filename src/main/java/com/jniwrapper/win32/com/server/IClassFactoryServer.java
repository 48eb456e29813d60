/*
 * Acts as a COM class factory for one Java server class and as the meta info its virtual tables
 * consult. The constructor registers the IUnknown table under its IID, makes IUnknown the default
 * interface and picks a one-argument public constructor that accepts this factory. createInstance
 * builds a server through that constructor, pushes it on the instance stack and lets the server
 * create the requested interface. registerInstance maps each of a server's interface pointers to
 * that server, so callbacks can find their target object by pointer. The factory is itself an
 * IUnknownServer bound to a static registry shared by all factories.
 */
package com.jniwrapper.win32.com.server;

import com.jniwrapper.Pointer;
import com.jniwrapper.util.Logger;
import com.jniwrapper.util.SoftCache;
import com.jniwrapper.win32.automation.types.VariantBool;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IClassFactory;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.impl.IClassFactoryImpl;
import com.jniwrapper.win32.com.types.IID;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * The IClassFactoryServer class is used to register, unregister and create server classes.
 * This class is designed to implement the server side of COM-based infrastructure.
 *
 */
public class IClassFactoryServer extends IUnknownServer implements IClassFactory, CoClassMetaInfo {

    private static final Logger logger = Logger.getInstance(IClassFactoryServer.class);
    /**
     * One registry instance is passed to every factory created in this class loader.
     */
    private static final ServerRegistry defaultRegistry = new ServerRegistry();
    private Class serverClass;
    private Constructor defaultConstructor;
    /**
     * IID to a Pointer wrapping that interface's virtual table; registering the same interface
     * class again replaces the earlier entry.
     */
    private Map vtblByIID = new HashMap();
    /**
     * Keyed by Pointer.Void copies of interface pointers, matching the Pointer.Void that callbacks
     * receive as their first argument.
     */
    private Map instanceByPointer = new SoftCache();
    private Set activeServers = new HashSet();
    /**
     * Set to IUnknown's IID by the constructor and replaced by each later setDefaultInterface
     * call.
     */
    private IID defaultIID = null;
    /**
     * Every server built by createInstance is pushed here, and unregisterInstance takes it off.
     */
    private Stack instanceStack = new Stack();

    /**
     * Constructs a server class factory.
     * @param cls  a server class. The server class should extend
     *             <code>com.jniwrapper.win32.com.server.IUnknownServer</code> class
     *             and have a public constructor taking this factory.
     */
    public IClassFactoryServer(Class cls) {
        super(defaultRegistry);
        serverClass = cls;
        registerInterface(IUnknown.class, new IUnknownVTBL(this));

        // By default server implement IUnknown.
        setDefaultInterface(IUnknown.class);

        // Must run after serverClass is assigned, since it scans that class's constructors.
        initConstructor();
    }

    /**
     * Takes the first public constructor, in getConstructors order, with one parameter whose type
     * accepts this factory's runtime class, for example one declared as IClassFactoryServer or
     * CoClassMetaInfo. If none matches, defaultConstructor stays null.
     */
    private void initConstructor() {
        Constructor[] cons = serverClass.getConstructors();
        for (int i = 0; i < cons.length; i++) {
            Constructor con = cons[i];
            Class[] params = con.getParameterTypes();
            if (params.length == 1) {
                if (params[0].isAssignableFrom(getClass())) {
                    defaultConstructor = con;
                    makeAccessible(defaultConstructor);
                    break;
                }
            }
        }
    }

    /**
     * Returns the map comprising pairs: IID - VTBL pointer to be stored by the server.
     * @return the map comprising pairs: IID - VTBL pointer.
     */
    public Map getMapIIDToVTBLPointer() {
        return vtblByIID;
    }

    /**
     * This method maps VTBL to the IID.
     * @param interfaceClass           COM interface class
     * @param interfaceVTBL            VTBL to be mapped to the <code>interfaceClass</code> class object
     */
    public void registerInterface(Class interfaceClass, IUnknownVTBL interfaceVTBL) {
        try {
            // A missing INTERFACE_IDENTIFIER field or an IID that cannot be built is logged and
            // rethrown as a RuntimeException carrying only the message.
            IID iid = getInterfaceIID(interfaceClass);
            Pointer p = new Pointer(interfaceVTBL);
            vtblByIID.put(iid, p);
        } catch (Exception e) {
            logger.error("", e);
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Sets the default interface for the server.
     * @param interfaceClass interface class to be used as default interface for the server
     */
    public void setDefaultInterface(Class interfaceClass) {
        try {
            defaultIID = getInterfaceIID(interfaceClass);
        } catch (Exception e) {
            logger.error("", e);
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Returns IID of the default interface.
     * The IID is made from the INTERFACE_IDENTIFIER field of the interface.
     * @return  the IID of the default interface.
     */
    public IID getDefaultInterfaceIID() {
        return defaultIID;
    }

    /**
     * Registers the specified <code>server</code> instance in the server instance map.
     * @param server  an instance of the class extending the <code>com.jniwrapper.win32.com.server.IUnknownServer</code> class. 
     */
    public void registerInstance(IUnknownServer server) {
        // Every interface pointer of the server, whatever IID it is stored under, maps to the same
        // server, so a call through any of them reaches it.
        Map vtblMap = server.getInterfacePointers();
        Set keys = vtblMap.keySet();
        for (Iterator i = keys.iterator(); i.hasNext();) {
            Object iid = i.next();
            Pointer ptr = (Pointer) vtblMap.get(iid);
            // Converting into a fresh Pointer.Void gives a key of the same type as the pointer
            // later passed to getInstanceByInterfacePointer.
            Pointer.Void key = new Pointer.Void();
            ptr.asVoidPointer(key);
            instanceByPointer.put(key, server);
        }
        activeServers.add(server);
    }

    /**
     * Unregisters the specified <code>server</code> instance from the server instance map.
     * @param server an instance of the class extending the <code>com.jniwrapper.win32.com.server.IUnknownServer</code> class.
     */
    public void unregisterInstance(IUnknownServer server) {
        for (Iterator i = server.getInterfacePointers().values().iterator(); i.hasNext();) {
            Pointer.Void ptr = new Pointer.Void();
            ((Pointer) i.next()).asVoidPointer(ptr);
            instanceByPointer.remove(ptr);
        }
        instanceStack.remove(server);
        activeServers.remove(server);
    }

    /**
     * Returns the server assotiated with particular interface pointer.
     * @param ptr an interface pointer assotiated with a server instance.
     * @return the server assotiated with particular interface pointer.
     */
    public IUnknownServer getInstanceByInterfacePointer(Pointer.Void ptr) {
        return (IUnknownServer) instanceByPointer.get(ptr);
    }

    private static IID getInterfaceIID(Class interfaceClass) throws NoSuchFieldException, IllegalAccessException, ComException {
        // getDeclaredField does not search supertypes, so the field must be declared on the
        // interface class itself. Passing the Class object to get works only because the field is
        // static.
        Field iidField = interfaceClass.getDeclaredField("INTERFACE_IDENTIFIER");
        String iidStr = (String) iidField.get(interfaceClass);
        return new IID(iidStr);
    }

    /**
     * Creates a new instance of the server. 
     * @param pUnkOuter  the pointer to the IUnknown interface of the outer object for aggregated objects
     * @param strIID IID in string representation
     * @param ppvObject the pointer to the pointer that points to the interface method table for operating with the new creating object
     */
    public void createInstance(IUnknown pUnkOuter, String strIID, IUnknown ppvObject)
        throws com.jniwrapper.win32.com.ComException
    {
        // Parses the string into an IID and delegates to the overload below.
        createInstance(pUnkOuter, IID.create(strIID), ppvObject);
    }

    /**
     * Creates a new instance of the server with specified parameters.
     * @param pUnkOuter  the pointer to the IUnknown interface of the outer object for aggregated objects
     * @param riid  the IID of the interface to operate with
     * @param ppvObject  the pointer to the pointer that points to the interface method table for operating with the new creating object
     */
    public void createInstance(IUnknown pUnkOuter, IID riid, IUnknown ppvObject)
        throws com.jniwrapper.win32.com.ComException
    {
        IUnknownServer server;
        try {
            // Any failure here, including having no matching constructor, becomes a ComException
            // with a fixed code. The server is pushed before create runs, so it stays on the stack
            // even if create throws.
            server = (IUnknownServer) defaultConstructor.newInstance(this);
            getInstances().push(server);
        } catch (Exception e) {
            throw ComException.createComException(e, -2147418113);
        }
        // Outside the try, so a ComException from create propagates unchanged.
        server.create(pUnkOuter, riid, ppvObject); 
    }

    private void makeAccessible(final Constructor con) {
        AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                AccessibleObject.setAccessible(new AccessibleObject[] {con}, true);
                return null;
            }
        });
    }

    /**
     * Returns a stack of active instances.
     * @return a stack of active instances
     */
    public Stack getInstances() {
        // Returns the same Stack that createInstance pushes to, not a copy.
        return instanceStack;
    }

    /**
     * The current version of the server doesn't support this method.
     * @param fLock do nothing. Currently not supported
     */
    public void lockServer(VariantBool fLock) throws com.jniwrapper.win32.com.ComException {
        // do nothing in this implementation
    }

    /**
     * Returns the class of the server.
     * @return the class of the server.
     */
    public Class getInstanceClass() {
        return serverClass;
    }

    /**
     * Creates and returns the new server class factory.
     * @return the new server class factory, or null if it could not be created.
     */
    public IClassFactory createIClassFactory() {
        try {
            // Asks this object's own server side for the IClassFactory interface and fills
            // iClassFactory; create is given no outer object. Any ComException yields null.
            IID iid = new IID(IClassFactory.INTERFACE_IDENTIFIER);
            IClassFactoryImpl iClassFactory = new IClassFactoryImpl();

            create(null, iid, iClassFactory);
            return iClassFactory;
        } catch (ComException e) {
            return null;
        }
    }

}
