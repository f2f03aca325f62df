/*
 * Turns an annotated interface into a dynamic proxy whose methods send HTTP requests. create()
 * fixes the client and converter at that moment, while baseUrl is read again on each call. Each
 * proxied call builds a Request from the method's annotations and arguments in toRequest, enqueues
 * it, and returns at once with a LiveData that the OkHttp callback later updates from a background
 * thread.
 */
package com.elnoren.network.retrofit;

import androidx.lifecycle.MutableLiveData;

import com.elnoren.network.HeadersProvider;
import com.elnoren.network.Resource2;
import com.elnoren.network.http.CookieStore;
import com.elnoren.network.http.OkHttpClientFactory;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Builds API objects from interfaces whose methods carry {@link GET} or {@link POST} and whose
 * arguments carry {@link Query} or {@link Field}. Each call is sent with an OkHttp client made
 * from the headers, cookie store and interceptors given here, and returns a LiveData that goes
 * from LOADING to SUCCESS (the converted body, with the HTTP code) or ERROR.
 */
public class RetrofitBuilder {
    private final OkHttpClientFactory clientFactory = new OkHttpClientFactory();
    private ResponseConverter converter;
    private HttpUrl baseUrl;

    public RetrofitBuilder setNetworkConfig(HeadersProvider headers) {
        clientFactory.setHeaderInterceptor(headers);
        return this;
    }

    public RetrofitBuilder setCallAdapterFactory(CookieStore cookieStore) {
        clientFactory.setCookieStore(cookieStore);
        return this;
    }

    public RetrofitBuilder setInterceptors(Interceptor[] interceptors) {
        clientFactory.setInterceptors(interceptors);
        return this;
    }

    /** Without a converter the body is handed on as a String. */
    public RetrofitBuilder converter(ResponseConverter converter) {
        this.converter = converter;
        return this;
    }

    public RetrofitBuilder addConverter(ResponseConverter converter) {
        return converter(converter);
    }

    public RetrofitBuilder baseUrl(String baseUrl) {
        this.baseUrl = HttpUrl.get(baseUrl);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> T create(Class<T> api) {
        final OkHttpClient client = clientFactory.create();
        final ResponseConverter bodyConverter = converter;
        return (T) Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[]{api}, (proxy, method, args) -> {
            // Object methods such as toString or hashCode are answered by the builder itself, not
            // sent as requests.
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            final MutableLiveData<Resource2<Object>> result = new MutableLiveData<>();
            // postValue lets both this thread and the callback thread set the value; values posted
            // before the main thread dispatches are merged, so an observer may see only the last.
            result.postValue(Resource2.loading());
            // toRequest runs on the calling thread, so a method without @GET or @POST throws to
            // the caller instead of posting ERROR.
            client.newCall(toRequest(method, args)).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    result.postValue(Resource2.error(e, e.getMessage(), null));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        // A non-2xx status becomes ERROR with the HTTP code and message; the body
                        // is not read.
                        if (!response.isSuccessful()) {
                            result.postValue(Resource2.error(response.code(), null, response.message(), null));
                        } else {
                            Object data = bodyConverter != null ? bodyConverter.convert(response.body()) : response.body().string();
                            result.postValue(Resource2.success(response.code(), data));
                        }
                    } catch (IOException e) {
                        // A read or conversion failure keeps the response's HTTP code alongside
                        // the exception.
                        result.postValue(Resource2.error(response.code(), e, e.getMessage(), null));
                    } finally {
                        response.close();
                    }
                }
            });
            return result;
        });
    }

    private Request toRequest(Method method, Object[] args) {
        GET get = method.getAnnotation(GET.class);
        POST post = method.getAnnotation(POST.class);
        if (get == null && post == null) {
            throw new IllegalArgumentException(method.getName() + " has no @GET or @POST");
        }
        // resolve follows URL rules: with base path /api/, "user" gives /api/user, while "/user"
        // replaces the path and gives /user.
        HttpUrl.Builder url = baseUrl.resolve(get != null ? get.value() : post.value()).newBuilder();
        FormBody.Builder form = new FormBody.Builder();
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; i < annotations.length; i++) {
            // The loop runs once per parameter, so args is only indexed when the method has
            // parameters, and the proxy passes null args for none.
            if (args[i] == null) {
                continue;
            }
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof Query) {
                    url.addQueryParameter(((Query) annotation).value(), String.valueOf(args[i]));
                } else if (annotation instanceof Field) {
                    form.add(((Field) annotation).value(), String.valueOf(args[i]));
                }
            }
        }
        Request.Builder request = new Request.Builder().url(url.build());
        // A POST always sends a form body, which is empty when no @Field argument is set, and a
        // GET drops @Field values. With both annotations, the path comes from @GET but the request
        // is a POST.
        return post != null ? request.post(form.build()).build() : request.build();
    }
}
