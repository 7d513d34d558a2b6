package unnamed;

import androidx.lifecycle.MutableLiveData;

/** The app's name for a MutableLiveData. */
public class LiveData2<T> extends MutableLiveData<T> {

    /** Empties the value; observers get null. */
    public void clear() {
        setValue(null);
    }

    /** A request ended with no result: observers get null from any thread, and stop waiting. */
    public void postNull() {
        postValue(null);
    }

    /** The name the view models call for postNull(). */
    public void call() {
        postNull();
    }
}
