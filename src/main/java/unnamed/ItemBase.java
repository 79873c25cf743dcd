/*
 * An empty abstract base type that takes a GPUImageFilter subtype parameter and declares no
 * members.
 */
package unnamed;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public abstract class ItemBase<T extends GPUImageFilter> {
}
