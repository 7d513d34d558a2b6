package unnamed;

import androidx.lifecycle.MutableLiveData;

/** The app's name for a MutableLiveData. */
public class LiveData2<T> extends MutableLiveData<T> {
}
