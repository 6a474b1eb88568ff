/*
 * Builds one shared Retrofit instance with an OkHttp client (20 s connect and write, 30 s read
 * timeouts) and a Gson converter, for use with AccessoriDataService.
 */
package evrivex.particle.network;

import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    private static Retrofit retrofit;

    public static Retrofit provideRetrofit(String baseMetaPath) {
        OkHttpClient.Builder okHttpClient = new OkHttpClient.Builder();
        okHttpClient.connectTimeout(20L, TimeUnit.SECONDS);
        okHttpClient.writeTimeout(20L, TimeUnit.SECONDS);
        okHttpClient.readTimeout(30L, TimeUnit.SECONDS);
        OkHttpClient client = okHttpClient.build();

        // Only the first call creates the instance, so its baseMetaPath and client stay fixed, and
        // later calls get the same object whatever path they pass.
        if (retrofit==null) {
            retrofit = new Retrofit.Builder()
                    .client(client)
                    .baseUrl(baseMetaPath)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }

        return retrofit;
    }
}
