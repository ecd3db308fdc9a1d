/*
 * Failures and missing permissions reported through ServiceConnection.Callback.onServiceAlert.
 */
package io.nekohasekai.sfa.constant

enum class Alert {
    RequestVPNPermission,
    RequestNotificationPermission,
    RequestLocationPermission,
    RequestLocationPermissionAlt,
    StartCommandServer,
    CreateService,
    StartService,
}
