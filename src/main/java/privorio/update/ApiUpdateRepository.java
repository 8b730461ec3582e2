/*
 * Implements the update repository calls over the REST API, overriding the base's unimplemented
 * defaults. Each call subscribes on the IO scheduler and delivers on the Android main thread.
 * Single-body requests become Singles via singleOrError, and status calls become Completables
 * through handleStatusResponse. The update-info requests check HTTP codes themselves. The upload
 * first checks that the file can be read, then sends the raw content with a filename header.
 */
package privorio.update;

import static java.net.HttpURLConnection.HTTP_ACCEPTED;
import static java.net.HttpURLConnection.HTTP_BAD_REQUEST;
import static java.net.HttpURLConnection.HTTP_NO_CONTENT;

import android.content.Context;

import com.garravan.privorio.plugin.model.apibodies.StatusResponseBody;
import com.garravan.privorio.plugin.model.apibodies.UpdateStatusBody;
import com.garravan.privorio.plugin.model.apibodies.v2.UpdateInformationBody;
import com.garravan.privorio.plugin.model.options.UpdateLanguageOptions;
import com.garravan.privorio.plugin.model.options.UpdateOptions;
import com.garravan.privorio.plugin.model.responses.UpdateInformationResponse;
import com.garravan.privorio.plugin.model.responses.UpdateStatusResponse;

import errors.BleError;

import app.errors.FileBytesReader;

import retrofit2.HttpException;
import retrofit2.Response;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;

import io.reactivex.schedulers.Schedulers;

import upload.ContentUriRequestBody;

public class ApiUpdateRepository extends BaseUpdateRepository {

  public ApiUpdateRepository(UpdateApi api) {
    super(api);
  }

  @Override
  public Single<UpdateStatusResponse> getRequestStatus(String deviceId) {
    // singleOrError fails if the observable completes without an item or emits more than one, and
    // the mapping runs after observeOn, on the main thread.
    return api.getRequestStatus()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .singleOrError()
        .map(ApiUpdateRepository::toRequestStatusResponse);
  }

  @Override
  public Single<UpdateInformationResponse> getPortalUpdateInfo(String deviceId) {
    // The endpoint returns a Retrofit Response wrapper, so non-2xx codes arrive as values;
    // toUpdateInfoResponseAccepted turns them into errors.
    return api.getPortalUpdateInfo()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .singleOrError()
        .map(ApiUpdateRepository::toUpdateInfoResponseAccepted);
  }

  @Override
  public Single<UpdateInformationResponse> checkForUpdates(
      String deviceId,
      UpdateLanguageOptions language
  ) {
    return api.checkForUpdates(language)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .singleOrError()
        .map(ApiUpdateRepository::toUpdateInfoResponse);
  }

  @Override
  public Completable uploadUpdate(
      String deviceId,
      UpdateOptions options,
      Context context
  ) {
    // A failed readability check returns an error Completable at once, and no request is built or
    // sent.
    try {
      // Make sure the content can be read before uploading; any failure is returned as the error.
      FileBytesReader.checkReadable(options.getContentUri(), context);
    } catch (Exception e) {
      return Completable.error(e);
    }

    ContentUriRequestBody content = new ContentUriRequestBody(
        options.getContentResolver(),
        options.getContentUri()
    );

    // Unlike the base class's multipart form upload, this sends the body raw and puts the filename
    // in a request header.
    return api.uploadFile(
        options.getFilename(),
        content
    ).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .flatMapCompletable(this::mapUploadStatus);
  }

  @Override
  public Single<UpdateStatusResponse> getUploadStatus(String deviceId) {
    return api.getUploadStatus()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .singleOrError()
        .map(ApiUpdateRepository::toStatusResponse);
  }

  @Override
  public Completable prepareUpload(String deviceId) {
    // An HTTP 400 from the prepare call surfaces as UPDATE_FILE_MISSING; every other error passes
    // through.
    return api.prepareUpload()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .flatMapCompletable(this::mapStatus)
        .onErrorResumeNext(ApiUpdateRepository::mapUploadError);
  }

  /**
   * Map UpdateInformationBody response to Java POJO.
   *
   * Status codes from {@code HTTP_BAD_REQUEST} up fail with an {@link HttpException};
   * {@code HTTP_ACCEPTED} yields a response without a body.
   *
   * @param resp the incoming UpdateInformationBody.
   * @return a neat object representing UpdateInformation.
   */
  private static UpdateInformationResponse toUpdateInfoResponseAccepted(
      Response<UpdateInformationBody> resp
      ) {
    // Traced: 404 throws, 202 gives (true, null), and 200 or a 3xx code gives (false, body).
    if (resp.code() >= HTTP_BAD_REQUEST) {
      throw new HttpException(resp);
    } else if (resp.code() == HTTP_ACCEPTED) {
      return new UpdateInformationResponse(true, null);
    } else {
      return new UpdateInformationResponse(false,resp.body());
    }
  }

  /**
   * Map UpdateInformationBody response to Java POJO.
   *
   * Status codes from {@code HTTP_BAD_REQUEST} up fail with an {@link HttpException};
   * {@code HTTP_NO_CONTENT} yields a response without a body.
   *
   * @param resp the incoming UpdateInformationBody.
   * @return a neat object representing UpdateInformation.
   */
  private static UpdateInformationResponse toUpdateInfoResponse(Response<UpdateInformationBody> resp) {
    // Here 204 marks the no-body case instead of 202: 204 gives (true, null) and 200 gives (false,
    // body).
    if (resp.code() >= HTTP_BAD_REQUEST) {
      throw new HttpException(resp);
    } else if (resp.code() == HTTP_NO_CONTENT) {
      return new UpdateInformationResponse(true, null);
    } else {
      return new UpdateInformationResponse(false,resp.body());
    }
  }

  /**
   * toStatusResponse and toRequestStatusResponse are identical. Each keeps only the update process
   * status.
   */
  private static UpdateStatusResponse toStatusResponse(final UpdateStatusBody updateStatusBody) {
    return new UpdateStatusResponse(updateStatusBody.getUpdateProcessStatus());
  }

  private static UpdateStatusResponse toRequestStatusResponse(final UpdateStatusBody updateStatusBody) {
    return new UpdateStatusResponse(updateStatusBody.getUpdateProcessStatus());
  }

  /**
   * Upload and prepare status bodies go through the same inherited handleStatusResponse, which
   * decides whether the Completable completes or errors.
   */
  private CompletableSource mapUploadStatus(StatusResponseBody body) {
    return handleStatusResponse(body);
  }

  private CompletableSource mapStatus(StatusResponseBody body) {
    return handleStatusResponse(body);
  }

  private static CompletableSource mapUploadError(Throwable throwable) {
    // Only exactly 400 becomes UPDATE_FILE_MISSING, keeping the HttpException as its cause; 401 or
    // 500 pass unchanged.
    if (throwable instanceof HttpException && ((HttpException)throwable).code() == HTTP_BAD_REQUEST) {
      return Completable.error(new BleError(BleError.ErrorCode.UPDATE_FILE_MISSING, throwable));
    } else {
      return Completable.error(throwable);
    }
  }
}
