/*
 * Base type pairing a name with an Owner; TaggedItem extends it with tag fields.
 */
package unnamed;

public class Item {

	public String name;
	public Owner owner;
}
