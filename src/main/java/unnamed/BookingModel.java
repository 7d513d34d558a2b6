package unnamed;

import java.io.Serializable;

/**
 * A booking asked for from outside the screen (a notification or a deep link): the promo, pickup,
 * destination, the pickup date or delay, and the action mode (0 now, 1 later, 2 hourly).
 */
public class BookingModel implements Serializable {
    private final String promoFromFCM;
    private final String pickup;
    private final String destination;
    private final String date;
    private final String delay;
    private final int actionMode;

    public BookingModel(String promoFromFCM, String pickup, String destination, String date, String delay, int actionMode) {
        this.promoFromFCM = promoFromFCM;
        this.pickup = pickup;
        this.destination = destination;
        this.date = date;
        this.delay = delay;
        this.actionMode = actionMode;
    }

    public String getPromoFromFCM() {
        return promoFromFCM;
    }

    public String getPickup() {
        return pickup;
    }

    public String getDestination() {
        return destination;
    }

    public String getDate() {
        return date;
    }

    public String getDelay() {
        return delay;
    }

    public int getActionMode() {
        return actionMode;
    }
}
