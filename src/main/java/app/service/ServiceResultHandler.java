/*
 * Implements ResultCallback for ServiceResponse.Result values and declares no members of its own.
 */
package app.service;

class ServiceResultHandler implements ResultCallback<ServiceResponse.Result> {
}
