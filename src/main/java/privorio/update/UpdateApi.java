package privorio.update;

import com.garravan.privorio.plugin.model.apibodies.StatusResponseBody;
import com.garravan.privorio.plugin.model.apibodies.UpdateBody;
import com.garravan.privorio.plugin.model.apibodies.UpdateStatusBody;
import com.garravan.privorio.plugin.model.apibodies.v2.UpdateInformationBody;
import com.garravan.privorio.plugin.model.options.UpdateLanguageOptions;

import httpapi.Body;
import httpapi.Get;
import httpapi.Header;
import httpapi.Multipart;
import httpapi.Part;
import httpapi.Post;

import httpbody.MultipartBody;
import httpbody.RequestBody;

import httpclient.Response;

import reactive.Observable;

public interface UpdateApi {
  /**
   * Only these two calls return the raw Response, so callers can branch on the HTTP status code.
   */
  @Get("updates/portal")
  Observable<Response<UpdateInformationBody>> getPortalUpdateInfo();

  @Post("updates/portal/check")
  Observable<Response<UpdateInformationBody>> checkForUpdates(@Body UpdateLanguageOptions languageOptions);

  @Get("updates/upload/status")
  Observable<UpdateStatusBody> getUploadStatus();

  /**
   * Both upload calls hit the same path. This one sends a multipart form part.
   */
  @Post("updates/upload")
  @Multipart
  Observable<StatusResponseBody> uploadFileForm(@Part MultipartBody.Part part);

  /**
   * This one sends the raw body and passes the file name in a "filename" header.
   */
  @Post("updates/upload")
  Observable<StatusResponseBody> uploadFile(@Header("filename") String filename, @Body RequestBody content);

  @Post("updates/upload/prepare")
  Observable<StatusResponseBody> prepareUpload();

  @Post("updates/upload/start")
  Observable<StatusResponseBody> startUpload();

  @Get("updates/request/status")
  Observable<UpdateStatusBody> getRequestStatus();

  @Post("updates/request")
  Observable<StatusResponseBody> requestUpdate(@Body UpdateBody updateBody);
}
