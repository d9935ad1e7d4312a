package com.pritenix.ovr.task.service;

import com.pritenix.ovr.configuration.model.MeasureSetup;
import com.pritenix.ovr.task.model.TaskResultKey;
import com.pritenix.ovr.tree.model.TreeNodeKey;

public final class TaskServiceHelper {

    private TaskServiceHelper() {
    }

    /**
     * The job node of a setup has the setup's task id, in the database of the workspace.
     */
    public static TaskResultKey taskResultKeyOf(MeasureSetup setup, long databaseId) {
        // Example: database 2 and task id 15 give node key 2_15, paired with the setup's result
        // id.
        return TaskResultKey.resultIdKey(TreeNodeKey.nodeKey(databaseId, setup.getTaskId()), setup.getResultId());
    }
}
