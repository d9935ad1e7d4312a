/*
 * Defines the day and hour pair that keys value statistics for one task result key in memory.
 */
package com.pritenix.ovr.statistics.repository.inmemory;

import org.immutables.value.Value;

@Value.Immutable
interface InternalHistoricalKey {
	long getDay();
	int getHour();
}
