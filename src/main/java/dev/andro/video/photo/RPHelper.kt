/*
 * Holds app-wide settings in one shared singleton: ad and billing identifiers, store and policy
 * URLs, a font asset path, key strings and notification texts. Any code can read or reassign the
 * var fields directly.
 */
package dev.andro.video.photo

object RPHelper {
    var is_ad_closed = false
    /**
     * These lateinit identifiers must be assigned before their first read, or the read throws
     * UninitializedPropertyAccessException.
     */
    lateinit var ad_mob_pub_id: String
    lateinit var ad_mob_app_id: String
    lateinit var ad_mob_banner_id: String
    lateinit var ad_mob_interstitial_id: String
    lateinit var ad_mob_native_ad_id: String
    var roboto_font_path = "Roboto-Regular.ttf"
    /**
     * The URL ends in an empty id parameter, so it only works as a prefix that needs an id
     * appended.
     */
    var rate_url = "https://play.google.com/store/apps/details?id="
    var more_url = "https://play.google.com/store/apps/developer?id=Example+Studio"

    lateinit var MERCHANT_ID: String
    lateinit var in_App_Public_Key: String
    val GOOGLE_PLAY_STORE_USER_KEY = "GOOGLE_PLAY_STORE_USER_ONLY"
    var fb_native_banner_id = "YOUR_PLACEMENT_ID"
    var fb_native_id = "YOUR_PLACEMENT_ID"
    var fb_interstitial_id = "YOUR_PLACEMENT_ID"

    var remove_ads_sku = "ad.free_remove.ads"
    val privacy_policy_url = "http://privacy.example/developer/privacy_policy.html"

    /**
     * These key strings are vals and cannot be reassigned, unlike the var settings around them.
     */
    val REMOVE_ADS_KEY = "REMOVE_ADS"
    val SHOW_NON_PERSONALIZE_ADS_KEY = "SHOW_NON_PERSONALIZE_ADS"
    val ADS_CONSENT_SET_KEY = "ADS_CONSENT_SET"
    val EEA_USER_KEY = "EEA_USER"

    //---------------------------------Fire base---------------------------------//
    var fire_base_key = ""
    var fire_base_morning_message = "Click here to make video with add multiple stickers in selected videos with time duration."
    var fire_base_evening_message = "If you want to make video with add multiple stickers in it particular time duration. Click here..."
}
