package unnamed;

import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;

/**
 * Makes the image loader's default executors and disk cache.
 */
public final class CacheFactory extends DefaultConfigurationFactory {
}
