/*
 * Callers subscribe to the returned Completable or Maybe to run a step, and nothing happens before
 * that. The factory in this package decides which transport stands behind the calls.
 */
package com.garravan.privorio.plugin.services.wallboxservices.enrollment;

import com.garravan.privorio.plugin.model.options.EnrollmentConfigurationOptions;

import io.reactivex.Completable;
import io.reactivex.Maybe;

/**
 * A wallbox's enrollment in the portal: enroll, read the status (fetchEnrollment), enroll with a
 * configuration (for the P40 in its own form) and unenroll.
 */
public interface EnrollmentService {
    Completable startEnrollment(String privorioId);
    /**
     * The Maybe is raw, so the implementation decides the item type; the REST one emits an
     * EnrollmentStatusResponse.
     */
    Maybe fetchEnrollment(String privorioId);
    Completable startEnrollmentWithConfiguration(EnrollmentConfigurationOptions options);
    Completable startEnrollmentWithConfigurationP40(EnrollmentConfigurationOptions options);
    Completable unenroll(String privorioId);
}
