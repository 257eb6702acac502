package unnamed;

/**
 * Receives one value, such as a bus message.
 */
public interface BindingConsumer<T> {
    void call(T t);
}
