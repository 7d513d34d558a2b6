package unnamed;

/** Card brands told apart by the number's first digits, with their number and CVV lengths. */
public enum CardType {
    VISA("4", 16, 3, true),
    MASTERCARD("5[1-5]|2[2-7]", 16, 3, true),
    AMEX("3[47]", 15, 4, true),
    // UnionPay numbers need not pass the Luhn check.
    UNION_PAY("62", 19, 3, false),
    UNKNOWN("", 19, 3, true);

    private final String prefix;
    public final int maxLength;
    public final int cvvLength;
    private final boolean luhn;

    CardType(String prefix, int maxLength, int cvvLength, boolean luhn) {
        this.prefix = prefix;
        this.maxLength = maxLength;
        this.cvvLength = cvvLength;
        this.luhn = luhn;
    }

    public static CardType of(String digits) {
        for (CardType type : values()) {
            if (type != UNKNOWN && digits.matches("(" + type.prefix + ").*")) {
                return type;
            }
        }
        return UNKNOWN;
    }

    /** 16 to 19 digits for UnionPay, else exactly maxLength (12 to 19 for an unknown brand), and Luhn where the brand uses it. */
    public boolean isValidNumber(String digits) {
        int length = digits.length();
        boolean lengthOk;
        if (this == UNION_PAY) {
            lengthOk = length >= 16 && length <= maxLength;
        } else if (this == UNKNOWN) {
            lengthOk = length >= 12 && length <= maxLength;
        } else {
            lengthOk = length == maxLength;
        }
        return lengthOk && (!luhn || passesLuhn(digits));
    }

    private static boolean passesLuhn(String digits) {
        int sum = 0;
        boolean doubled = false;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int digit = digits.charAt(i) - '0';
            if (doubled) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }
}
