package co.garrebex.fluttv.service

/**
 * NONE's type is empty. deviceType never yields SAMSUNG, LG, GARRALIA or ALL.
 */
enum class DeviceType(var type: String) {
    NONE(""), ROKU("roku"), CHROMECAST("chromecast"), DLNA("dlna"), DIAL("dial"), SAMSUNG("samsung"), LG("lg"),  GARRALIA("garralia"), FIRETV("firetv"), ALL("all")
}
