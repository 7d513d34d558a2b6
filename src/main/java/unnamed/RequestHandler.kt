package unnamed

/** Hands the outcome of a request (rate, flight) back to the screen that asked for it. */
class RequestHandler {
    interface Listener
}
