package com.zaldeto.dop.Utilities;

import com.zaldeto.dop.Login.Me;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/* Adds the session token of the signed in user to every request, the backend knows the user by it */
public class HeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request().newBuilder()
                .header("Authorization", Me.USER_TOKEN)
                .build();
        return chain.proceed(request);
    }
}
