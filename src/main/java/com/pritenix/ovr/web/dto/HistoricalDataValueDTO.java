/*
 * Immutable JSON value for the statistics of an online result at one point in time, bound by
 * Jackson through the generated Immutables class and built through the nested Builder.
 */
package com.pritenix.ovr.web.dto;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.time.OffsetDateTime;
import java.util.OptionalDouble;

import org.immutables.value.Value;

/**
 * One value statistic of an online task result in the history.
 */
@Value.Immutable
@JsonSerialize(as = ImmutableHistoricalDataValueDTO.class)
@JsonDeserialize(as = ImmutableHistoricalDataValueDTO.class)
public interface HistoricalDataValueDTO {

  OffsetDateTime getTime();

  /**
   * Each statistic is an OptionalDouble, so a missing average, maximum or minimum stays empty
   * rather than becoming zero.
   */
  OptionalDouble getAverage();

  OptionalDouble getMaximum();

  OptionalDouble getMinimum();

  final class Builder extends ImmutableHistoricalDataValueDTO.Builder {
  }
}
