package retrofit2;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;

import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * The project's services write a bare {@code @POST} for a gateway call: it posts to the base url,
 * the action travels in the body. Retrofit 2.9 refuses a method without a path or {@code @Url},
 * so a gateway Retrofit gets a method cache that parses such methods with an empty relative url.
 */
public final class GatewayPaths {

    private GatewayPaths() {
    }

    public static Retrofit allowEmptyPaths(Retrofit retrofit) {
        try {
            Field cache = Retrofit.class.getDeclaredField("serviceMethodCache");
            cache.setAccessible(true);
            cache.set(retrofit, new MethodCache(retrofit));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Retrofit without a service method cache", e);
        }
        return retrofit;
    }

    static boolean postsToBaseUrl(Method method) {
        POST post = method.getAnnotation(POST.class);
        if (post == null || !post.value().isEmpty()) {
            return false;
        }
        for (Annotation[] annotations : method.getParameterAnnotations()) {
            for (Annotation annotation : annotations) {
                if (annotation instanceof Url) {
                    return false;
                }
            }
        }
        return true;
    }

    private static final class MethodCache extends ConcurrentHashMap<Method, ServiceMethod<?>> {
        private final Retrofit retrofit;

        MethodCache(Retrofit retrofit) {
            this.retrofit = retrofit;
        }

        @Override
        public ServiceMethod<?> get(Object key) {
            ServiceMethod<?> found = super.get(key);
            if (found != null || !(key instanceof Method) || !postsToBaseUrl((Method) key)) {
                return found;
            }
            Method method = (Method) key;
            RequestFactory.Builder builder = new RequestFactory.Builder(retrofit, method);
            builder.relativeUrl = "";
            ServiceMethod<?> parsed = HttpServiceMethod.parseAnnotations(retrofit, method, builder.build());
            ServiceMethod<?> earlier = putIfAbsent(method, parsed);
            return earlier != null ? earlier : parsed;
        }
    }
}
