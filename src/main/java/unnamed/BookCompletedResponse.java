/*
 * Carries the result of a completed booking: an optional BookingInfo holding an avatar string, a
 * payment indicator and a receipt. All fields are mutable through plain getters and setters, and
 * none are checked or defaulted, so every value may be null.
 */
package unnamed;

import java.io.Serializable;

public final class BookCompletedResponse extends BaseEntity {
    public BookingInfo info;

    public final BookingInfo getInfo() {
        return this.info;
    }

    public final void setInfo(BookingInfo bookingInfo) {
        this.info = bookingInfo;
    }

    /**
     * A non-static inner class, so creating one needs an enclosing BookCompletedResponse instance.
     */
    public final class BookingInfo implements Serializable {
        public String avatar;
        public Integer paymentBy;
        public BookingReceipt ticket;

        public BookingInfo() {
        }

        public final String getAvatar() {
            return this.avatar;
        }

        public final Integer getPaymentBy() {
            return this.paymentBy;
        }

        public final BookingReceipt getTicket() {
            return this.ticket;
        }

        public final void setAvatar(String str) {
            this.avatar = str;
        }

        public final void setPaymentBy(Integer num) {
            this.paymentBy = num;
        }

        public final void setTicket(BookingReceipt bookingReceipt) {
            this.ticket = bookingReceipt;
        }
    }
}
