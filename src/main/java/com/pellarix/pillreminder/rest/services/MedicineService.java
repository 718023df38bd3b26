/*
 * Declares an asynchronous Retrofit GET to the search endpoint: each map entry becomes a query
 * parameter, and the parsed MedicineListModel is delivered to the callback.
 */
package com.pellarix.pillreminder.rest.services;

import com.pellarix.pillreminder.rest.models.MedicineListModel;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.QueryMap;

public interface MedicineService {
    @GET("/webservices/search")
    void getMedicines(@QueryMap Map<String, String> map,
                      Callback<MedicineListModel> response);
}
