/*
 * Converts a ValueStatistic to and from its stored bytes: the 9-byte time from OffsetDateTimeIO, a
 * 4-byte count, then sum, max and min as 8-byte doubles, 37 bytes in all. The bytes carry no field
 * names, so the reader must take the fields in exactly this order. Reordering the writeDouble
 * calls without the matching reads would load max as min, or sum as max.
 */
package com.pritenix.ovr.statistics.repository.xodus;

import com.pritenix.ovr.statistics.model.ImmutableValueStatistic;
import com.pritenix.ovr.statistics.model.ValueStatistic;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.OffsetDateTime;

import jetbrains.exodus.ByteIterable;
import jetbrains.exodus.util.LightOutputStream;

import org.springframework.stereotype.Component;

@Component
public class ValueStatisticMapper {

	private final OffsetDateTimeIO offsetDateTimeIO;
	
	
	
	public ValueStatisticMapper(OffsetDateTimeIO offsetDateTimeIO) {
		super();
		this.offsetDateTimeIO = offsetDateTimeIO;
	}
	
	public ByteIterable toByteIterable(ValueStatistic statistic) {
		try (LightOutputStream out = new LightOutputStream()) {
			DataOutputStream dataout = new DataOutputStream(out);
			offsetDateTimeIO.writeTime(dataout, statistic.getLastUpdate());
			dataout.writeInt(statistic.getCount());
			dataout.writeDouble(statistic.getSum());
			dataout.writeDouble(statistic.getMax());
			dataout.writeDouble(statistic.getMin());
			dataout.flush();
			return out.asArrayByteIterable();
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	public ValueStatistic fromByteIterable(ByteIterable byteIterable) {
		// Reading stops at getLength(), as the array from getBytesUnsafe may extend past the
		// entry.
		try (ByteArrayInputStream in = new ByteArrayInputStream(byteIterable.getBytesUnsafe(), 0, byteIterable.getLength())) {
			DataInputStream dataIn = new DataInputStream(in);
			OffsetDateTime timestamp  = offsetDateTimeIO.readTime(dataIn);
			int count = dataIn.readInt(); 
			// These three reads assign the doubles by position and must match the write order of
			// sum, max and min.
			double sum = dataIn.readDouble();
			double max = dataIn.readDouble();
			double min = dataIn.readDouble();
			return ImmutableValueStatistic.builder()
					.lastUpdate(timestamp)
					.count(count)
					.sum(sum)
					.max(max)
					.min(min)
					.build();
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}
}
