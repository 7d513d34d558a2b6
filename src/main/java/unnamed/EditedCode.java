/*
 * Holds a code string and a flag telling whether it was edited, both mutable and serializable. The
 * no-argument constructor yields a null code and false.
 */
package unnamed;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class EditedCode implements Serializable {
    public static final Companion Companion = new Companion(null);

    public String code;
    public boolean edited;

    public EditedCode(String code, boolean edited) {
        this.code = code;
        this.edited = edited;
    }

    public final String getCode() {
        return this.code;
    }

    public final boolean getEdited() {
        return this.edited;
    }

    public final void setCode(String str) {
        this.code = str;
    }

    public final void setEdited(boolean z) {
        this.edited = z;
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public EditedCode() {
        this(null, false, 3, null);
    }

    /**
     * Bit 1 of the mask replaces str with null and bit 2 replaces z with false. The mask 3 sent by
     * the no-argument constructor applies both defaults, while 1 would keep z as given.
     */
    public EditedCode(String str, boolean z, int i, DefaultConstructorMarker defaultConstructorMarker) {
        this((i & 1) != 0 ? null : str, (i & 2) != 0 ? false : z);
    }
}
