/*
 * Immutable sensor description with an optional user-defined unit and precision, created through
 * the nested Builder.
 */
package com.pritenix.ovr.configuration.model;

import java.util.Optional;

import org.immutables.value.Value;

@Value.Immutable
@Value.Style(jdkOnly = true)
public interface Sensor {

	class Builder extends ImmutableSensor.Builder {
	}

	public static Builder builder() {
		return new Builder();
	}

	public abstract long getId();

	public abstract String getName();

	public abstract String getType();

	public abstract String getQuantity();

	public abstract Optional<String> getUserDefUnit();

	public abstract Optional<Integer> getUserDefPrecision();

  /**
   * True only when both unit and precision are present; either one alone does not count.
   */
  public default boolean isSensorWithUserDefinedUnit() {
    return getUserDefPrecision().isPresent() && getUserDefUnit().isPresent();
  }

}
