package com.LorreLio.potobase.utils.apimanager;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.ResourceUtil;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.functions.Func1;

/**
 * Builds the Retrofit interfaces of the app's server, whose base URL is the server_base_url
 * string resource. Calls run on the thread that subscribes. Every reply is the envelope
 * {"code":1,"msg":"ok","data":...}; code 1 means success.
 */
public class RESTfulFactory {
    /** The envelope code of a successful reply. */
    public static final int CODE_OK = 1;

    private static RESTfulFactory instance;

    private final Retrofit gsonRetrofit;
    private final Retrofit jsonRetrofit;

    private RESTfulFactory(String baseUrl) {
        gsonRetrofit = new Retrofit.Builder().baseUrl(baseUrl)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        jsonRetrofit = new Retrofit.Builder().baseUrl(baseUrl)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(new JsonObjectConverterFactory())
                .build();
    }

    public static synchronized RESTfulFactory getInstance() {
        if (instance == null) {
            instance = new RESTfulFactory(ResourceUtil.getString2(R.string.server_base_url));
        }
        return instance;
    }

    /** An interface whose replies are parsed by Gson. */
    public <T> T create(Class<T> api) {
        return gsonRetrofit.create(api);
    }

    /** An interface whose replies are whole org.json JSONObjects, envelope included. */
    public <T> T createJson(Class<T> api) {
        return jsonRetrofit.create(api);
    }

    /**
     * The reply's data; a code other than CODE_OK ends the stream with an IllegalStateException
     * naming the code and msg.
     */
    public static <T> Observable<T> handleRequest(Observable<Reply<T>> request) {
        return request.map(new Func1<Reply<T>, T>() {
            @Override
            public T call(Reply<T> reply) {
                if (reply.code != CODE_OK) {
                    throw new IllegalStateException("server code " + reply.code + ": " + reply.msg);
                }
                return reply.data;
            }
        });
    }

    /** Same unwrapping as handleRequest, for calls that send a JSON document as their query. */
    public static <T> Observable<T> handleJsonRequest(Observable<Reply<T>> request) {
        return handleRequest(request);
    }

    /** Gson model of the server's reply envelope. */
    public static class Reply<T> {
        public int code;
        public String msg;
        public T data;
    }

    /** Reads a reply body into a JSONObject, for interface methods that return one. */
    private static final class JsonObjectConverterFactory extends Converter.Factory {
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            if (type != JSONObject.class) {
                return null;
            }
            return new Converter<ResponseBody, JSONObject>() {
                @Override
                public JSONObject convert(ResponseBody body) throws IOException {
                    try {
                        return new JSONObject(body.string());
                    } catch (JSONException e) {
                        throw new IOException(e);
                    } finally {
                        body.close();
                    }
                }
            };
        }
    }
}
