/*
 * Lets an implementation supply only the request methods, while the default @SparrowMethod
 * wrappers turn a ServiceEntity into their arguments. Each wrapper derives the url, params and
 * callback through the helper defaults and then calls the abstract method, which answers later
 * through the entity's callback.
 */
package com.cytavel.sparrow_invocation.network;

import com.cytavel.sparrow_annotation.SparrowMethod;
import com.cytavel.sparrow_gateway.entity.ServiceEntity;
import com.cytavel.sparrow_gateway.utils.MapUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The "network" sparrow service: the app's side answers get/post/uploadImage/gatewayUrl/getNetworkEnviroment.
 * The actions read from the call's params: "url" (or "action", whose gateway url is used), "params" (the body or
 * query; the other params when absent) and, for uploadImage, "imageInfo" (a local image path).
 */
public interface SparrowNetworkService {

    String gatewayUrl(String actionId);

    void get(String actionId, Map params, SparrowNetworkCallback callback, ServiceEntity serviceEntity);

    SparrowNetworkEnviroment getNetworkEnviroment();

    void post(String actionId, Map params, SparrowNetworkCallback callback, ServiceEntity serviceEntity);

    void uploadImage(String actionId, String imageInfo, Map params, SparrowNetworkCallback callback,
                     ServiceEntity serviceEntity);

    @SparrowMethod("get")
    default void invokeGet(ServiceEntity entity) {
        get(requestUrl(entity), requestParams(entity), callbackOf(entity), entity);
    }

    @SparrowMethod("post")
    default void invokePost(ServiceEntity entity) {
        post(requestUrl(entity), requestParams(entity), callbackOf(entity), entity);
    }

    @SparrowMethod("uploadImage")
    default void invokeUploadImage(ServiceEntity entity) {
        uploadImage(requestUrl(entity), MapUtils.getStringValue(entity.getParams(), "imageInfo"),
                requestParams(entity), callbackOf(entity), entity);
    }

    @SparrowMethod("gatewayUrl")
    default void invokeGatewayUrl(ServiceEntity entity) {
        // Answers with the url string itself, not wrapped in a code/data map.
        entity.getCallback().onCallback(gatewayUrl(actionOf(entity)));
    }

    @SparrowMethod("getNetworkEnviroment")
    default void invokeNetworkEnviroment(ServiceEntity entity) {
        entity.getCallback().onCallback(getNetworkEnviroment().name());
    }

    default String requestUrl(ServiceEntity entity) {
        String url = MapUtils.getStringValue(entity.getParams(), "url");
        // An absent or empty url falls back to the gateway url of the action, with "" when no
        // action is given. Example: {action: "user.info"} with no url asks for
        // gatewayUrl("user.info").
        return url == null || url.isEmpty() ? gatewayUrl(actionOf(entity)) : url;
    }

    default String actionOf(ServiceEntity entity) {
        String action = MapUtils.getStringValue(entity.getParams(), "action");
        return action == null ? "" : action;
    }

    @SuppressWarnings("unchecked")
    default HashMap<String, Object> requestParams(ServiceEntity entity) {
        // A Map under "params" is copied and sent on its own, and every other key is ignored.
        // Otherwise all params except url and imageInfo are sent, so action stays among them.
        Object params = entity.getParams().get("params");
        if (params instanceof Map) return new HashMap<>((Map<String, Object>) params);
        HashMap<String, Object> rest = new HashMap<>(entity.getParams());
        rest.remove("url");
        rest.remove("imageInfo");
        return rest;
    }

    default SparrowNetworkCallback callbackOf(final ServiceEntity entity) {
        // The network result goes to the channel unchanged, so its code/msg/data map is the answer
        // Flutter receives.
        return result -> entity.getCallback().onCallback(result);
    }
}
