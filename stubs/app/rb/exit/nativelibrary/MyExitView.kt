// Stand-in for the ad-bearing exit-screen library: OpenExitScreen shows no screen and only
// finishes the activity given to init.
package rb.exit.nativelibrary

import android.app.Activity
import java.lang.ref.WeakReference

object MyExitView {

    private var activity: WeakReference<Activity>? = null

    @JvmStatic
    fun init(activity: Activity) {
        this.activity = WeakReference(activity)
    }

    /** The flags and the ad id are accepted and unused: no ad is shown. */
    @JvmStatic
    fun OpenExitScreen(
        removeAds: Boolean,
        eeaUser: Boolean,
        consentSet: Boolean,
        nonPersonalizedAds: Boolean,
        nativeAdId: String
    ) {
        val target = activity?.get() ?: return
        if (!target.isFinishing) target.finish()
    }
}
