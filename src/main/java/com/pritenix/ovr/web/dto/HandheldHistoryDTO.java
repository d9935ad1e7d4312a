package com.pritenix.ovr.web.dto;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.List;

import org.immutables.value.Value;

/**
 * History of a handheld task result: the names of the nodes on its path and its measurements.
 */
@Value.Immutable
@JsonSerialize(as = ImmutableHandheldHistoryDTO.class)
@JsonDeserialize(as = ImmutableHandheldHistoryDTO.class)
public interface HandheldHistoryDTO {

  List<String> getPath();

  List<HandheldHistoricalDataValueDTO> getHistory();

  /**
   * Public entry to the generated builder, so callers need not name ImmutableHandheldHistoryDTO.
   */
  final class Builder extends ImmutableHandheldHistoryDTO.Builder {
  }
}
