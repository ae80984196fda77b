// Stand-in of Forge 47's event bus (not Forge): @SubscribeEvent methods and listeners, called for every
// posted event of their parameter's type, in the order they were added.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus {
    private record Listener(Class<?> type, Consumer<Object> call) {}

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    /** A class registers its static @SubscribeEvent methods, an object its instance ones. */
    public void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        Class<?> cls = isClass ? (Class<?>) target : target.getClass();
        for (Method m : cls.getMethods()) {
            if (!m.isAnnotationPresent(SubscribeEvent.class) || Modifier.isStatic(m.getModifiers()) != isClass) continue;
            Object receiver = isClass ? null : target;
            listeners.add(new Listener(m.getParameterTypes()[0], e -> invoke(m, receiver, e)));
        }
    }

    public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> type, Consumer<T> consumer) {
        // priority and receiveCancelled are ignored, so listeners run in the order added; Forge
        // runs higher priorities first and skips cancelled events unless receiveCancelled is true.
        listeners.add(new Listener(type, e -> consumer.accept(type.cast(e))));
    }

    public void post(Event event) {
        for (Listener l : listeners) {
            if (l.type.isInstance(event)) l.call.accept(event);
        }
    }

    private static void invoke(Method m, Object receiver, Object event) {
        try {
            m.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException r) throw r;
            throw new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
