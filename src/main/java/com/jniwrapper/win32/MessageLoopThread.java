/*
 * Runs a Windows message loop on one thread and lets other threads hand work to it. doStart makes
 * or reuses a thread, which creates its message queue, publishes its thread id, runs onStart and
 * then releases doStart. Each message goes to the listeners first and, if none consumes it, to
 * TranslateMessage and DispatchMessageW; queued Runnables run after each message. doInvokeLater
 * queues work and posts WM_NULL to wake GetMessageW, and doInvokeAndWait and doInvokeMethod build
 * on it. doStop posts WM_QUIT, after which the loop drains its actions, runs onStop and resets
 * itself so that it can be started again.
 */
package com.jniwrapper.win32;

import com.jniwrapper.Function;
import com.jniwrapper.Int;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.UInt;
import com.jniwrapper.UInt32;
import com.jniwrapper.util.Logger;
import com.jniwrapper.win32.automation.ProcessMessageListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * A thread running a Windows message loop. Messages from its queue go to the message listeners,
 * then to TranslateMessage and DispatchMessage; Runnables handed to it run on the loop thread,
 * between messages.
 */
public class MessageLoopThread
{
    protected static final Logger _log = Logger.getInstance(MessageLoopThread.class);

    private static final int WM_NULL = 0;
    private static final int WM_QUIT = 0x12;
    private static final int PM_NOREMOVE = 0;

    /**
     * Shared by all instances: maps the Thread of each running loop to its MessageLoopThread, from
     * queue creation until after onStop.
     */
    private static final Map messageLoops = Collections.synchronizedMap(new HashMap());
    private static final WinFunctionCache user32 = new WinFunctionCache("user32");
    private static final WinFunctionCache kernel32 = new WinFunctionCache("kernel32");

    private final String name;
    private final boolean createThread;
    /**
     * Runnables waiting to run on the loop thread, taken in FIFO order and guarded by the list's
     * own monitor, not by this.
     */
    private final LinkedList actions = new LinkedList();
    /**
     * ProcessMessageListener objects asked about each message in the order they were added,
     * guarded by the list's own monitor.
     */
    private final List listeners = new ArrayList();
    private Thread thread;
    /**
     * Windows id of the loop thread, nonzero only while a queue exists; it is read under this to
     * decide whether posting and stopping apply.
     */
    private long threadId;
    /**
     * Non-null from doStart until the loop ends; it both marks the loop as started and is the gate
     * doStart waits on.
     */
    private CountDownLatch started;

    public MessageLoopThread()
    {
        this("MessageLoopThread");
    }

    public MessageLoopThread(String name)
    {
        this.name = name;
        this.createThread = true;
    }

    /**
     * @param createThread false to run the loop on the thread that calls {@link #doStart()}, which
     *                     then returns only when the loop stops
     */
    public MessageLoopThread(boolean createThread)
    {
        this.name = "MessageLoopThread";
        this.createThread = createThread;
    }

    /**
     * Returns the running message loops by their threads.
     */
    protected static Map getMessageLoops()
    {
        return messageLoops;
    }

