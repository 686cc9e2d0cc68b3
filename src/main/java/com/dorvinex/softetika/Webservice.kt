/*
 * Declares the Retrofit API that asks the server for a purchase, and builds its client.
 * Factory.create puts an OkHttp client with 30-second timeouts and body logging behind a Gson
 * converter, so responses arrive as Purchase objects. The base URL is read from a system property
 * and falls back to a built-in default.
 */
package com.dorvinex.softetika

import com.google.gson.Gson
import com.dorvinex.softetika.billing.Purchase
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.QueryMap
import java.util.concurrent.TimeUnit

interface Webservice {
    /**
     * The query arrives as a map, so the caller chooses every key and value the server receives.
     */
    @GET("v1/purchases")
    fun getPurchase(@QueryMap queryMap: Map<String, String>): Call<Purchase>

    companion object Factory {
        /** System property that points the purchase server elsewhere, e.g. at a local one. */
        const val BASE_URL_PROPERTY = "webservice.base.url"

        // One interceptor is shared by every client create builds; BODY level logs full request
        // and response bodies.
        private val loggingInterceptor = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BODY
        }

        fun create(gson: Gson): Webservice {
            val okHttpClient = OkHttpClient.Builder().apply {
                connectTimeout(30, TimeUnit.SECONDS)
                readTimeout(30, TimeUnit.SECONDS)
                writeTimeout(30, TimeUnit.SECONDS)
                addInterceptor(loggingInterceptor)
            }.build()
            return Retrofit.Builder().apply {
                client(okHttpClient)
                addConverterFactory(GsonConverterFactory.create(gson))
                // getProperty returns the default only when the property is unset, so an override
                // needs no code change.
                baseUrl(System.getProperty(BASE_URL_PROPERTY, "http://203.0.113.10/app/api/"))
            }.build().create(Webservice::class.java)
        }
    }
}
