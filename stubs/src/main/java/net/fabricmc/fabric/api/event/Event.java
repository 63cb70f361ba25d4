// Stand-in for Fabric API's Event: handlers in registration order, called through one invoker.
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class Event<T> {
    private final Class<? super T> type;
    private final Function<T[], T> invokerFactory;
    private final List<T> handlers = new ArrayList<>();
    private T invoker;

    Event(Class<? super T> type, Function<T[], T> invokerFactory) {
        this.type = type;
        this.invokerFactory = invokerFactory;
        this.invoker = invokerFactory.apply(handlers());
    }

    /**
     * Fabric API also offers phased registration and locks while registering; this stub has
     * neither.
     */
    public void register(T handler) {
        handlers.add(handler);
        invoker = invokerFactory.apply(handlers());
    }

    public T invoker() {
        return invoker;
    }

    @SuppressWarnings("unchecked")
    private T[] handlers() {
        return handlers.toArray((T[]) Array.newInstance(type, 0));
    }
}
