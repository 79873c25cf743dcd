package unnamed;

/**
 * One step of an edit session: a named effect whose result is kept at a uri.
 */
public interface CollageItem {
    String getName();

    void setName(String name);

    String getUri();

    void setUri(String uri);
}
