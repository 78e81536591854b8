/*
 * Retrofit declaration of GET getUsersLevel/{user}, where the user argument fills the path and the
 * body parses into GetUsersRankListResponse.
 */
package com.obrilio.batak.retrofit.services;

import com.obrilio.batak.retrofit.responses.GetUsersRankListResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface LevelService {

    @GET("getUsersLevel/{user}")
    Call<GetUsersRankListResponse> getUsersLevelList( @Path("user") String user);

}
