/*
 * Stand-in for the Mux data SDK (not served by any registry; an analytics service): the view part
 * of the data the app hands to Mux; the app sets nothing on it.
 */
package com.mux.stats.sdk.core.model;

public class CustomerViewData {
}
