/*
 * Converts a Measurement to and from the bytes stored as a value in Xodus. Both methods use one
 * fixed 18-byte layout: the 9-byte time from OffsetDateTimeIO, one status byte, then the value as
 * an 8-byte double. fromByteIterable reads the fields in the same order they are written. The id
 * is not in the bytes; the caller passes the store key in.
 */
package com.pritenix.ovr.statistics.repository.xodus;

import com.pritenix.ovr.measurement.model.Measurement;
import com.pritenix.ovr.measurement.model.MeasurementStatus;
import com.pritenix.ovr.task.model.TaskResultKey;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.time.OffsetDateTime;

import jetbrains.exodus.ByteIterable;
import jetbrains.exodus.util.LightOutputStream;

import org.springframework.stereotype.Component;

@Component
public class MeasurmentMapper {

	private final OffsetDateTimeIO offsetDateTimeIO;
	
	
	
	public MeasurmentMapper(OffsetDateTimeIO offsetDateTimeIO) {
		super();
		this.offsetDateTimeIO = offsetDateTimeIO;
	}

	public ByteIterable toByteIterable(Measurement m) {
		try (LightOutputStream out = new LightOutputStream()) {
			DataOutputStream dataout = new DataOutputStream(out);
			offsetDateTimeIO.writeTime(dataout, m.getTimestamp());
			// A measurement without a status is stored as OK, so it reads back with OK set.
			MeasurementStatus status = m.getStatus().orElse(MeasurementStatus.OK);
			double doubleValue = m.getValue().doubleValue();
			// Only the low byte of the ordinal is written. The reader uses it as an index into
			// values(), so reordering the enum constants changes how stored records decode.
			dataout.write(status.ordinal());
			dataout.writeDouble(doubleValue);
			dataout.flush();
			return out.asArrayByteIterable();
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	public Measurement fromByteIterable(String id, ByteIterable byteIterable) {
		// The stream is bounded by getLength() because the array from getBytesUnsafe may be longer
		// than the entry.
		try (ByteArrayInputStream in = new ByteArrayInputStream(byteIterable.getBytesUnsafe(), 0, byteIterable.getLength())) {
			DataInputStream dataInput = new DataInputStream(in);
			OffsetDateTime timestamp = offsetDateTimeIO.readTime(dataInput);
			int status = dataInput.read();
			double doubleValue = dataInput.readDouble();
			// BigDecimal.valueOf builds the value from the double's decimal string, so a stored
			// 2.5 reads back as 2.5.
			return Measurement.builder()
					.id(TaskResultKey.parse(id))
					.timestamp(timestamp)
					.status(MeasurementStatus.values()[status])
					.value(BigDecimal.valueOf(doubleValue))
					.build();
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}
}
