package com.pellarix.pillreminder.rest.models;

import java.util.ArrayList;

/**
 * The medicine search service's answer, filled by Gson: {"result": [{"name": ..., "pForm": ...}]}.
 */
public class MedicineListModel {

    private ArrayList<Medicine> result = new ArrayList<>();

    public ArrayList<Medicine> getResult() {
        return result;
    }

    public static class Medicine {
        private String name;
        private String pForm;

        public String getName() {
            return name;
        }

        public String getpForm() {
            return pForm;
        }
    }
}
