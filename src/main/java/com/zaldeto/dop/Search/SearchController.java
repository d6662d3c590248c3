/*
 * Retrofit interface whose two GET calls send the search text, plus coordinates for branches, as
 * query parameters and return the raw JSON response object.
 */
package com.zaldeto.dop.Search;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SearchController {

  @GET("company/branch/search/")
  Call<JsonObject> searchBranches(
      @Query("latitude") String lat,
      @Query("longitude") String lng,
      @Query("text") String text);

  @GET("user/people/search/")
  Call<JsonObject> searchPeople(
          @Query("text") String text);
}
