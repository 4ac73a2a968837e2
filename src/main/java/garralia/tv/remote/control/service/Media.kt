/*
 * Base type for a media item, holding its path, file name and MediaType.
 */
package garralia.tv.remote.control.service

open class Media(val path: String, val fileName: String, val type : MediaType)
