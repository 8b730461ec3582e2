/*
 * Each method returns a Single or Completable that does nothing until it is subscribed, and
 * deviceId names the wallbox in every step. The online path reads what the portal offers and
 * requests it. The offline path prepares an upload, uploads a file and starts it. The two status
 * reads take no options, so they can be polled between steps.
 */
package contract;

import android.content.Context;

import com.garravan.privorio.plugin.model.options.UpdateLanguageOptions;
import com.garravan.privorio.plugin.model.options.UpdateOptions;
import com.garravan.privorio.plugin.model.responses.UpdateInformationResponse;
import com.garravan.privorio.plugin.model.responses.UpdateResponse;
import com.garravan.privorio.plugin.model.responses.UpdateStatusResponse;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * A wallbox's firmware update: online from the portal and offline from a file.
 */
public interface UpdateRepository {
    Single<UpdateStatusResponse> getRequestStatus(String deviceId);
    Single<UpdateInformationResponse> getPortalUpdateInfo(String deviceId);
    Single<UpdateInformationResponse> checkForUpdates(String deviceId, UpdateLanguageOptions options);
    Completable uploadUpdate(String deviceId, UpdateOptions options, Context context);
    Single<UpdateStatusResponse> getUploadStatus(String deviceId);
    Completable prepareUpload(String deviceId);
    Completable startUpload(String deviceId);
    /**
     * Takes the UpdateResponse that the web layer sends back, as OptionsParser.parseUpdateResponse
     * reads it.
     */
    Completable requestUpdate(String deviceId, UpdateResponse response);
}
