package unnamed;

/**
 * Holder of the app-entry record that the promotion lists show.
 */
public final class AppItem {

    /**
     * One promoted app: its id, name, icon address and store link. The splash screen, the exit and
     * market screens fill it from the catalogue and CollageUtils keeps the list.
     */
    public static final class FilterItem {
        public String id;
        public String appName;
        public String appIcon;
        public String appLink;
    }
}
