/*
 * Stand-in for CipherSo's generated CipherClient (not served). The real class returns values that
 * the build hides from readers; none of them is known or decoded here. This stand-in returns the
 * addresses of the local catalogue server (stubs/localserver/CatalogueServer) instead: the base
 * address comes from the system property "catalogue.url" (default http://localhost:8089), so runs
 * and tests point it at this machine.
 */
package net.idik.lib.cipher.so;

public final class CipherClient {
	public static final String BASE_URL_PROPERTY = "catalogue.url";

	private CipherClient() {
	}

	private static String address(String name) {
		String base = System.getProperty(BASE_URL_PROPERTY, "http://localhost:8089");
		return (base.endsWith("/") ? base : base + "/") + name;
	}

	/** The app list read by the splash screen: {"data":[{id, app_name, app_icon, app_link}]}. */
	public static String flag() {
		return address("flag");
	}

	/** The magazine catalogue: {"data":[{m_id, Thumb, moby_main, mask0..mask4}]}. */
	public static String megazin() {
		return address("megazin");
	}

	/** The sticker catalogue: [{id, banner, link, name}]. */
	public static String sticker() {
		return address("sticker");
	}

	/** The "more apps" list: {"data":[{id, app_name, app_icon, app_link}]}. */
	public static String service() {
		return address("service");
	}
}
