package com.hg.newhome.model;

/**
 * A task of the gateway: its id there (fbId), name, type (1 timer, 2 scene, 3 device) and whether
 * it is enabled.
 */
public class HGTask {

    /**
     * fbId has no setter: it is fixed for the task's life.
     */
    private int fbId;
    private String taskName;
    private int taskType;
    /**
     * able has no setter, so only a new HGTask can change whether a task is enabled.
     */
    private boolean able;

    public HGTask(int fbId, String taskName, int taskType, boolean able) {
        this.fbId = fbId;
        this.taskName = taskName;
        this.taskType = taskType;
        this.able = able;
    }

    public int getFbId() {
        return fbId;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public int getTaskType() {
        return taskType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public boolean isAble() {
        return able;
    }
}
