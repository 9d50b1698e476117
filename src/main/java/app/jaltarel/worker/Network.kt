/*
 * Builds a Retrofit ApiService that sends a Firebase App Check token as a header on every request.
 * getApi first suspends until the token request succeeds or fails. It then puts the token in an
 * interceptor on an OkHttp client with 30-second timeouts and gives that client to Retrofit with
 * Gson conversion. The token is fetched once for each getApi call, so a returned service keeps
 * sending that same token.
 */
package app.jaltarel.worker

import com.google.firebase.appcheck.AppCheckTokenResult
import com.google.firebase.appcheck.FirebaseAppCheck
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class Network {

    /**
     * Requests cannot be changed in place, so a copy is made with newBuilder, the fixed token
     * header is added, and the copy is sent down the chain.
     */
    private class AppCheckInterceptor(private val token: String) : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response =
            chain.proceed(
                chain.request().newBuilder()
                    .addHeader("X-Firebase-AppCheck", token)
                    .build()
            )
    }

    companion object {
        suspend fun getApi(): ApiService {
            // A failed token request resumes with null, which is sent as "null"
            val token = suspendCoroutine<String?> { cont ->
                FirebaseAppCheck.getInstance()
                    .getAppCheckToken(false)
                    .addOnSuccessListener(ResultCallback { result ->
                        cont.resume((result as AppCheckTokenResult).token)
                    })
                    .addOnFailureListener { cont.resume(null) }
            } ?: "null"

            val client = OkHttpClient.Builder()
                .addInterceptor(AppCheckInterceptor(token))
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build()

            val retrofit = Retrofit.Builder()
                .baseUrl(System.getProperty("backend.url", "https://backend.example/prod/v1/"))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()

            return retrofit.create(ApiService::class.java)
        }
    }
}
