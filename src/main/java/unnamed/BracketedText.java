/*
 * Holds a fixed string whose text form wraps it in angle brackets, so "abc" prints as <abc>.
 */
package unnamed;

public final class BracketedText{
    public final String text;

    public BracketedText(String text) {
        this.text = text;
    }

    public String toString() {
        return "<" + this.text + '>';
    }
}
