/*
 * Builds a location repository for a given request config and expiration. It wires in the shared
 * location provider, a wall-clock time source and the location preferences.
 */
package welbemex.kurogo.dependencies

import welbemex.kurogo.location.LocationProviderLocationRepository
import welbemex.kurogo.location.LocationRequestConfig

private class LocationRepositoryFactory(private val impl: EntryPointDependenciesImpl) : (LocationRequestConfig, Long) -> LocationProviderLocationRepository {
    override fun invoke(
        locationRequestConfig: LocationRequestConfig,
        expiration: Long,
    ) = LocationProviderLocationRepository(
        impl.locationProvider,
        locationRequestConfig,
        expiration,
        { System.currentTimeMillis() },
        LocationPreferencesProvider,
    )
}
