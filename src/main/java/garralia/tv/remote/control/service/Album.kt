/*
 * Groups one album's Media items with its name and path.
 */
package garralia.tv.remote.control.service

import java.util.ArrayList

data class Album(val name : String, val path: String, val listMedia : ArrayList<Media>)
