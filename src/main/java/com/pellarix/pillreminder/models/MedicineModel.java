package com.pellarix.pillreminder.models;

import com.orm.SugarRecord;

/**
 * A medicine the user has picked or typed, stored so later searches find it on the phone. type
 * tells where a search row came from (1 the database, 2 the search service); pForm is the medicine
 * type code of its dose form.
 */
public class MedicineModel extends SugarRecord<MedicineModel> {

    private String name;
    private int pForm;
    private int type;
    private int power;

    public MedicineModel() {
    }

    public MedicineModel(String name, int pForm) {
        this.name = name;
        this.pForm = pForm;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getpForm() {
        return pForm;
    }

    public void setpForm(int pForm) {
        this.pForm = pForm;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPower() {
        return power;
    }
}
