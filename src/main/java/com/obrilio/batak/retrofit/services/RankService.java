/*
 * Retrofit declaration of GET getUserRank/{user}, where the user argument fills the path and the
 * body becomes GetUsersRankListResponse.
 */
package com.obrilio.batak.retrofit.services;

import com.obrilio.batak.retrofit.responses.GetUsersRankListResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface RankService {
    @GET("getUserRank/{user}")
    Call<GetUsersRankListResponse> getUsersRankList( @Path("user") String user);

}
