/*
 * Carries a TV app's id, name and icon URL between the plug-in's Community.TVApp and the service
 * code, copying the three fields each way unchanged.
 */
package co.garrebex.fluttv.service

import co.garrebex.fluttv.plugins.Community

class Channel {
    var id: String = ""
    var name: String = ""
    var iconURL: String = ""

    constructor(id: String, name: String, iconURL: String) {
        this.id = id
        this.name = name
        this.iconURL = iconURL
    }

    constructor(tvApp: Community.TVApp) {
        this.id = tvApp.id
        this.name = tvApp.name
        this.iconURL = tvApp.iconURL
    }

    /**
     * this@Channel selects the Channel's fields, not the TVApp's fields of the same name.
     */
    fun toTVApp() = Community.TVApp().apply {
        id = this@Channel.id
        name = this@Channel.name
        iconURL = this@Channel.iconURL
    }
}
