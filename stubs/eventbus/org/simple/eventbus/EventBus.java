/* Working replacement for AndroidEventBus (not served here), written from this app's calls:
   post(event, tag) calls every registered @Subscriber method with that tag whose one parameter
   accepts the event (or that takes none), on the thread its mode asks for. */
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one shared instance whose list ignores duplicate registrations. post copies the list under
 * the lock and scans each subscriber's class and superclasses; a call deferred to the main thread
 * is dropped if its target unregistered meanwhile, and a subscriber's exception comes back wrapped
 * in RuntimeException.
 */
public class EventBus {
    private static final EventBus DEFAULT = new EventBus();
    private final List<Object> subscribers = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public synchronized void register(Object subscriber) {
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(Object event, String tag) {
        List<Object> targets;
        synchronized (this) {
            targets = new ArrayList<>(subscribers);
        }
        for (Object target : targets) {
            for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    Subscriber s = m.getAnnotation(Subscriber.class);
                    Class<?>[] params = m.getParameterTypes();
                    if (s == null || !s.tag().equals(tag) || params.length > 1
                            || (params.length == 1 && !params[0].isInstance(event))) {
                        continue;
                    }
                    deliver(target, m, params.length == 1 ? new Object[]{event} : new Object[0], s.mode());
                }
            }
        }
    }

    private void deliver(final Object target, final Method m, final Object[] args, ThreadMode mode) {
        Runnable call = new Runnable() {
            @Override
            public void run() {
                synchronized (EventBus.this) {
                    if (!subscribers.contains(target)) {
                        return;
                    }
                }
                try {
                    m.setAccessible(true);
                    m.invoke(target, args);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        };
        if (mode == ThreadMode.MAIN && Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(call);
        } else {
            call.run();
        }
    }
}
