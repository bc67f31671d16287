package com.cytavel.sparrow.networkservice;

import com.cytavel.networking.http.core.HiResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/** The sparrow pages' own requests: any url, the params as query (get) or JSON body (post). */
public interface SparrowNetworkRequestService {

    @GET
    Call<HiResponse<Object>> get(@Url String url, @QueryMap Map<String, Object> params);

    @POST
    Call<HiResponse<Object>> post(@Url String url, @Body Map<String, Object> body);

    /** Posts to the client's url; the action is the request's. */
    @POST
    Call<HiResponse<Object>> uploadImg(@Body UploadRequest request);
}
