package unnamed;

/**
 * A piece of content held by a ContentHolder: its id and text.
 */
public class Content {
    public String id;
    public String text;
}
