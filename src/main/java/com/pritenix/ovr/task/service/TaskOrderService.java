package com.pritenix.ovr.task.service;

import com.pritenix.ovr.task.model.Task;

public interface TaskOrderService {

    /**
     * The views the measurement points are ordered for.
     */
    enum ViewType {
        ASSET_CARD,
        ASSET_DETAIL
    }

    /**
     * Returns a negative, zero or positive result, like Comparator.compare, following the view's
     * stored order.
     */
    int compare(ViewType viewType, Task first, Task second);
}
