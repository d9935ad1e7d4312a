/*
 * Lists the measurement points of one asset key. The view parameter selects the
 * TaskOrderService.ViewType, and the unit comes from the current user's settings, so two users can
 * see the same points in different units.
 */
package com.pritenix.ovr.web.controllers;

import com.fasterxml.jackson.annotation.JsonView;
import com.pritenix.ovr.OVRJsonViews;
import com.pritenix.ovr.measurementpoint.model.MeasurementPoint;
import com.pritenix.ovr.measurementpoint.service.MeasurementPointService;
import com.pritenix.ovr.task.service.TaskOrderService;
import com.pritenix.ovr.tree.model.TreeNodeKey;
import com.pritenix.ovr.web.security.CurrentUser;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Measurement points of an asset, in the unit system of the user's settings.
 */
@RestController
public class MeasurementPointController {

  private final MeasurementPointService measurementPointService;
  private final CurrentUser currentUser;

  @Autowired
  public MeasurementPointController(MeasurementPointService measurementPointService, CurrentUser currentUser) {
    this.measurementPointService = measurementPointService;
    this.currentUser = currentUser;
  }

  /**
   * view is a required parameter bound by enum constant name; a missing or unknown value fails
   * binding before the service is called.
   */
  @GetMapping("/api/assets/{key}/points")
  @JsonView(OVRJsonViews.Public.class)
  public List<MeasurementPoint> getPoints(@PathVariable TreeNodeKey key,
                                          @RequestParam("view") TaskOrderService.ViewType view) {
    // The unit is read from the current user on each request rather than stored in the controller.
    return measurementPointService.getPointsForAsset(key, view, currentUser.getUser().getSettings().getUnit());
  }
}
