package unnamed;

/**
 * The owner of an Item: its id and display name.
 */
public class Owner {
    public String id;
    public String name;
}
