/*
 * Declares the Retrofit endpoints the pay component calls: payment config, pay info, pay type
 * lists, result switch, no-password signing and unsigning, sign status, freezing and a direct pay.
 * Each method posts its request object as the request body. Each returns an RxJava Observable of
 * HiResponse wrapping the declared result type, so nothing is sent until the Observable is
 * subscribed. Every method except checkSignResult and freeze carries the MustLogin marker.
 */
package com.cytavel.allpay.paycomponent;

import com.cytavel.allpay.agentpay.payboc.model.api.BOCPayConfigRequest;
import com.cytavel.allpay.agentpay.payboc.model.entity.BocPayResultBean;
import com.cytavel.allpay.freeze.model.api.FreezeRequest;
import com.cytavel.allpay.freeze.model.api.FreezeResponse;
import com.cytavel.allpay.hybirdPay.model.api.OYOPaymentInfoRequest;
import com.cytavel.allpay.paycomponent.model.api.CCbPayConfigRequest;
import com.cytavel.allpay.paycomponent.model.api.GetPayResultSwitchRequest;
import com.cytavel.allpay.paycomponent.model.api.NewPayTypeListRequest;
import com.cytavel.allpay.paycomponent.model.api.ThirdPaymentInfoRequest;
import com.cytavel.allpay.paycomponent.model.entity.ComponentData;
import com.cytavel.allpay.paycomponent.model.entity.PayResultData;
import com.cytavel.allpay.paycomponent.model.entity.PayTypeData;
import com.cytavel.allpay.paycomponent.model.entity.ThirdPaymentInfoResponse;
import com.cytavel.allpay.sign.model.api.CheckSignResultRequest;
import com.cytavel.allpay.sign.model.api.SignContractRequest;
import com.cytavel.allpay.sign.model.api.UnSignContractRequest;
import com.cytavel.networking.http.core.HiResponse;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.support.MustLogin;

public interface PayComponetService {

   /**
    * doCCBPay and checkBOCPay post to the same path; only the request class and the type the
    * response is parsed into differ.
    */
   @MustLogin @POST("api/client/pay/getPayJson") Observable<HiResponse<ComponentData>> doCCBPay(@Body CCbPayConfigRequest request);

   @MustLogin @POST("api/client/pay/getPayJson") Observable<HiResponse<BocPayResultBean>> checkBOCPay(@Body BOCPayConfigRequest request);

   @MustLogin @POST("api/client/pay/getPayInfo") Observable<HiResponse<ThirdPaymentInfoResponse>> getAliUrl(@Body ThirdPaymentInfoRequest request);

   @MustLogin @POST("api/client/pay/queryPaymentTypeList") Observable<HiResponse<PayTypeData>> checkPayTypeList(@Body NewPayTypeListRequest request);

   /**
    * Same path, request and response types as checkPayTypeList, so the two behave identically.
    */
   @MustLogin @POST("api/client/pay/queryPaymentTypeList") Observable<HiResponse<PayTypeData>> getPayTypeList(@Body NewPayTypeListRequest request);
   @MustLogin @POST("api/client/pay/getPayResultSwitch") Observable<HiResponse<PayResultData>> getPayResultSwitch(@Body GetPayResultSwitchRequest request);
   /**
    * Sent without the MustLogin marker; each list element is typed only as Object, so callers must
    * inspect the elements themselves.
    */
   @POST("api/client/sign/queryMainBodySignCustList") Observable<HiResponse<List<Object>>> checkSignResult(@Body CheckSignResultRequest request);

   @MustLogin @POST("api/client/sign/signNoPwd") Observable<HiResponse<String>> signNoPwd(@Body SignContractRequest request);

   @MustLogin @POST("api/client/sign/unSignNoPwd") Observable<HiResponse<String>> unSignNoPwd(@Body UnSignContractRequest request);

   @POST("api/client/freeze-cust-detail/freeze") Observable<HiResponse<FreezeResponse>> freeze(@Body FreezeRequest request);

   @MustLogin @POST("api/client/ope/pay") Observable<HiResponse<Object>> doOYOPay(@Body OYOPaymentInfoRequest request);

}
