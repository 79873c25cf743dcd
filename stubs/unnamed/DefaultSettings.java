/*
 * Plain stand-in for the kit that the application hands to the outside SDK's start-up call
 * (ServiceRegistry.register), with its default settings.
 */
package unnamed;

public final class DefaultSettings {
}
