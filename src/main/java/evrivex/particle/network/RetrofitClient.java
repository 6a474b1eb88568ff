package evrivex.particle.network;

import e.x;

import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    private static Retrofit retrofit;

    public static Retrofit provideRetrofit(String baseMetaPath) {
        x.b_2 okHttpClient = new x.b_2();
        okHttpClient.b(20L, TimeUnit.SECONDS);
        okHttpClient.d(20L, TimeUnit.SECONDS);
        okHttpClient.c(30L, TimeUnit.SECONDS);
        x client = okHttpClient.a();

        // Built once and then cached. Later calls return the first instance, ignoring their
        // baseMetaPath and the client built above.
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
