/*
 * Runs a message loop thread that calls OleInitialize on start and OleUninitialize on stop. The
 * static methods all forward to one shared instance, which is created and started the first time
 * it is needed. bindObject wraps a COM object in a dynamic proxy that runs each interface call on
 * the loop thread. The caller blocks until that call finishes and gets its result or exception
 * back.
 */
package com.jniwrapper.win32.automation;

import com.jniwrapper.win32.MessageLoopThread;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.ole.OleFunctions;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class OleMessageLoop extends MessageLoopThread
{
    /**
     * Created lazily by getInstance and shared by every static method.
     */
    private static OleMessageLoop instance;


    public OleMessageLoop()
    {
    }

    public OleMessageLoop(String name)
    {
        super(name);
    }

    public OleMessageLoop(boolean createThread)
    {
        super(createThread);
    }

    /**
     * Looks up the loop registered for the given thread, which gives null if none is registered.
     * The cast fails if that entry is a different kind of loop.
     */
    public static OleMessageLoop get(Thread thread)
    {
        return (OleMessageLoop)getMessageLoops().get(thread);
    }

    /**
     * Synchronized so that concurrent first callers create and start only one instance.
     */
    public static synchronized OleMessageLoop getInstance()
    {
        if (instance == null) {
            instance = new OleMessageLoop();
            instance.doStart();
        }

        return instance;
    }

    public static void addMessageListener(ProcessMessageListener messageListener)
    {
        getInstance().doAddMessageListener(messageListener);
    }

    public static void removeMessageListener(ProcessMessageListener messageListener)
    {
        getInstance().doRemoveMessageListener(messageListener);
    }

    public static void start()
    {
        getInstance().doStart();
    }

    public static void postThreadMessage(int message)
    {
        postThreadMessage(message, 0, 0);
    }

    public static void postThreadMessage(int message, int wParam, int lParam)
    {
        getInstance().postSyncThreadMessage(message, wParam, lParam);
    }

    /**
     * Queues the action; when now is true it also pings the loop thread after queuing.
     */
    public static void addAction(Runnable action, boolean now)
    {
        getInstance().doInvokeLater(action);
        if (now) {
            getInstance().pingMessageLoopThread();
        }
    }

    public static void addAction(Runnable action)
    {
        getInstance().doInvokeLater(action);
    }

    public static void invokeLater(Runnable action)
    {
        getInstance().doInvokeLater(action);
    }

    public static void invokeAndWait(Runnable action) throws InterruptedException, InvocationTargetException
    {
        getInstance().doInvokeAndWait(action);
    }

    /**
     * Calls the named method by reflection on the loop thread, with null as the parameter array.
     */
    public static Object invokeMethod(Object instance, String methodName) throws InterruptedException, InvocationTargetException
    {
        return getInstance().doInvokeMethod(instance, methodName, null);
    }

    public static Object invokeMethod(Object instance, String methodName, Object[] params) throws InterruptedException, InvocationTargetException
    {
        return getInstance().doInvokeMethod(instance, methodName, params);
    }

    public static void stop()
    {
        getInstance().doStop();
    }

    /**
     * The initialize here and the uninitialize in onStop form a pair, one for each start and stop
     * of this loop.
     */
    protected void onStart()
    {
        OleFunctions.oleInitialize();
    }

    protected void onStop()
    {
        OleFunctions.oleUninitialize();
    }

    /**
     * The proxy implements only the interfaces declared directly by the object's class, because
     * getInterfaces does not include those of its superclasses. Callers must therefore use it
     * through one of those interfaces.
     */
    public IUnknown bindObject(final IUnknown unknown)
    {
        try {
            Class[] interfaceList = unknown.getClass().getInterfaces();
            Object proxy = Proxy.newProxyInstance(unknown.getClass().getClassLoader(), interfaceList,
                    new InvocationHandler()
                    {
                        public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable
                        {
                            // Executes using message loop thread

                            // Invokes method in Automation thread.
                            final Object[] result = new Object[1];
                            // One-element arrays let the Runnable pass its result and error back,
                            // since captured locals must be final.
                            final Throwable[] error = new Throwable[1];
                            Runnable r = new Runnable()
                            {
                                public void run()
                                {
                                    try {
                                        result[0] = method.invoke(unknown, args);
                                    } catch (Exception e) {
                                        _log.error("", e);
                                        error[0] = e;
                                    }
                                }
                            };

                            // Wait until complete
                            doInvokeAndWait(r);

                            // Result requested in Automation thread is placed in result[0]
                            if (error[0] != null) {
                                // The target's own exception is rethrown as it stands; any other
                                // reflection failure is wrapped in a RuntimeException.
                                if (error[0] instanceof InvocationTargetException) {
                                    throw ((InvocationTargetException)error[0]).getCause();
                                } else {
                                    throw new RuntimeException(error[0]);
                                }
                            } else {
                                return result[0];
                            }
                        }
                    }
            );
            return (IUnknown)proxy;
        } catch (Throwable e) {
            throw rethrow(e);       // This shouldn't be necessary but javac can't infer that an exception will always be thrown
        }
    }

    /**
     * The unchecked cast lets any Throwable, including a checked one, escape without being
     * declared. The method never returns normally; its return type only lets callers write throw
     * before the call.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T
    {
        throw (T)t;
    }
}
