package com.pritenix.ovr.web.dto;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.List;

import org.immutables.value.Value;

/**
 * History of an online task result: the names of the nodes on its path and its value statistics.
 */
@Value.Immutable
@JsonSerialize(as = ImmutableHistoryDTO.class)
@JsonDeserialize(as = ImmutableHistoryDTO.class)
public interface HistoryDTO {

  List<String> getPath();

  List<HistoricalDataValueDTO> getHistory();

  /**
   * Public entry to the generated builder, so callers use HistoryDTO.Builder instead of
   * ImmutableHistoryDTO.
   */
  final class Builder extends ImmutableHistoryDTO.Builder {
  }
}
