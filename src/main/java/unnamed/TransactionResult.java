/*
 * Immutable, serializable result of a transaction. It holds an update flag, one of four statuses
 * and an optional transaction id. Every constructor ends in the three-argument one.
 */
package unnamed;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class TransactionResult implements Serializable {
    public final boolean isUpdate;
    public final Status status;
    /**
     * Null when the object was built through the two-argument constructor.
     */
    public final String transactionId;

    public enum Status {
        SUCCESS,
        PROCESSING,
        CLOSE,
        NOTIFY
    }

    public TransactionResult(boolean isUpdate, Status status, String transactionId) {
        this.isUpdate = isUpdate;
        this.status = status;
        this.transactionId = transactionId;
    }

    // No transaction id (the default).
    public TransactionResult(boolean isUpdate, Status status) {
        this(isUpdate, status, null);
    }

    public final Status getStatus() {
        return this.status;
    }

    public final String getTransactionId() {
        return this.transactionId;
    }

    public final boolean isUpdate() {
        return this.isUpdate;
    }

    // Default-argument form: mask bit 2 nulls status, bit 4 nulls transactionId.
    public TransactionResult(boolean isUpdate, Status status, String transactionId, int defaultsMask, DefaultConstructorMarker defaultConstructorMarker) {
        // For example, mask 6 passes null for both status and transactionId. Bit 1 is never
        // tested, so isUpdate is always taken as given.
        this(isUpdate, (defaultsMask & 2) != 0 ? null : status, (defaultsMask & 4) != 0 ? null : transactionId);
    }
}
