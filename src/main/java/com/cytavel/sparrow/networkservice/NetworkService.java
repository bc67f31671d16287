/*
 * Sends GET, POST and image-upload requests through Retrofit and reports each outcome to the
 * callback held by the ServiceEntity, as a map with code, msg and data keys. It also resolves
 * gateway URLs and maps the current environment name to a SparrowNetworkEnviroment. Each request
 * builds a fresh Retrofit instance whose base URL is the value passed in. That instance gets
 * custom timeouts only when the body map carries the long-connect key. The enqueued Retrofit
 * callback turns both transport failures and HTTP replies into that same result map, so callers
 * see one delivery path for success and error.
 */
package com.cytavel.sparrow.networkservice;

import android.text.TextUtils;

import com.cytavel.bundlelibrary.util.Base64;
import com.cytavel.gateway.EnvironmentManger;
import com.cytavel.gateway.enviroment.FinallyApiUrlKt;
import com.cytavel.networking.http.core.Fetch;
import com.cytavel.networking.http.core.HiResponse;
import com.cytavel.networking.http.core.NetworkingProvider;
import com.cytavel.sparrow_annotation.SparrowService;
import com.cytavel.sparrow_gateway.bases.BaseSparrowService;
import com.cytavel.sparrow_gateway.entity.ServiceEntity;
import com.cytavel.sparrow_gateway.utils.StringUtils;
import com.cytavel.sparrow_invocation.network.SparrowNetworkCallback;
import com.cytavel.sparrow_invocation.network.SparrowNetworkEnviroment;
import com.cytavel.sparrow_invocation.network.SparrowNetworkService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

@SparrowService("network")
public class NetworkService extends BaseSparrowService implements SparrowNetworkService {
    public static final String net_connect_railway_key = "long_connect_railway_ticket";
    public static final long   net_connect_railway_value = 30;

    /**
     * Maps environment names to enum values, and several names share one value, e.g. both "uat"
     * and "vuat" map to UAT. It is filled once in the static block and only read afterwards.
     */
    private static Map<String, SparrowNetworkEnviroment> envMaps;

    static {
        envMaps = new HashMap<>();
        envMaps.put("dev", SparrowNetworkEnviroment.DEBUG);
        envMaps.put("devTest", SparrowNetworkEnviroment.DEBUG);
        envMaps.put("fat", SparrowNetworkEnviroment.FAT);
        envMaps.put("uat", SparrowNetworkEnviroment.UAT);
        envMaps.put("vuat", SparrowNetworkEnviroment.UAT);
        envMaps.put("pro", SparrowNetworkEnviroment.RELEASE);
        envMaps.put("pre", SparrowNetworkEnviroment.PRE);
    }


    private void _doErrorResultCallback(int code, String msg, ServiceEntity serviceEntity) {
        _doRequestResultCallback(code, msg, null, serviceEntity);
    }

    /**
     * The same url serves as the Retrofit base URL and as the request path. isGet picks between
     * the service's get and post calls, and both send postBodyMap.
     */
    private void _doRequest(String url, HashMap<String, Object> postBodyMap, SparrowNetworkCallback callback,
        ServiceEntity serviceEntity, boolean isGet) {
        SparrowNetworkRequestService sparrowNetworkRequestService = _getSparrowNetworkRequestService(
            url,
            postBodyMap);
        Call<HiResponse<Object>> responseCall = isGet ? sparrowNetworkRequestService.get(url,
            postBodyMap)
            : sparrowNetworkRequestService.post(url, postBodyMap);
        responseCall.enqueue(_getRequestCallback(serviceEntity));
    }

    /**
     * Error paths pass null data, and a successful reply may also carry null data, so consumers
     * must expect a null data entry.
     */
    private void _doRequestResultCallback(int code, String msg, Object data,
        ServiceEntity serviceEntity) {
        Map<String, Object> result = new HashMap<>();
        result.put("code", code);
        result.put("msg", msg);
        result.put("data", data);
        serviceEntity.getCallback().onCallback(result);
    }

    private Callback<HiResponse<Object>> _getRequestCallback(
        final ServiceEntity serviceEntity) {
        return new Callback<HiResponse<Object>>() {
            @Override
            public void onFailure(Call<HiResponse<Object>> call, Throwable t) {
                // Any transport failure is reported with code 404 and the throwable's message.
                // This includes no connection, a timeout or a conversion error, so 404 here does
                // not necessarily mean an HTTP 404.
                _doErrorResultCallback(404, t.getMessage(), serviceEntity);
            }

            @Override
            public void onResponse(Call<HiResponse<Object>> call,
                Response<HiResponse<Object>> response) {
                // A 2xx reply with a body forwards the server's own code, msg and data. A non-2xx
                // reply or an empty body reports the HTTP status code and reason phrase instead.
                if (response.isSuccessful() && response.body() != null) {
                    HiResponse<Object> result = response.body();
                    _doRequestResultCallback(result.getCode(), result.getMsg(), result.getData(),
                        serviceEntity);
                } else {
                    _doErrorResultCallback(response.code(), response.message(), serviceEntity);
                }
            }
        };
    }

