/*
 * Immutable JSON value for one handheld reading. Jackson reads and writes it through the generated
 * Immutables class, and the nested Builder lets callers build one without naming that class.
 */
package com.pritenix.ovr.web.dto;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.pritenix.ovr.measurement.model.MeasurementStatus;

import java.math.BigDecimal;
import java.time.OffsetDateTime;
import java.util.Optional;

import org.immutables.value.Value;

/**
 * One handheld measurement in the history.
 */
@Value.Immutable
@JsonSerialize(as = ImmutableHandheldHistoricalDataValueDTO.class)
@JsonDeserialize(as = ImmutableHandheldHistoricalDataValueDTO.class)
public interface HandheldHistoricalDataValueDTO {

  OffsetDateTime getTime();

  /**
   * BigDecimal keeps the reading's decimal digits exactly, unlike the double statistics of online
   * history.
   */
  BigDecimal getValue();

  Optional<MeasurementStatus> getStatus();

  final class Builder extends ImmutableHandheldHistoricalDataValueDTO.Builder {
  }
}
