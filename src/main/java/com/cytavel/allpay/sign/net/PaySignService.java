package com.cytavel.allpay.sign.net;

import com.cytavel.allpay.sign.model.api.CheckSignResultRequest;
import com.cytavel.networking.http.core.HiResponse;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** The sign queries. */
public interface PaySignService {
    /** The signed scenes among those asked for. */
    @POST("api/client/sign/queryMainBodySignCustList")
    Observable<HiResponse<List<Object>>> querySignResult(@Body CheckSignResultRequest request);
}
