package com.zaldeto.dop.Nearby;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Interface para realizar el llamado a la API para obtener los diferentes marcadores a mostrar
 * en el mapa, dependiendo se sus ubicaciones, sus tipos y sus respectivos filtros.
 */

public interface NearbyController {
    /**
     * The filters go as the JSON body, while latitude, longitude and radio go as query parameters
     * passed as text.
     */
    @POST("company/branch/nearest/")
    Call<JsonObject> getNearestBranches(
            @Body FiltersArray filters,
            @Query("latitude") String latitude,
            @Query("longitude") String longitude,
            @Query("radio") String radio
    );
}
