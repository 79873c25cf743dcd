package unnamed;

/**
 * Base class typed by a GPUImageFilter subclass. It declares no members.
 */
public abstract class ItemBase<T extends GPUImageFilter> {
}
