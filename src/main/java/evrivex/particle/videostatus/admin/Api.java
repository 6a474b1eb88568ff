/*
 * Declares a Retrofit multipart POST that uploads one file together with "appid" and "appnkey"
 * text parts.
 */
package evrivex.particle.videostatus.admin;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

interface Api {
    @Multipart
    @POST("RestApi1/uploadImage/")
    Call<Object> uploadImage(@Part("appid") RequestBody body,@Part("appnkey") RequestBody body2, @Part MultipartBody.Part file);
}
