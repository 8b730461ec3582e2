package com.garravan.privorio.plugin.services.wallboxservices.enrollment;

import com.garravan.privorio.plugin.model.options.EnrollmentConfigurationOptions;

import io.reactivex.Completable;
import io.reactivex.Maybe;

/**
 * A wallbox's enrollment in the portal: enroll (fetchNetworkStatus), read the status
 * (fetchEnrollment), enroll with a configuration (startEnrollment, and stopEnrollment for the P40)
 * and unenroll (fetchSessionInfo).
 */
public interface EnrollmentService {
    Completable fetchNetworkStatus(String privorioId);
    Maybe fetchEnrollment(String privorioId);
    Completable startEnrollment(EnrollmentConfigurationOptions options);
    Completable stopEnrollment(EnrollmentConfigurationOptions options);
    Completable fetchSessionInfo(String privorioId);
}
