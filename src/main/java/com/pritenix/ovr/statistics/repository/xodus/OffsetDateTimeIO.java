/*
 * Writes and reads an OffsetDateTime as 9 bytes, used by every record mapper here: a long of epoch
 * seconds followed by a signed byte of offset hours.
 */
package com.pritenix.ovr.statistics.repository.xodus;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;

import org.springframework.stereotype.Component;

@Component
public class OffsetDateTimeIO {
	private static final int SEC_PER_HR = 60 * 60;

	// The zone offset is stored as a single byte of whole hours
	public void writeTime(DataOutput dataOutput, OffsetDateTime offsetDateTime) throws IOException {
		dataOutput.writeLong(offsetDateTime.toEpochSecond());
		// Example: an offset of +02:00 is 7200 seconds, written as 2.
		dataOutput.writeByte(offsetDateTime.getOffset().getTotalSeconds() / SEC_PER_HR);
	}

	public OffsetDateTime readTime(DataInput dataInput) throws IOException {
		long ts = dataInput.readLong();
		// readByte is signed, so a negative offset such as -5 comes back intact, and the instant
		// is shown at that offset.
		int hrOfOffset = dataInput.readByte();
		Instant instant = Instant.ofEpochSecond(ts);
		ZoneId zoneId = ZoneOffset.ofHours(hrOfOffset);
		return OffsetDateTime.ofInstant(instant, zoneId);
	}

}
