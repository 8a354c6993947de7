/*
 * Plain holder for a picker entry; the picker shows its name field.
 */
package com.melberel.project.api;

import com.bigkoo.pickerview.model.IPickerViewData;

public class CityBean implements IPickerViewData{
    public int type;
    public String id, name;
    @Override
    public String getPickerViewText() {
        return name;
    }
}
