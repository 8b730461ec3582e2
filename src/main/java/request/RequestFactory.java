/*
 * Hands out one Factory per service family, each a method reference bound to a new instance of
 * that family's factory. Callers can then build any service through the same create(options,
 * store) shape. Every static method makes a new factory instance on each call, and the returned
 * Factory keeps it, so nothing is shared between calls. A caller gets a Factory first and calls
 * create later, once per request, with that request's options and token store.
 */
package request;

import app.privorio.client.ClientFactory;
import app.privorio.client.PrivorioApi;
import app.store.KeyValueStore;

import com.garravan.privorio.plugin.model.options.DefaultOptions;
import com.garravan.privorio.plugin.services.wallboxservices.authentication.AuthenticationService;
import com.garravan.privorio.plugin.services.wallboxservices.authentication.AuthenticationServiceFactory;
import com.garravan.privorio.plugin.services.wallboxservices.certificates.CertificateService;
import com.garravan.privorio.plugin.services.wallboxservices.certificates.CertificateServiceFactory;
import com.garravan.privorio.plugin.services.wallboxservices.device.DeviceService;
import com.garravan.privorio.plugin.services.wallboxservices.device.DeviceServiceFactory;
import com.garravan.privorio.plugin.services.wallboxservices.diagnostics.DiagnosticsService;
import com.garravan.privorio.plugin.services.wallboxservices.diagnostics.DiagnosticsServiceFactory;
import com.garravan.privorio.plugin.services.wallboxservices.enrollment.EnrollmentService;
import com.garravan.privorio.plugin.services.wallboxservices.enrollment.EnrollmentServiceFactory;
import com.garravan.privorio.plugin.services.wallboxservices.mva.MvaService;
import com.garravan.privorio.plugin.services.wallboxservices.mva.MvaServiceFactory;
import com.garravan.privorio.plugin.services.wallboxservices.privorio.PrivorioService;
import com.garravan.privorio.plugin.services.wallboxservices.privorio.PrivorioServiceFactory;
import com.garravan.privorio.plugin.services.wallboxservices.rfid.RfidService;
import com.garravan.privorio.plugin.services.wallboxservices.rfid.RfidServiceFactory;
import com.garravan.privorio.plugin.services.wallboxservices.system.SystemService;
import com.garravan.privorio.plugin.services.wallboxservices.system.SystemServiceFactory;

import contract.UpdateRepository;

import privorio.update.UpdateRepositoryFactory;

/**
 * The facade's service families, each a factory that builds the family's service for the channel
 * of one request. A family with no service for that channel throws UnsupportedChannelException;
 * each family's channels are chosen in its factory.
 */
public final class RequestFactory {

    /** Builds a family's service for the options and token store of one request. */
    public interface Factory<T> {
        /**
         * Each family factory's create(DefaultOptions, KeyValueStore) fits this signature, which
         * is what lets the methods below return it as a method reference.
         */
        T create(DefaultOptions options, KeyValueStore store);
    }

    /**
     * Only static methods; no instances.
     */
    private RequestFactory() {
    }

    /**
     * The factory instance is made once here and reused by every create call on the returned
     * Factory.
     */
    public static Factory<SystemService> systemService() {
        return new SystemServiceFactory()::create;
    }

    public static Factory<PrivorioService> privorioService() {
        return new PrivorioServiceFactory()::create;
    }

    /**
     * Unlike the other families, this gives the PrivorioApi client from ClientFactory itself, not
     * a service wrapped around it.
     */
    public static Factory<PrivorioApi> configurationService() {
        return new ClientFactory()::create;
    }

    public static Factory<AuthenticationService> authenticationService() {
        return new AuthenticationServiceFactory()::create;
    }

    public static Factory<CertificateService> certificateService() {
        return new CertificateServiceFactory()::create;
    }

    public static Factory<DiagnosticsService> diagnosticsService() {
        return new DiagnosticsServiceFactory()::create;
    }

    public static Factory<MvaService> mvaService() {
        return new MvaServiceFactory()::create;
    }

    /**
     * The result is ApiUpdateRepository on the REST channel and StubUpdateRepository on any other,
     * as UpdateRepositoryFactory decides.
     */
    public static Factory<UpdateRepository> updateService() {
        return new UpdateRepositoryFactory()::create;
    }

    public static Factory<EnrollmentService> enrollmentService() {
        return new EnrollmentServiceFactory()::create;
    }

    public static Factory<DeviceService> deviceService() {
        return new DeviceServiceFactory()::create;
    }

    public static Factory<RfidService> rfidService() {
        return new RfidServiceFactory()::create;
    }

}
