/*
 * Gives Gson the PhotoGuidToPhotoDtos type for reading photo cache files.
 */
package app.cache

import com.google.gson.reflect.TypeToken
import com.renvodor.caching.dataObjects.PhotoGuidToPhotoDtos

class PhotoDtoMapToken : TypeToken<PhotoGuidToPhotoDtos>() {
}
