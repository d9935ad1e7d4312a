/*
 * Converts a StatusCounter, its last update time and count, to and from the bytes stored in Xodus.
 * The layout is 13 bytes: the 9-byte time from OffsetDateTimeIO followed by a 4-byte int count.
 * fromByteIterable reads the fields back in the order they are written.
 */
package com.pritenix.ovr.statistics.repository.xodus;

import com.pritenix.ovr.statistics.model.ImmutableStatusCounter;
import com.pritenix.ovr.statistics.model.StatusCounter;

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
public class StatusCounterMapper {

	private final OffsetDateTimeIO offsetDateTimeIO;
	
	public StatusCounterMapper(OffsetDateTimeIO offsetDateTimeIO) {
		super();
		this.offsetDateTimeIO = offsetDateTimeIO;
	}

	public ByteIterable toByteIterable(StatusCounter counter) {
		try (LightOutputStream out = new LightOutputStream()) {
			DataOutputStream dataOut = new DataOutputStream(out);
			offsetDateTimeIO.writeTime(dataOut, counter.getLastUpdate());
			dataOut.writeInt(counter.getCount());
			// Flushing before asArrayByteIterable makes sure every byte written through the
			// DataOutputStream has reached the buffer that is wrapped.
			dataOut.flush();
			return out.asArrayByteIterable();
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	public StatusCounter fromByteIterable(ByteIterable byteIterable) {
		// Only getLength() bytes are read, since the array from getBytesUnsafe can be longer than
		// the entry.
		try (ByteArrayInputStream in = new ByteArrayInputStream(byteIterable.getBytesUnsafe(), 0, byteIterable.getLength())) {
			DataInputStream dataIn = new DataInputStream(in);
			OffsetDateTime timestamp  = offsetDateTimeIO.readTime(dataIn);
			int counter = dataIn.readInt(); 
			return ImmutableStatusCounter.of(timestamp, counter);
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}
}
