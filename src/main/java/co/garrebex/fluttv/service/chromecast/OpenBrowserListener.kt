package co.garrebex.fluttv.service.chromecast

/**
 * A browser launch ends as a YouTube launch does.
 */
typealias OpenBrowserListener = OpenYoutubeListener
