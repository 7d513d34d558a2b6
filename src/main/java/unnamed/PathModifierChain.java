package unnamed;

import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of PathModifiers, applied to a path in reverse order of addition.
 */
public class PathModifierChain {

    public List<PathModifier> modifierList = new ArrayList<>();

    public void add(PathModifier pathModifier) {
        modifierList.add(pathModifier);
    }

    public void applyTo(Path path) {
        // The last-added modifier runs first. For example, add(A) then add(B) applies B, then A.
        for (int i = modifierList.size() - 1; i >= 0; i--) {
            PathModifiers.apply(path, modifierList.get(i));
        }
    }
}
