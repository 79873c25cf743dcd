/*
 * Stand-in for the analytics SDK's session listener (Flurry-style, not served here); used by
 * com.privodex.lib.control.JBCLog through AnalyticsAgent.
 */
package unnamed;

public interface AnalyticsListener {

    void onSessionStarted();
}
