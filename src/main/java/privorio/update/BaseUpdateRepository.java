/*
 * Default update repository on top of the REST service base. Status, info, check and prepare calls
 * fail with an UNIMPLEMENTED BleError, while upload, start and request calls go through the API.
 * Those working calls subscribe on the IO scheduler, observe on the main thread and turn the
 * returned status body into a Completable via the inherited handleStatusResponse.
 */
package privorio.update;

import static java.net.HttpURLConnection.HTTP_BAD_REQUEST;

import android.content.Context;

import com.garravan.privorio.plugin.model.apibodies.StatusResponseBody;
import com.garravan.privorio.plugin.model.apibodies.UpdateBody;
import com.garravan.privorio.plugin.model.options.UpdateLanguageOptions;
import com.garravan.privorio.plugin.model.options.UpdateOptions;
import com.garravan.privorio.plugin.model.responses.UpdateInformationResponse;
import com.garravan.privorio.plugin.model.responses.UpdateResponse;
import com.garravan.privorio.plugin.model.responses.UpdateStatusResponse;

import contract.UpdateRepository;

import errors.BleError;

import okhttp3.MultipartBody;

import retrofit2.HttpException;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;

import udp.BaseRestService;

import io.reactivex.schedulers.Schedulers;

import upload.ContentUriRequestBody;

public abstract class BaseUpdateRepository extends BaseRestService implements UpdateRepository {
  /**
   * Package-private so subclasses in this package call the same API instance.
   */
  final UpdateApi api;

  public BaseUpdateRepository(UpdateApi api) {
    this.api = api;
  }

  @Override
  public Single<UpdateStatusResponse> getRequestStatus(String deviceId) {
    // Fails on subscription and makes no network call; subclasses override it to supply a real
    // request.
    return Single.error(new BleError(BleError.ErrorCode.UNIMPLEMENTED));
  }

  @Override
  public Single<UpdateInformationResponse> getPortalUpdateInfo(String deviceId) {
    return Single.error(new BleError(BleError.ErrorCode.UNIMPLEMENTED));
  }

  @Override
  public Single<UpdateInformationResponse> checkForUpdates(
      String deviceId,
      UpdateLanguageOptions updateLanguageOptions
  ) {
    return Single.error(new BleError(BleError.ErrorCode.UNIMPLEMENTED));
  }

  @Override
  public Completable uploadUpdate(
      String deviceId,
      UpdateOptions updateOptions,
      Context context
  ) {
    // The part is always named files[] with the fixed filename ifconfig.keb, whatever name the
    // options carry, and no readability check runs first.
    MultipartBody.Part part = MultipartBody.Part.createFormData(
        "files[]",
        "ifconfig.keb",
        new ContentUriRequestBody(updateOptions.getContentResolver(), updateOptions.getContentUri())
    );
    return api.uploadFileForm(part)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .flatMapCompletable(this::mapUploadStatus);
  }

  @Override
  public Single<UpdateStatusResponse> getUploadStatus(String deviceId) {
    return Single.error(new BleError(BleError.ErrorCode.UNIMPLEMENTED));
  }

  @Override
  public Completable prepareUpload(String deviceId) {
    return Completable.error(new BleError(BleError.ErrorCode.UNIMPLEMENTED));
  }

  @Override
  public Completable startUpload(String deviceId) {
    // A 400 from the start call becomes UPDATE_FILE_MISSING, matching prepareUpload in
    // ApiUpdateRepository.
    return api.startUpload()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .flatMapCompletable(this::mapStatus)
        .onErrorResumeNext(BaseUpdateRepository::mapUploadError);
  }

  @Override
  public Completable requestUpdate(String deviceId, UpdateResponse response) {
    // The caller's UpdateResponse is wrapped in an UpdateBody as the request's JSON body.
    return api.requestUpdate(new UpdateBody(response))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .flatMapCompletable(this::mapRequestStatus);
  }

  /**
   * Private, so ApiUpdateRepository keeps its own identical copy for prepareUpload.
   */
  private static CompletableSource mapUploadError(Throwable throwable) {
    if (throwable instanceof HttpException && ((HttpException)throwable).code() == HTTP_BAD_REQUEST) {
      return Completable.error(new BleError(BleError.ErrorCode.UPDATE_FILE_MISSING, throwable));
    } else {
      return Completable.error(throwable);
    }
  }

  /**
   * mapStatus, mapUploadStatus and mapRequestStatus all delegate identically to
   * handleStatusResponse.
   */
  private CompletableSource mapStatus(StatusResponseBody body) {
    return handleStatusResponse(body);
  }

  private CompletableSource mapUploadStatus(StatusResponseBody body) {
    return handleStatusResponse(body);
  }

  private CompletableSource mapRequestStatus(StatusResponseBody body) {
    return handleStatusResponse(body);
  }
}
