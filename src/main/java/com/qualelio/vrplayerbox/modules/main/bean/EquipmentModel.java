/*
 * Holds one model's id and name; the getters with underscores return modelId and modelName.
 */
package com.qualelio.vrplayerbox.modules.main.bean;

/**
 * 设备的一个型号。
 */
public class EquipmentModel {
    private int modelId;
    private String modelName;

    public EquipmentModel(int modelId, String modelName) {
        this.modelId = modelId;
        this.modelName = modelName;
    }

    public int getModel_id() {
        return modelId;
    }

    public String getModel_name() {
        return modelName;
    }
}