    public void doStart()
    {
        synchronized (this)
        {
            // A second doStart while a loop is starting or running returns at once; started is
            // null again after the loop ends, so a later restart works.
            if (started != null)
            {
                return;
            }
            started = new CountDownLatch(1);
            if (!createThread)
            {
                thread = Thread.currentThread();
            }
            else
            {
                thread = new Thread(new Runnable()
                {
                    public void run()
                    {
                        loop();
                    }
                }, name);
                // Daemon, so a loop that is never stopped does not keep the JVM alive.
                thread.setDaemon(true);
                thread.start();
            }
        }
        // loop() runs outside the synchronized block because on the caller's thread it blocks
        // until WM_QUIT, and holding this would block doStop and postSyncThreadMessage.
        if (!createThread)
        {
            loop();
            return;
        }
        try
        {
            // Returns once the loop thread has its queue and threadId and has run onStart, so a
            // message posted right afterwards reaches it; if interrupted, it returns early with
            // the interrupt flag set again.
            started.await();
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }

    private void loop()
    {
        UInt32 id = new UInt32();
        // Asked on the loop thread itself, because PostThreadMessageW needs this thread's Windows
        // id.
        kernel32.getFunction("GetCurrentThreadId").invoke(id);
        Msg msg = new Msg();
        Pointer msgPointer = new Pointer(msg);
        // the first call creates the thread's message queue
        user32.getFunction("PeekMessageW").invoke(new Int(), new Parameter[]{msgPointer, new Handle(),
            new UInt(0), new UInt(0), new UInt(PM_NOREMOVE)});
        synchronized (this)
        {
            // threadId becomes nonzero only after the queue exists, and postSyncThreadMessage
            // skips posting while it is 0.
            threadId = id.getValue();
        }
        messageLoops.put(thread, this);
        try
        {
            // A throwing onStart is logged and the loop still goes on, so doStart is not left
            // waiting because of it.
            onStart();
        }
        catch (Throwable e)
        {
            _log.error("", e);
        }
        started.countDown();

        Function getMessage = user32.getFunction("GetMessageW");
        Int result = new Int();
        // Runs actions queued before the loop began, whose WM_NULL ping was dropped because
        // threadId was still 0.
        runActions();
        while (true)
        {
            getMessage.invoke(result, new Parameter[]{msgPointer, new Handle(), new UInt(0), new UInt(0)});
            // GetMessageW returns 0 for WM_QUIT and -1 on error, and either ends the loop.
            if (result.getValue() <= 0)
            {
                break;
            }
            // A listener returning true consumes the message, which is then neither translated nor
            // dispatched.
            if (!offerToListeners(msg))
            {
                user32.getFunction("TranslateMessage").invoke(new Int(), msgPointer);
                user32.getFunction("DispatchMessageW").invoke(new Pointer.Void(), msgPointer);
            }
            // Actions run after every message, dispatched or consumed; the WM_NULL posted by
            // doInvokeLater is what wakes the loop to reach this line.
            runActions();
        }
        // Actions queued just before WM_QUIT still run before onStop.
        runActions();
        try
        {
            onStop();
        }
        catch (Throwable e)
        {
            _log.error("", e);
        }
        messageLoops.remove(thread);
        // Resetting threadId and started turns doStop and postSyncThreadMessage into no-ops and
        // lets doStart start a new loop.
        synchronized (this)
        {
            threadId = 0;
            started = null;
        }
    }

    private boolean offerToListeners(Msg msg)
    {
        Object[] current;
        synchronized (listeners)
        {
            // Listeners are copied under the lock and called outside it, so a listener may add or
            // remove listeners and other threads are not blocked while it runs.
            current = listeners.toArray();
        }
        for (int i = 0; i < current.length; i++)
        {
            try
            {
                if (((ProcessMessageListener) current[i]).onMessage(msg))
                {
                    return true;
                }
            }
            catch (Throwable e)
            {
                // A throwing listener is logged and counts as not consuming, and the next listener
                // still gets the message.
                _log.error("", e);
            }
        }
        return false;
    }

    private void runActions()
    {
        while (true)
        {
            Runnable action;
            synchronized (actions)
            {
                if (actions.isEmpty())
                {
                    return;
                }
                // Only the removal is locked; the action runs unlocked, so it may queue more
                // actions, which this same pass then runs.
                action = (Runnable) actions.removeFirst();
            }
            try
            {
                action.run();
            }
            catch (Throwable e)
            {
                _log.error("", e);
            }
        }
    }

    /**
     * Runs on the loop thread when it starts, before the first message.
     */
    protected void onStart()
    {
    }

    /**
     * Runs on the loop thread when it stops.
     */
    protected void onStop()
    {
    }

    /**
     * Ends the loop and waits for its thread.
     */
    public void doStop()
    {
        Thread loopThread;
        synchronized (this)
        {
            // Zero means that no loop is running, so there is nothing to stop.
            if (threadId == 0)
            {
                return;
            }
            loopThread = thread;
        }
        postSyncThreadMessage(WM_QUIT, 0, 0);
        // Called on the loop thread, for example from an action, a join would wait on itself;
        // instead the loop ends once control returns to it.
        if (loopThread != Thread.currentThread())
        {
            try
            {
                loopThread.join();
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
        }
    }

    public void doAddMessageListener(ProcessMessageListener listener)
    {
        synchronized (listeners)
        {
            listeners.add(listener);
        }
    }

    public void doRemoveMessageListener(ProcessMessageListener listener)
    {
        synchronized (listeners)
        {
            listeners.remove(listener);
        }
    }

    /**
     * Posts a message to the loop thread's queue.
     */
    public void postSyncThreadMessage(int message, int wParam, int lParam)
    {
        long id;
        synchronized (this)
        {
            id = threadId;
        }
        // While no loop is running, the message is dropped without an error.
        if (id != 0)
        {
            user32.getFunction("PostThreadMessageW").invoke(new Int(), new Parameter[]{new UInt32(id),
                new UInt(message), new Pointer.Void(wParam), new Pointer.Void(lParam)});
        }
    }

    /**
     * Wakes the loop thread so that it runs the queued actions.
     */
    public void pingMessageLoopThread()
    {
        postSyncThreadMessage(WM_NULL, 0, 0);
    }

    /**
     * Queues an action to run on the loop thread.
     */
    public void doInvokeLater(Runnable action)
    {
        // The action is queued even when no loop runs, and it runs once a loop starts, because
        // runActions is called before the first GetMessageW.
        synchronized (actions)
        {
            actions.add(action);
        }
        pingMessageLoopThread();
    }

    /**
     * Runs an action on the loop thread and waits for it; on the loop thread itself it runs at once.
     *
     * @throws InvocationTargetException holding what the action threw
     */
    public void doInvokeAndWait(final Runnable action) throws InterruptedException, InvocationTargetException
    {
        // On the loop thread, queueing and then waiting would never finish, since only this thread
        // drains the queue, so the action runs directly.
        if (Thread.currentThread() == thread)
        {
            try
            {
                action.run();
            }
            catch (Throwable e)
            {
                throw new InvocationTargetException(e);
            }
            return;
        }
        // One-element arrays let the inner Runnable report what the action threw and signal that
        // it is done.
        final Throwable[] error = new Throwable[1];
        final CountDownLatch done = new CountDownLatch(1);
        doInvokeLater(new Runnable()
        {
            public void run()
            {
                try
                {
                    action.run();
                }
                catch (Throwable e)
                {
                    error[0] = e;
                }
                finally
                {
                    done.countDown();
                }
            }
        });
        // Blocks until a loop thread has run the action.
        done.await();
        if (error[0] != null)
        {
            throw new InvocationTargetException(error[0]);
        }
    }

    /**
     * Calls a method, chosen by its name and the classes of the arguments, on the loop thread and
     * returns its result.
     *
     * @throws InvocationTargetException whose target is the InvocationTargetException of the call
     */
    public Object doInvokeMethod(final Object target, String methodName, Object[] args)
        throws InterruptedException, InvocationTargetException
    {
        // A null args array means a call with no arguments.
        final Object[] arguments = args == null ? new Object[0] : args;
        // The lookup happens on the caller's thread, so an unknown method throws
        // IllegalArgumentException before anything is queued.
        final Method method = findMethod(target.getClass(), methodName, arguments);
        final Object[] result = new Object[1];
        Runnable call = new Runnable()
        {
            public void run()
            {
                try
                {
                    result[0] = method.invoke(target, arguments);
                }
                catch (InvocationTargetException e)
                {
                    // Runnable.run cannot throw checked exceptions, so the reflective failure is
                    // wrapped, and doInvokeAndWait then wraps that again.
                    throw new WrappedException(e);
                }
                catch (IllegalAccessException e)
                {
                    throw new WrappedException(e);
                }
            }
        };
        try
        {
            doInvokeAndWait(call);
        }
        catch (InvocationTargetException e)
        {
            // Removes the WrappedException layer: a method throwing IOException gives
            // ITE(ITE(IOException)), and an IllegalAccessException gives
            // ITE(IllegalAccessException). Other throwables pass through as the ITE from
            // doInvokeAndWait.
            if (e.getTargetException() instanceof WrappedException)
            {
                throw new InvocationTargetException(e.getTargetException().getCause());
            }
            throw e;
        }
        return result[0];
    }

    private static Method findMethod(Class cls, String methodName, Object[] args)
    {
        // Walks the class and then each superclass and takes the first declared method, in
        // getDeclaredMethods order, whose name matches and whose parameters accept the arguments;
        // overloads are not ranked.
        for (Class c = cls; c != null; c = c.getSuperclass())
        {
            Method[] methods = c.getDeclaredMethods();
            for (int i = 0; i < methods.length; i++)
            {
                if (methods[i].getName().equals(methodName) && accepts(methods[i].getParameterTypes(), args))
                {
                    // setAccessible lets non-public methods, and methods of non-public classes, be
                    // invoked.
                    methods[i].setAccessible(true);
                    return methods[i];
                }
            }
        }
        throw new IllegalArgumentException("No method " + methodName + " in " + cls.getName());
    }

    private static boolean accepts(Class[] types, Object[] args)
    {
        if (types.length != args.length)
        {
            return false;
        }
        for (int i = 0; i < types.length; i++)
        {
            Class type = types[i].isPrimitive() ? boxed(types[i]) : types[i];
            // A null argument fits a reference parameter but not a primitive one, and a non-null
            // argument must be an instance of the boxed type. For foo(int, String), {Integer 5,
            // null} is accepted, but {null, "x"} and {Long 5, "x"} are not.
            if (args[i] != null ? !type.isInstance(args[i]) : types[i].isPrimitive())
            {
                return false;
            }
        }
        return true;
    }

    private static Class boxed(Class primitive)
    {
        // Array.get returns the element's default value boxed, so int gives Integer 0 and thus
        // Integer.class.
        Object array = java.lang.reflect.Array.newInstance(primitive, 1);
        return java.lang.reflect.Array.get(array, 0).getClass();
    }

    /**
     * Carries the exception of a method call out of the action, so that
     * {@link #doInvokeMethod} can throw it as the target of its InvocationTargetException.
     */
    private static class WrappedException extends RuntimeException
    {
        WrappedException(Exception cause)
        {
            super(cause);
        }
    }
}
