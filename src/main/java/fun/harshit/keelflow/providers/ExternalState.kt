/*
 * States an external package can be in, carried by ExternalStatus.
 */
package `fun`.harshit.keelflow.providers

enum class ExternalState { READY, NOT_INSTALLED, NO_FLOW_PROVIDER, PERMISSION, ERROR }
