/*
 * Holds shared event-name constants that each wrapper can map to its own service's names.
 */
package com.telvator.bfglib.bfgreporting.analytics;

public final class AnalyticsEvents {

	// Default events
	public static final String PURCHASE = "PURCHASE";
}
