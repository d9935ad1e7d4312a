package com.pritenix.ovr.command.model;

import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

/**
 * A command that is sent to devices as an order.
 */
public abstract class Command {

	/**
	 * Each command sends itself to its devices when executed.
	 */
	public abstract void execute();

	/**
	 * The timestamp element of the order, in ISO date-time form.
	 */
	protected String tagTimeStamp() {
		// Uses UTC with whole seconds, so the stamp ends in Z and has no fractional part.
		String now = OffsetDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS)
				.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
		return "<timestamp>" + now + "</timestamp>";
	}
}
