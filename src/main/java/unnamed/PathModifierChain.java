package unnamed;

import com.airbnb.lottie.animation.content.TrimPathContent;
import com.airbnb.lottie.utils.Utils;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of PathModifiers, applied to a path in reverse order of addition.
 */
public class PathModifierChain {

    public List<TrimPathContent> modifierList = new ArrayList<>();

    public void add(TrimPathContent pathModifier) {
        modifierList.add(pathModifier);
    }

    public void applyTo(Path path) {
        // The last-added modifier runs first. For example, add(A) then add(B) applies B, then A.
        for (int i = modifierList.size() - 1; i >= 0; i--) {
            Utils.applyTrimPathIfNeeded(path, modifierList.get(i));
        }
    }
}
