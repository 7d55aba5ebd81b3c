/*
 * Holds an equipment id, its name and its list of models; EquipmentAdapter reads the name and
 * picks the selected model from the list by index.
 */
package com.qualelio.vrplayerbox.modules.main.bean;

import java.util.List;

/**
 * VR 设备及其型号。
 */
public class Equipment {
    private int id;
    private String name;
    private List<EquipmentModel> models;

    public Equipment(int id, String name, List<EquipmentModel> models) {
        this.id = id;
        this.name = name;
        this.models = models;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<EquipmentModel> getModels() {
        return models;
    }
}
