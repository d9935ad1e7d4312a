/*
 * Builds an asset's measurement point list from the node tree. getPointsForAsset collects the
 * POINT nodes below the asset and gathers, for each, the subtasks of its visible JOB children in
 * view order. It then splits each point's tasks into vibration and non-vibration groups, and each
 * non-empty group becomes its own MeasurementPoint. Each task in a point carries a unit and
 * precision looked up for the user's units, a label and a recalculation flag, and the final list
 * is sorted by point name.
 */
package com.pritenix.ovr.measurementpoint.service;

import com.pritenix.ovr.anchor.service.AnchorService;
import com.pritenix.ovr.configuration.model.NodeType;
import com.pritenix.ovr.measurementpoint.model.MeasurementPoint;
import com.pritenix.ovr.measurementpoint.model.TaskConfiguration;
import com.pritenix.ovr.task.model.Job;
import com.pritenix.ovr.task.model.Quantity;
import com.pritenix.ovr.task.model.QuantityUnitAndPrecision;
import com.pritenix.ovr.task.model.Task;
import com.pritenix.ovr.task.service.QuantityLookupService;
import com.pritenix.ovr.task.service.TaskLabelService;
import com.pritenix.ovr.task.service.TaskOrderService;
import com.pritenix.ovr.task.service.TaskService;
import com.pritenix.ovr.tree.model.TreeNode;
import com.pritenix.ovr.tree.model.TreeNodeKey;
import com.pritenix.ovr.tree.service.TreeService;
import com.pritenix.ovr.user.model.Units;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Stream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import static com.pritenix.ovr.configuration.model.NodeType.JOB;
import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;
import static java.util.Comparator.comparing;
import static java.util.stream.Collectors.partitioningBy;
import static java.util.stream.Collectors.toList;
import static java.util.stream.Collectors.toMap;

@Service
public class MeasurementPointServiceImpl implements MeasurementPointService {

    private final TreeService treeService;
    private final TaskService taskService;
    private final QuantityLookupService quantityLookupService;
    private final TaskOrderService taskSortService;
    private final AnchorService anchorService;
    private final TaskLabelService labelService;

    @Autowired
    public MeasurementPointServiceImpl(final TreeService treeService,
                                       final TaskService taskService,
                                       final QuantityLookupService quantityLookupService,
                                       final TaskOrderService taskSortService,
                                       final AnchorService anchorService,
                                       final TaskLabelService taskLabelService) {
        this.treeService = treeService;
        this.taskService = taskService;
        this.quantityLookupService = quantityLookupService;
        this.taskSortService = taskSortService;
        this.anchorService = anchorService;
        this.labelService = taskLabelService;
    }

    @Override
    public List<MeasurementPoint> getPointsForAsset(final TreeNodeKey assetRef,
                                                    final TaskOrderService.ViewType viewType,
                                                    final Units userUnit) {
        final List<TreeNode> assetChildren = treeService.descendantsOf(assetRef, NodeType.POINT);
        // Keys are the point nodes themselves, so a node that descendantsOf returns twice makes
        // toMap throw IllegalStateException; the map's iteration order carries no meaning, which
        // is why the result is sorted afterwards.
        final Map<TreeNode, List<Task>> measurmentLocationAndItsTasks = assetChildren.stream()
                .collect(toMap(Function.identity(), point -> getTasksForPoint(point, viewType)));

        // Each point yields zero, one or two entries. Stream.sorted is stable here, so when one
        // point produces both groups, which share its name, the vibration entry emitted first by
        // toMeasurementPoints stays ahead of the non-vibration one.
        return measurmentLocationAndItsTasks.entrySet()
                .stream()
                .flatMap(e -> toMeasurementPoints(userUnit, e))
                .sorted(comparing(MeasurementPoint::getName))
                .collect(toList());
    }

    private Stream<MeasurementPoint> toMeasurementPoints(final Units userUnit,
                                                         final Map.Entry<TreeNode, List<Task>> pointAndItsTasks) {
        // partitioningBy always fills both the TRUE and FALSE keys, so a point with only vibration
        // tasks still gets an empty FALSE list, which toMeasurementPoint turns into null and the
        // filter below drops.
        final Map<Boolean, List<Task>> tasksByVibration = pointAndItsTasks.getValue()
                .stream()
                .collect(partitioningBy(Task::isVibration));

        return Stream.of(toMeasurementPoint(userUnit, pointAndItsTasks.getKey(), tasksByVibration.get(TRUE), true),
                toMeasurementPoint(userUnit, pointAndItsTasks.getKey(), tasksByVibration.get(FALSE), false))
                .filter(Objects::nonNull);
    }

    private List<Task> getTasksForPoint(final TreeNode point, final TaskOrderService.ViewType viewType) {
        // Jobs are sorted by name before being flattened and re-sorted with the view's comparator;
        // both sorts are stable, so subtasks the comparator treats as equal stay grouped by job
        // name and keep their order within a job. Children that are not visible JOB nodes, or
        // whose job lookup is empty, contribute nothing.
        return treeService.getChildrenOf(point.getId()).stream()
                .filter(n -> JOB == n.getType() && n.visible())
                .map(taskService::getTasksOf)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .sorted(comparing(Job::getName))
                .map(Job::getSubtasks)
                .flatMap(Collection::stream)
                .sorted((a, b) -> taskSortService.compare(viewType, a, b))
                .collect(toList());
    }

    private MeasurementPoint toMeasurementPoint(final Units userUnit,
                                                final TreeNode point,
                                                final List<Task> tasks,
                                                final boolean vibration) {
        // Returning null keeps an empty group out of the result; for example, a point with three
        // vibration tasks and no others gives a single vibration MeasurementPoint.
        if (tasks == null || tasks.isEmpty()) {
            return null;
        }

        return MeasurementPoint.builder()
                .id(point.getId())
                .isVibration(vibration)
                .name(point.getName())
                .cardAnchor(Optional.ofNullable(anchorService.get(point.getId())))
                .tasks(tasks.stream()
                        .map(t -> toAssetTask(t, userUnit))
                        .collect(toList()))
                .build();
    }

    private TaskConfiguration toAssetTask(final Task task, final Units userUnit) {
        // Looked up once per task and used for both the unit and the precision set below.
        final QuantityUnitAndPrecision unitAndPrecision = quantityLookupService.getUnitAndPrecision(task, userUnit);
        return TaskConfiguration.builder()
                .id(task.getId())
                .name(task.getName())
                .unit(unitAndPrecision.getUnit())
                .needsRecalculation(task.getQuantity() != Quantity.UDEF)
                .subtype(labelService.getTaskLabel(task))
                .precision(unitAndPrecision.getPrecision())
                .build();
    }
}
