// Stand-in for the KinApp billing library: no billing service, every answer is "unpaid".
package com.github.stephenvinouze.core.models

enum class KinAppPurchaseResult {
    SUCCESS,
    ALREADY_OWNED,
    INVALID_PURCHASE,
    INVALID_SIGNATURE,
    CANCEL
}
