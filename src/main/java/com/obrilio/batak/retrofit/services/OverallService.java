/*
 * Retrofit declaration of GET getUsersOverall/{user}, where the user argument fills the path and
 * the body parses into GetUsersRankListResponse.
 */
package com.obrilio.batak.retrofit.services;

import com.obrilio.batak.retrofit.responses.GetUsersRankListResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface OverallService {
    @GET("getUsersOverall/{user}")
    Call<GetUsersRankListResponse> getUsersOverallList( @Path("user") String user);

}
