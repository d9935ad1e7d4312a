/*
 * Maps a fixed set of result ids to display labels for overall and SPM results.
 */
package com.pritenix.ovr.task.model;

public enum TaskResultType {

    OVERALL_RMS(2, "RMS"),
    OVERALL_TRUE0P(5, "0-P"),
    OVERALL_TRUEPP(6, "P-P"),
    OVERALL_CREST(7, "Crest"),
    SPM_CARPET(10, "SPM Carpet"),
    SPM_PEAK(11, "SPM Peak");

    private final long resultId;
    private final String taskResultLabel;

    /**
     * Scans the constants in order and returns null when none matches; the defined ids are 2, 5,
     * 6, 7, 10 and 11, so 3 gives null.
     */
    public static TaskResultType resolveTypeByResultId(long resultId) {
        for(TaskResultType type: TaskResultType.values()) {
            if (type.getResultId() == resultId) {
                return type;
            }
        }
        return null;
    }

    TaskResultType(long resultId, String label) {
        this.resultId = resultId;
        this.taskResultLabel = label;
    }

    public long getResultId() {
        return resultId;
    }

    public String getTaskResultLabel() {
        return taskResultLabel;
    }
}
