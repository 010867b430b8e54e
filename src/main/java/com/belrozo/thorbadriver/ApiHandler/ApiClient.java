package com.belrozo.thorbadriver.ApiHandler;

import android.os.Handler;
import android.os.Looper;

import com.belrozo.thorbadriver.Classes.GlobalData;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit instances for ApiInterface. The base URL is GlobalData.ApiURL unless the
 * system property "api.url" names another server (tests and local runs point it at this machine).
 * The property is read on every call; the HTTP clients are shared. Callbacks run on the main
 * thread, as Retrofit does by itself only when it detects a Dalvik VM.
 */
public class ApiClient {
    private static OkHttpClient client;
    private static OkHttpClient longClient;

    public static synchronized Retrofit getClient() {
        if (client == null) {
            client = buildHttpClient(30);
        }
        return buildRetrofit(client);
    }

    /**
     * Same as getClient with longer timeouts, for uploads.
     */
    public static synchronized Retrofit getLongClient() {
        if (longClient == null) {
            longClient = buildHttpClient(120);
        }
        return buildRetrofit(longClient);
    }

    private static OkHttpClient buildHttpClient(int timeoutSeconds) {
        return new OkHttpClient.Builder()
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .build();
    }

    private static Retrofit buildRetrofit(OkHttpClient httpClient) {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("api.url", GlobalData.ApiURL))
                .client(httpClient)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setLenient().create()))
                .build();
    }
}
