// Stand-in for the KinApp billing library: no billing service, every answer is "unpaid".
// No purchase is ever made, so none of these is ever handed out.
package com.github.stephenvinouze.core.models

class KinAppPurchase(val productId: String)
