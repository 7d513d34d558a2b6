package unnamed;

/** The server's answer to /api/log_level: the log level the app runs at. */
public class LogLevelResponse {
    private int level;

    public int getLevel() {
        return level;
    }
}
