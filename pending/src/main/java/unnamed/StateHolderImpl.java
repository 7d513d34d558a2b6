/*
 * Holds a mutable public state field and exposes it through getState.
 */
package unnamed;

public class StateHolderImpl implements StateHolder {
    public State state;

    public State getState() {
        return this.state;
    }
}
