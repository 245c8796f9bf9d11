package com.paypal.merchant.sdk.internal.errormapper;

import com.paypal.networking.domain.ServiceError;

/**
 * Translates a networking ServiceError into the caller's own error type E.
 */
public interface ErrorMapper<E> {

	/**
	 * Returns the error which represents the given service error.
	 *
	 * @param serviceError The ServiceError object from which the error will be
	 *                     built upon.
	 * @return The error indicating the nature of the reported error.
	 */
	E getError(ServiceError serviceError);
}
