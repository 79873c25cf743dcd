/*
 * Item subclass adding a single tag and a tag array, both null until set.
 */
package unnamed;

public final class TaggedItem extends Item {

	public String tag;
	public String tags[];
}
