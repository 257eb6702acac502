package unnamed;

/**
 * An action a view triggers.
 */
public interface BindingAction {
    void call();
}
