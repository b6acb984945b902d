/*
 * Gives Gson the generic type List<DialogDto> for reading dialog previews.
 */
package app.cache

import com.google.gson.reflect.TypeToken
import com.renvodor.api.dtos.DialogDto

class DialogListToken : TypeToken<List<DialogDto>>() {
}
