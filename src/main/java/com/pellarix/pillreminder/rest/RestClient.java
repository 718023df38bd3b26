/*
 * Makes one RestAdapter per RestClient, pointed at the medicine_service_url string, and turns
 * Retrofit interfaces into callable services on it.
 */
package com.pellarix.pillreminder.rest;

import com.pellarix.pillreminder.BaseApplication;
import com.pellarix.pillreminder.R;
import com.pellarix.pillreminder.rest.services.MedicineService;

import retrofit.RestAdapter;

/**
 * Builds the Retrofit services on the address that the medicine_service_url setting names.
 */
public class RestClient {

    private final RestAdapter restAdapter;

    /**
     * Only usable after the application's onCreate, because the endpoint is read through
     * BaseApplication's instance.
     */
    public RestClient() {
        restAdapter = new RestAdapter.Builder()
                .setEndpoint(BaseApplication.getBaseApplicationContext().getString(R.string.medicine_service_url))
                .build();
    }

    public MedicineService getMedicineService() {
        return restAdapter.create(MedicineService.class);
    }
}
