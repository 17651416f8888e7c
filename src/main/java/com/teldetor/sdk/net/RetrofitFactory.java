/*
 * Lazily builds and caches one OkHttp client and one Retrofit HboGoService for the SDK.
 * getApiService reads the backend domain from HboSdk and builds the client first, because the
 * Retrofit builder needs it, then builds the service. Both are made only on the first call and
 * reused afterward. Every request gets a User-Agent header and a matching x-teldetor header, plus
 * any entries in commonHeaders.
 */
package com.teldetor.sdk.net;

import android.os.Build;
import android.util.ArrayMap;

import com.teldetor.sdk.HboSdk;
import com.teldetor.sdk.api.HboGoService;

import converters.base.common.factories.BaseConverterFactory;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class RetrofitFactory {
    private static OkHttpClient okHttpClient;
    private static HboGoService apiService;
    /**
     * Extra headers appended to every request by the header interceptor.
     */
    private static ArrayMap<String, String> commonHeaders = new ArrayMap<>();
    /**
     * Applied in seconds to the connect, read and write timeouts alike.
     */
    private static int timeoutSeconds = 60;


    public static HboGoService getApiService() {
        String base = HboSdk.getBackendDomain();
        // Order matters: initRetrofit passes okHttpClient to its builder, so the client must
        // already exist.
        initOkHttp(base);
        initRetrofit(base);
        return apiService;
    }


    private static void initRetrofit(String base) {

        // The base URL is used only in the first build; later calls return the cached service
        // whatever the domain is then.
        if (apiService == null) {
            // Retrofit asks converter factories in the order they were added, so
            // BaseConverterFactory gets first pick and the Gson factory handles whatever it
            // declines.
            Retrofit retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(base)
                .addConverterFactory(BaseConverterFactory.create())
                .addConverterFactory(JsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

            apiService = retrofit.create(HboGoService.class);
        }
    }

    /**
     * 设置okhttpclient
     */
    private static void initOkHttp(String base) {
        if (okHttpClient == null) {
            Interceptor headerInterceptor = createHeaderInterceptor();
            HttpLoggingInterceptor httpLoggingInterceptor = createLoggingInterceptor();
            int lastIx;
            String domain = base.replace("https://","").replace("http://","");
            if ((lastIx = domain.indexOf("/")) != -1)
                domain = domain.substring(0, lastIx);
            if ((lastIx = domain.indexOf(":")) != -1)
                domain = domain.substring(0, lastIx);
            OkHttpClient.Builder okBuilder = new OkHttpClient.Builder()
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .hostnameVerifier((s, sslSession) -> verifyHostname(s,sslSession))
                .addNetworkInterceptor(headerInterceptor)
                .addInterceptor(httpLoggingInterceptor)
                .retryOnConnectionFailure(true);
            // NO_PROXY makes the client connect directly and ignore any system proxy settings.
            okBuilder.proxy(java.net.Proxy.NO_PROXY);
            okHttpClient = okBuilder.build();          }


    }

    private static boolean verifyHostname(String s, SSLSession sslSession) {
        // Delegates to the platform's default hostname check, so certificate host names are
        // verified as HttpsURLConnection would verify them.
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
    }

    private static HttpLoggingInterceptor createLoggingInterceptor() {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // At level NONE the interceptor logs nothing.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        return httpLoggingInterceptor;
    }

    private static Interceptor createHeaderInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request.Builder request = chain.request().newBuilder();
                String userAgent = "HBOGO/1.0.55 (AndroidSDK " + Build.VERSION.RELEASE + "; " + Build.BRAND + " " + Build.MODEL + ")";
                // header replaces any existing value while addHeader below appends, so a common
                // header can sit alongside one already on the request.
                request.header("User-Agent", userAgent);
                request.header("x-teldetor", userAgent);
                for (Map.Entry<String, String> entry : commonHeaders.entrySet()) {
                    request.addHeader(entry.getKey(), entry.getValue());
                }
                return chain.proceed(request.build());
            }
        };
    }
}
