// Stand-in for Google Mobile Ads' InitializationStatus (com.google.android.gms:play-services-ads):
// the ad service is left out of this build; the status carries nothing, as no ad adapter exists.
package com.google.android.gms.ads.initialization;

/**
 * Lacks the library's getAdapterStatusMap method.
 */
public interface InitializationStatus {
}
