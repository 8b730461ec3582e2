/*
 * Declares the Retrofit endpoints for portal update info, upload preparation, transfer and start,
 * and update requests. Every call returns an RxJava Observable. Paths are relative to the client's
 * base URL.
 */
package privorio.update;

import com.garravan.privorio.plugin.model.apibodies.StatusResponseBody;
import com.garravan.privorio.plugin.model.apibodies.UpdateBody;
import com.garravan.privorio.plugin.model.apibodies.UpdateStatusBody;
import com.garravan.privorio.plugin.model.apibodies.v2.UpdateInformationBody;
import com.garravan.privorio.plugin.model.options.UpdateLanguageOptions;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.Part;
import retrofit2.http.POST;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;

import io.reactivex.Observable;

public interface UpdateApi {
  /**
   * These two return the Response wrapper, so callers read the status code, such as 202 or 204,
   * instead of getting an error on non-2xx.
   */
  @GET("updates/portal")
  Observable<Response<UpdateInformationBody>> getPortalUpdateInfo();

  @POST("updates/portal/check")
  Observable<Response<UpdateInformationBody>> checkForUpdates(@Body UpdateLanguageOptions languageOptions);

  @GET("updates/upload/status")
  Observable<UpdateStatusBody> getUploadStatus();

  /**
   * The two upload methods share one path. This one sends a multipart form part; uploadFile sends
   * a raw body with a filename header.
   */
  @POST("updates/upload")
  @Multipart
  Observable<StatusResponseBody> uploadFileForm(@Part MultipartBody.Part part);

  @POST("updates/upload")
  Observable<StatusResponseBody> uploadFile(@Header("filename") String filename, @Body RequestBody content);

  @POST("updates/upload/prepare")
  Observable<StatusResponseBody> prepareUpload();

  @POST("updates/upload/start")
  Observable<StatusResponseBody> startUpload();

  @GET("updates/request/status")
  Observable<UpdateStatusBody> getRequestStatus();

  @POST("updates/request")
  Observable<StatusResponseBody> requestUpdate(@Body UpdateBody updateBody);
}
