/*
 * Declares the HTTP endpoints the client calls under api/uc as Retrofit suspend functions, each
 * returning the parsed response body, so a non-2xx reply throws HttpException instead. Calls
 * behind login take the Authorization header as a caller-supplied string, while several, such as
 * sign-in, version and support-log, send none. Sign-in starts with authInit, whose returned state
 * is the value authPoll sends as its state query, and the poll reply carries the token and user
 * id. Admin calls for tickets, servers and users all sit under api/uc/admin.
 */
package com.miderio.ucshield.data

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface ApiService {
    /**
     * Retrofit drops a header whose value is null, so sync can be called with the token alone and
     * the device headers are added only when given.
     */
    @GET("api/uc/sync")
    suspend fun sync(
        @Header("Authorization") bearerToken: String,
        @Header("X-Device-Id") deviceId: String? = null,
        @Header("X-Device-Name") deviceName: String? = null,
    ): SyncResponse

    /**
     * Takes only the state query and sends no Authorization header; the token comes back in
     * AuthPollResponse.
     */
    @GET("api/uc/auth/poll")
    suspend fun authPoll(@Query("state") state: String): AuthPollResponse

    @POST("api/uc/auth/restore")
    suspend fun authRestore(
        @Body request: AuthRestoreRequest
    ): AuthRestoreResponse

    /**
     * A null refId leaves ref_id out of the URL entirely, since Retrofit skips null query values.
     */
    @POST("api/uc/auth/init")
    suspend fun authInit(
        @Query("ref_id") refId: Long? = null
    ): AuthInitResponse

    @POST("api/uc/auth/verify_code")
    suspend fun verifyCode(
        @Body request: VerifyCodeRequest
    ): VerifyCodeResponse

    @POST("api/uc/auth/temp_vpn")
    suspend fun getTempVpn(
        @Body request: TempVpnRequest
    ): TempVpnResponse

    @GET("api/uc/version")
    suspend fun getAppVersion(): VersionResponse

    @POST("api/uc/trial")
    suspend fun activateTrial(
        @Header("Authorization") bearerToken: String
    ): TrialResponse

    @POST("api/uc/pay")
    suspend fun pay(
        @Header("Authorization") bearerToken: String,
        @Body request: PayRequest
    ): PayResponse

    @POST("api/uc/routing_config")
    suspend fun saveRoutingConfig(
        @Header("Authorization") bearerToken: String,
        @Body request: RoutingConfigRequest
    ): RoutingConfigResponse

    @POST("api/uc/autorenew")
    suspend fun setAutoRenew(
        @Header("Authorization") bearerToken: String,
        @Body request: AutoRenewRequest
    ): AutoRenewResponse

    @POST("api/uc/support-log")
    suspend fun sendSupportLog(
        @Body request: SupportLogRequest
    ): SupportLogResponse

    @POST("api/uc/report-ru-service")
    suspend fun reportRuService(
        @Body request: ReportRuServiceRequest
    ): ReportRuServiceResponse

    /**
     * Shares its path with uploadSupportImage but posts a JSON map with no headers; the multipart
     * variant sends the file as a form part with a device id.
     */
    @POST("api/uc/support/upload")
    suspend fun uploadSupportImageJson(
        @Body payload: Map<String, String>
    ): SupportUploadResponse

    @Multipart
    @POST("api/uc/support/upload")
    suspend fun uploadSupportImage(
        @Header("Authorization") bearerToken: String?,
        @Header("X-Device-Id") deviceId: String,
        @Part file: okhttp3.MultipartBody.Part
    ): SupportUploadResponse

    /**
     * Authorization defaults to null and is then left out, so a support message can go out
     * identified only by X-Device-Id.
     */
    @POST("api/uc/support/send")
    suspend fun sendSupportMessage(
        @Header("Authorization") bearerToken: String? = null,
        @Header("X-Device-Id") deviceId: String,
        @Body request: SupportSendRequest
    ): SupportSendResponse

    @GET("api/uc/support/history")
    suspend fun getSupportHistory(
        @Header("Authorization") bearerToken: String? = null,
        @Header("X-Device-Id") deviceId: String
    ): SupportHistoryResponse

    @GET("api/uc/admin/overview")
    suspend fun getAdminOverview(
        @Header("Authorization") bearerToken: String
    ): AdminOverviewResponse

    @GET("api/uc/admin/tickets")
    suspend fun getAdminTickets(
        @Header("Authorization") bearerToken: String
    ): AdminTicketsListResponse

    @GET("api/uc/admin/ticket_messages")
    suspend fun getAdminTicketMessages(
        @Header("Authorization") bearerToken: String,
        @Query("target_user_id") targetUserId: Long
    ): AdminTicketMessagesResponse

    @POST("api/uc/admin/ticket_reply")
    suspend fun adminTicketReply(
        @Header("Authorization") bearerToken: String,
        @Body request: AdminTicketReplyRequest
    ): AdminTicketReplyResponse

    /**
     * Unlike the other admin calls, the body comes before the header here and the token is
     * optional, so positional callers must pass the request first.
     */
    @POST("api/uc/admin/ticket_close")
    suspend fun adminTicketClose(
        @Body request: AdminTicketCloseRequest,
        @Header("Authorization") bearerToken: String? = null
    ): AdminTicketCloseResponse

    @GET("api/uc/admin/servers")
    suspend fun getAdminServers(
        @Header("Authorization") bearerToken: String
    ): AdminServersListResponse

    @POST("api/uc/admin/servers/add")
    suspend fun addAdminServer(
        @Header("Authorization") bearerToken: String,
        @Body request: AdminServerAddRequest
    ): AdminServerActionResponse

    @POST("api/uc/admin/servers/action")
    suspend fun adminServerAction(
        @Header("Authorization") bearerToken: String,
        @Body request: AdminServerActionRequest
    ): AdminServerActionResponse

    /**
     * The lookup text goes in the query parameter named query; a reply may carry no user card, so
     * callers check user for null.
     */
    @GET("api/uc/admin/user")
    suspend fun getAdminUser(
        @Header("Authorization") bearerToken: String,
        @Query("query") query: String
    ): AdminUserResponse

    @POST("api/uc/admin/user_action")
    suspend fun adminUserAction(
        @Header("Authorization") bearerToken: String,
        @Body request: AdminUserActionRequest
    ): AdminUserActionResponse

    @POST("api/uc/devices/remove")
    suspend fun removeDevice(
        @Header("Authorization") bearerToken: String,
        @Body request: RemoveDeviceRequest
    ): RemoveDeviceResponse
}
