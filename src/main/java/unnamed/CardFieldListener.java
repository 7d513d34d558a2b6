package unnamed;

/** Told by the card fields when one is filled in: 0 the number, 1 the expiry date, 2 the CVV. */
public interface CardFieldListener {
    void focusNextField(int fieldId);
}