    private SparrowNetworkRequestService _getSparrowNetworkRequestService(String url, Map bodyMap) {
        Retrofit          retrofit;
        // The long-connect key switches to a Retrofit with explicit timeouts. The key is not
        // removed from bodyMap, so it is still sent with the request.
        if (bodyMap != null && bodyMap.containsKey(net_connect_railway_key)) {
            // The default of 30 is kept when the value is null, empty or not a valid long, because
            // netValue is assigned only after a successful parse. For example, "45" gives 45 and
            // "abc" stays 30.
            long netValue = net_connect_railway_value;
            try {
                Object object = bodyMap.get(net_connect_railway_key);
                if (object != null && !TextUtils.isEmpty(object.toString())) {
                    netValue = Long.parseLong(object.toString());
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            final String finalUrl = url;
            // Both timeout arguments receive the same netValue.
            retrofit = Fetch.createRetrofitWithTimeouts(new NetworkingProvider() {
                @Override
                public void onTestFailed() {
                }

                @Override
                public String url() {
                    return finalUrl;
                }
            }, netValue, netValue);
        } else {
            final String finalUrl = url;
            retrofit = Fetch.createRetrofit(new NetworkingProvider() {
                @Override
                public void onTestFailed() {
                }

                @Override
                public String url() {
                    return finalUrl;
                }
            });
        }
        // A new Retrofit and service proxy are made on every call, and nothing is cached.
        return retrofit.create(SparrowNetworkRequestService.class);
    }

    @Override
    public String gatewayUrl(String actionId) {
        // If the environment manager returns a blank URL (null, empty or whitespace), the default
        // gateway URL for the same actionId is used.
        String actionUrl = EnvironmentManger.getInstance().getGatewayUrl(actionId);
        if (StringUtils.isBlank(actionUrl)) {
            actionUrl = FinallyApiUrlKt.getDefaultGatewayUrl(actionId);
        }
        return actionUrl;
    }

    @Override
    public void get(String actionId, Map params, SparrowNetworkCallback callback,
        ServiceEntity serviceEntity) {
        // params must be a HashMap or null, otherwise this cast throws ClassCastException.
        _doRequest(actionId, (HashMap) params, callback, serviceEntity, true);
    }

    @Override
    public SparrowNetworkEnviroment getNetworkEnviroment() {
        String env = EnvironmentManger.getInstance().getCurrentEnv();

        // Empty or unlisted names yield UnKnown, e.g. "pre" gives PRE and "staging" gives UnKnown.
        return env.length() != 0 && envMaps.containsKey(env) ? envMaps.get(env) : SparrowNetworkEnviroment.UnKnown;

    }

    @Override
    public void post(String actionId, Map params, SparrowNetworkCallback callback,
        ServiceEntity serviceEntity) {
        // As in get, params must be a HashMap or null for this cast to succeed.
        _doRequest(actionId, (HashMap) params, callback, serviceEntity, false);
    }

    @Override
    public void uploadImage(String actionId, String imageInfo, Map params,
        SparrowNetworkCallback callback, ServiceEntity serviceEntity) {
        // The service is built from params before encoding, so the long-connect key in params
        // selects the timeouts here too.
        final SparrowNetworkRequestService fetchService = _getSparrowNetworkRequestService(
            actionId, params);
        UploadRequest uploadRequest = null;
        try {
            // An IOException while reading or encoding leaves uploadRequest null, and the check
            // below then reports error 1001.
            String imageSource = Base64.encodeImageFile(imageInfo, 800);
            uploadRequest = new UploadRequest(imageSource);
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        Object actionName = params.get("action");
        // A missing or non-String "action" entry also fails with code 1001 and the fixed message,
        // and no request is sent.
        if (uploadRequest == null || !(actionName instanceof String)) {
            _doErrorResultCallback(1001, "参数错误", serviceEntity);
            return;
        }

        uploadRequest.setAction((String) actionName);
        fetchService.uploadImg(uploadRequest).enqueue(_getRequestCallback(serviceEntity));
    }

}
