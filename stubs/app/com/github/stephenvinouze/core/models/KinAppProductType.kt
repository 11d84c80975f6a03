// Stand-in for the KinApp billing library: no billing service, every answer is "unpaid".
package com.github.stephenvinouze.core.models

enum class KinAppProductType {
    INAPP
}
