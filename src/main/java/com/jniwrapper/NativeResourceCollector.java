/*
 * Releases native resources once the Java objects that own them become phantom reachable, and runs
 * registered shutdown actions when the JVM exits. A lazily created singleton starts a daemon
 * thread that blocks on a reference queue and unregisters each dequeued reference, which releases
 * its resource. A shutdown hook stops the loop, runs the shutdown actions, and then releases every
 * reference still pending. A shared synchronized set of pending references decides who releases
 * each resource: whichever caller removes a reference from the set does the release, so each
 * resource is released at most once.
 */
package com.jniwrapper;

import com.jniwrapper.util.Logger;

import java.lang.ref.PhantomReference;
import java.lang.ref.ReferenceQueue;
import java.util.Collections;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class NativeResourceCollector {

    private static final Logger logger = Logger.getInstance(NativeResourceCollector.class);

    private static NativeResourceCollector instance;
    /**
     * Holding the references strongly here keeps them reachable, because a PhantomReference that
     * is itself collected is never enqueued.
     */
    private Set pendingReferences = Collections.synchronizedSet(new LinkedHashSet());
    private ReferenceQueue referenceQueue = new ReferenceQueue();
    private boolean running = false;
    private Thread collectorThread = null;
    private List shutdownActions = Collections.synchronizedList(new LinkedList());

    private NativeResourceCollector() {
        start();
    }

    /**
     * Actions run in insertion order during shutdown, before the pending native resources are
     * released.
     */
    public void addShutdownAction(Runnable runnable) {
        shutdownActions.add(runnable);
    }

    public void removeShutdownAction(Runnable runnable) {
        shutdownActions.remove(runnable);
    }

    public List getShutdownActions() {
        return shutdownActions;
    }

    private void shutdown() {
        stop();
        releaseResources();
    }

    public void addNativeResource(Object target, NativeResource resource) {
        if (resource == null) {
            throw new IllegalArgumentException("Native resource should not be null");
        }
        // The constructor registers the new reference in the pending set, so the result needs no
        // further handling here.
        new CollectorReference(target, resource);
    }

    public static NativeResourceCollector getInstance() {
        // The first call creates the instance, and its constructor starts the collector thread and
        // installs the shutdown hook.
        if (instance == null) {
            instance = new NativeResourceCollector();
        }

        return instance;
    }

    private boolean isRunning() {
        return running;
    }

    public void start() {
        // A live thread is set running again; a non-null thread means start already ran, which
        // prevents a second hook.
        running = true;
        if (collectorThread != null && collectorThread.isAlive()) {
            return;
        }

        if (collectorThread == null) {
            Runtime.getRuntime().addShutdownHook(new Thread("JNIWrapper.ShutdownHook") {
                public void run() {
                    shutdown();
                }
            });
        }

        collectorThread = new Thread() {
            public void run() {
                // The flag is only checked between dequeues, so after stop a thread blocked in
                // remove keeps waiting; being a daemon, it does not keep the JVM alive.
                while (isRunning()) {
                    try {
                        while (isRunning()) {
                            CollectorReference ref = (CollectorReference) referenceQueue.remove();
                            if (ref != null) {
                                ref.unregister();
                            }
                        }
                    } catch (Throwable t) {
                        logger.error("", t);
                    }
                }
            }
        };

        // This is a daemon thread so that it never blocks JVM exit.
        collectorThread.setDaemon(true);
        collectorThread.setName(getClass().getName());
        running = true;
        collectorThread.start();
    }

    public void stop() {
        running = false;
    }

    private void releaseResources() {
        // Each action is isolated by its own try block, so one failing action does not stop the
        // rest or the release of resources.
        for (Iterator i = shutdownActions.iterator(); i.hasNext();) {
            Runnable runnable = (Runnable) i.next();
            try {
                runnable.run();
            } catch (Exception e) {
                logger.error("", e);
            }
        }

        List copy;

        // The set is copied and cleared atomically, so a concurrent unregister from the collector
        // thread finds nothing and skips its release; each copied resource is released here, the
        // newest first, so a library outlives what was made through it.
        synchronized (pendingReferences) {
            copy = new ArrayList(pendingReferences);
            pendingReferences.clear();
        }
        Collections.reverse(copy);

        for (Iterator i = copy.iterator(); i.hasNext();) {
            CollectorReference reference = (CollectorReference) i.next();
            try {
                reference.releaseResource();
            } catch (Throwable t) {
                logger.error("", t);
            }
        }
    }

    private class CollectorReference extends PhantomReference
    {
        private NativeResource resource;

        public CollectorReference(Object target, NativeResource resource) {
            // The reference joins the collector's queue, so once target is phantom reachable the
            // collector thread dequeues it.
            super(target, referenceQueue);
            this.resource = resource;
            synchronized (pendingReferences) {
                pendingReferences.add(this);
            }
        }

        public void unregister() throws Throwable {
            boolean deleted;
            // The removal result decides ownership: only the caller that actually removed this
            // reference goes on to release the resource.
            synchronized (pendingReferences) {
                deleted = pendingReferences.remove(this);
            }
            if (deleted) {
                releaseResource();
            }
        }

        /**
         * A null resource is skipped here, although addNativeResource already rejects null.
         */
        void releaseResource() throws Throwable {
            if (resource != null) {
                resource.release();
            }
        }
    }

}
