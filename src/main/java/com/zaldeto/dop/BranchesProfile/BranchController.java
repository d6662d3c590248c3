/*
 * Declares the branch REST endpoints for Retrofit, each returning an untyped JsonObject Call. Each
 * @Path value is placed into the relative URL, so getBranchProfileWithSuccess(42) requests
 * company/branch/42/profile/get under the client's base URL. The follow endpoint instead sends a
 * BranchParams object as the request body, converted by the client's converter.
 */
package com.zaldeto.dop.BranchesProfile;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface BranchController {
    @GET("company/branch/{branch_id}/profile/get")
    Call<JsonObject> getBranchProfileWithSuccess(@Path("branch_id") int branch_id);

    @GET("company/branch/{branch_id}/ranking/get")
    Call<JsonObject> getBranchProfileRankingWithSuccess(@Path("branch_id") int branch_id);

    /**
     * offset and last_ranked_id both appear in the path, so each page needs a value for both.
     */
    @GET("company/branch/{branch_id}/ranking/{offset}/{last_ranked_id}/get")
    Call<JsonObject> getBranchProfileRankingOffsetWithSuccess(@Path("branch_id") int branch_id, @Path("offset") int offset, @Path("last_ranked_id") int last_ranked_id);

    @POST("company/branch/follow")
    Call<JsonObject> followBranchWithSuccess(@Body BranchParams branchParams);

    @GET("loyalty/{branch_id}/get")
    Call<JsonObject> getBranchLoyaltyTimeline(@Path("branch_id") int branch_id);

    @GET("coupon/all/for/user/by/branch/{branch_id}/get")
    Call<JsonObject> getBranchCouponTimeline(@Path("branch_id") int branch_id);
}
