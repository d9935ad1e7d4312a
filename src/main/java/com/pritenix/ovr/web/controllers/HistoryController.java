/*
 * Serves and deletes the history of one task result key in two variants under the same path:
 * online value statistics at the base path and handheld measurements under /handheld. Each read
 * pairs the data with pathNames, which resolves the names of the nodes on the path to the key's
 * job, and maps each service record to its DTO. Each delete takes an ISO date-time range and hands
 * it unchanged to the matching service call; the controller does not compare start with end.
 */
package com.pritenix.ovr.web.controllers;

import com.pritenix.ovr.measurement.model.Measurement;
import com.pritenix.ovr.statistics.model.ValueStatistic;
import com.pritenix.ovr.statistics.service.StatisticService;
import com.pritenix.ovr.task.model.TaskResultKey;
import com.pritenix.ovr.tree.model.TreeNode;
import com.pritenix.ovr.tree.service.TreeService;
import com.pritenix.ovr.web.dto.HandheldHistoricalDataValueDTO;
import com.pritenix.ovr.web.dto.HandheldHistoryDTO;
import com.pritenix.ovr.web.dto.HistoricalDataValueDTO;
import com.pritenix.ovr.web.dto.HistoryDTO;

import java.time.OffsetDateTime;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * History of a task result with the names of the nodes on the path to its job: value statistics
 * of online devices, measurements of handhelds.
 */
@RestController
@RequestMapping("/api/history/{taskResultKey}")
public class HistoryController {

  private final StatisticService statisticService;
  private final TreeService treeService;

  @Autowired
  public HistoryController(StatisticService statisticService, TreeService treeService) {
    this.statisticService = statisticService;
    this.treeService = treeService;
  }

  @GetMapping
  public HistoryDTO getHistory(@PathVariable TaskResultKey taskResultKey) {
    return new HistoryDTO.Builder()
        .path(pathNames(taskResultKey))
        .history(statisticService.getHistoricalValues(taskResultKey).stream()
            .map(HistoryController::toHistoricalDataValue)
            .collect(Collectors.toList()))
        .build();
  }

  @GetMapping("/handheld")
  public HandheldHistoryDTO getHandheldHistory(@PathVariable TaskResultKey taskResultKey) {
    return new HandheldHistoryDTO.Builder()
        .path(pathNames(taskResultKey))
        .history(statisticService.getHandheldMeasurements(taskResultKey).stream()
            .map(HistoryController::toHandheldHistoricalDataValue)
            .collect(Collectors.toList()))
        .build();
  }

  @DeleteMapping
  public void deleteHistory(@PathVariable TaskResultKey taskResultKey,
                            @RequestParam @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) OffsetDateTime start,
                            @RequestParam @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) OffsetDateTime end) {
    statisticService.deleteOnlineValuesInTimeRange(taskResultKey, start, end);
  }

  @DeleteMapping("/handheld")
  public void deleteHandheldHistory(@PathVariable TaskResultKey taskResultKey,
                                    @RequestParam @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) OffsetDateTime start,
                                    @RequestParam @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) OffsetDateTime end) {
    statisticService.deleteHandheldValuesInTimeRange(taskResultKey, start, end);
  }

  private List<String> pathNames(TaskResultKey taskResultKey) {
    // Uses the job id of the key, so the path ends at the job's node; the names keep the order
    // that getPathTo returns.
    return treeService.getPathTo(taskResultKey.getJobId()).stream()
        .map(TreeNode::getName)
        .collect(Collectors.toList());
  }

  /**
   * The statistic's lastUpdate becomes the time of the entry; average, max and min are copied to
   * average, maximum and minimum.
   */
  private static HistoricalDataValueDTO toHistoricalDataValue(ValueStatistic statistic) {
    return new HistoricalDataValueDTO.Builder()
        .time(statistic.getLastUpdate())
        .average(statistic.getAverage())
        .maximum(statistic.getMax())
        .minimum(statistic.getMin())
        .build();
  }

  /**
   * Each entry carries the measurement's own timestamp, value and status.
   */
  private static HandheldHistoricalDataValueDTO toHandheldHistoricalDataValue(Measurement measurement) {
    return new HandheldHistoricalDataValueDTO.Builder()
        .time(measurement.getTimestamp())
        .value(measurement.getValue())
        .status(measurement.getStatus())
        .build();
  }
}
