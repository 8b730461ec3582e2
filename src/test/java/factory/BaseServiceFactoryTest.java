/*
 * Checks the REST client that BaseServiceFactory builds against the server started by
 * WallboxRestStandIn. A small Retrofit interface (Api) covers login and wallbox lookup. api()
 * builds it with INSECURE or SECURE verification and with or without the stored token. The first
 * test logs in, stores the tokens in TokenStore under the serial, and shows that only the
 * token-bearing client is admitted. The second shows that SECURE verification refuses the
 * self-signed certificate.
 */
package factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import app.store.KeyValueStore;
import app.store.TokenStore;

import com.garravan.privorio.plugin.WallboxRestStandIn;
import com.garravan.privorio.plugin.model.apibodies.LoginBody;
import com.garravan.privorio.plugin.model.apibodies.TokenResponse;
import com.garravan.privorio.plugin.model.options.DefaultOptions;
import com.garravan.privorio.plugin.model.privorio.PrivorioTokens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import javax.net.ssl.SSLException;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/** The REST client's rules, against the stand-in: the stored token goes along when asked; SECURE checks the certificate. */
@RunWith(RobolectricTestRunner.class)
public class BaseServiceFactoryTest {

    /**
     * The serial of the server's first wallbox, used both as the path value and as the TokenStore
     * key.
     */
    private static final String SERIAL = "22000001";

    /**
     * The rule stops the server after each test; each test starts it itself.
     */
    @Rule
    public final WallboxRestStandIn wallbox = new WallboxRestStandIn();
    private final KeyValueStore store = new TokenStore(RuntimeEnvironment.getApplication());

    /**
     * Declares only the two endpoints these tests need, relative to the base URL built from the
     * options.
     */
    interface Api {
        @POST("jwt/login")
        Call<TokenResponse> login(@Body LoginBody body);

        @GET("wallboxes/{serialNumber}")
        Call<ResponseBody> wallbox(@Path("serialNumber") String serialNumber);
    }

    private Api api(String verificationMode, boolean withToken) {
        // The address and port are read at call time, so start() must run before api().
        DefaultOptions options = new DefaultOptions(wallbox.address(), wallbox.port(), SERIAL, "rest", "", verificationMode);
        // Built from an empty anonymous subclass; withToken decides whether the stored token for
        // the serial is sent.
        return new BaseServiceFactory() { }.buildClient(options, store, withToken).create(Api.class);
    }

    @Test
    public void theStoredTokenGoesWithEachRequestOnlyWhenAsked() throws Exception {
        wallbox.start();
        // Login needs no token, so the plain client is used.
        TokenResponse tokens = api("INSECURE", false).login(new LoginBody("admin", "admin-password")).execute().body();
        // Stored under SERIAL, the key the token-bearing client looks up.
        store.putObject(new PrivorioTokens(tokens.getAccessToken(), tokens.getRefreshToken()), SERIAL);
        assertEquals(200, api("INSECURE", true).wallbox(SERIAL).execute().code());
        // Without the token, the server answers 422 rather than 200.
        assertEquals(422, api("INSECURE", false).wallbox(SERIAL).execute().code());
    }

    @Test
    public void secureRejectsTheSelfSignedCertificate() throws Exception {
        wallbox.start();
        // execute() throws during the TLS handshake, before any HTTP code exists.
        assertThrows(SSLException.class, () -> api("SECURE", false).wallbox(SERIAL).execute());
    }
}
