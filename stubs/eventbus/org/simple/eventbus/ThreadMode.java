/* Working replacement for AndroidEventBus (not served here), written from this app's calls:
   the thread a subscriber is called on. */
package org.simple.eventbus;

public enum ThreadMode {
    /** the main (UI) thread */
    MAIN,
    /** the thread that posts */
    POST
}
