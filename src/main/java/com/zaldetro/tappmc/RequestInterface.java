/*
 * Declares Retrofit endpoints for the login request. All three methods post to the same relative
 * path "TappApp/login.htm". The first two send username and password as form fields; the third
 * sends a UserLogin object as the body. Responses are mapped to User.
 */
package com.zaldetro.tappmc;

import com.zaldetro.tappmc.models.UserLogin;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface RequestInterface {

    @FormUrlEncoded
    @POST("TappApp/login.htm")
    void loginUserActivity(@Field("username") String username, @Field("password") String password, Callback<User> response);

    @FormUrlEncoded
    @POST("TappApp/login.htm")
    User loginUser(@Field("username") String username, @Field("password") String password);

    @FormUrlEncoded
    @POST("TappApp/login.htm")
    public Call<User> LoginNewUser(@Body UserLogin userLogin);


}
