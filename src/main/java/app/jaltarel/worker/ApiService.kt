package app.jaltarel.worker

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * clientAccountId may be null.
 */
data class PromptRequest(val prompt: String, val isEditMode: Boolean, val clientAccountId: String?)

/**
 * The backend's answer to both calls; status is "success", "pending" or "error", and message
 * holds the draft or the error text.
 */
data class PromptResponse(val status: String?, val id: String?, val message: String?)

interface ApiService {
    /**
     * Both calls answer with PromptResponse. pollResult puts id into the path, for example
     * prompts/42.
     */
    @POST("prompts")
    suspend fun sendPrompt(@Body request: PromptRequest): PromptResponse

    @GET("prompts/{id}")
    suspend fun pollResult(@Path("id") id: String): PromptResponse
}
