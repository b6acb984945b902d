// Stand-in for the app's own backend API server (the host the app finds through the Remote Config
// setting "server_url"), which is not available here. A small in-memory HTTP server (the JDK's
// com.sun.net.httpserver + Gson) on a free loopback port, serving under /api/ every endpoint the
// app's data-access classes (com.renvodor.api.dataAccess) call, and uploaded photos under
// /files/{guid}, with a default photo for users who have none. JSON keys are PascalCase, dates
// yyyy-MM-dd'T'HH:mm:ss.SSS'Z' as the app's Gson writes and reads them. Nothing is kept after stop().
package backend

import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayInputStream
import java.net.Inet6Address
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLConnection
import java.util.Base64
import java.util.Date
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class BackendServer {
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null
    private var baseUrl = ""

    /** Starts on a free loopback port; returns the base URL ("http://127.0.0.1:PORT", no "/api"). */
    @Synchronized
    fun start(): String {
        if (server != null) return baseUrl
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        val pool = Executors.newCachedThreadPool { Thread(it, "backend-stand-in").apply { isDaemon = true } }
        http.executor = pool
        http.createContext("/") { handle(it) }
        http.start()
        val address = http.address.address
        val host = if (address is Inet6Address) "[${address.hostAddress}]" else address.hostAddress
        baseUrl = "http://$host:${http.address.port}"
        synchronized(lock) {
            files[defaultPhotoGuid] = javaClass.getResourceAsStream("default-photo.png")!!.use { it.readBytes() }
            photos[defaultPhotoGuid] = Photo().apply { Guid = defaultPhotoGuid; Url = "$baseUrl/files/$Guid" }
        }
        server = http
        executor = pool
        return baseUrl
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    // ---- stored records (field names are the JSON keys) ----

    private class User {
        var Guid: String = ""
        var ProviderUId: String? = null
        var ProviderId: String? = null
        var Name: String? = null
        var MainPhotoGuid: String? = null
        var Gender: Int = 0
        var DateOfBirth: Date? = null
        var UserType: Int = 0
        var DateCreated: Date? = null
        var DateModified: Date? = null
        var Locale: String? = null
        var LastSeenTimestamp: Date? = null
    }

    private class Location {
        var Guid: String = ""
        var UserGuid: String = ""
        var DateCreated: Date? = null
        var Latitude: Double = 0.0
        var Longitude: Double = 0.0
    }

    private class Point(var Latitude: Double = 0.0, var Longitude: Double = 0.0)

    /** Status: 0 awaiting, 1 found (confirmed), 2 "I can see you, come to me", 3 cannot see, 4 not interested. */
    private class FoundRequest {
        var Guid: String = ""
        var CreatorGuid: String = ""
        var HiderGuid: String = ""
        var CreatorLocation: Point? = null
        var HiderLocation: Point? = null
        var Status: Int = 0
        var DateCreated: Date? = null
        var DateAnswered: Date? = null
        var PreviousRequestGuid: String? = null
    }

    private class Message {
        var Guid: String = ""
        var FromUserGuid: String = ""
        var ToUserGuid: String = ""
        var MessageBody: String = ""
        var DateCreated: Date? = null
        var DateRead: Date? = null
    }

    private class Photo {
        var Guid: String = ""
        var Url: String = ""
        var UserGuid: String = ""
        var DateCreated: Date? = null
    }

    private class Base64Body {
        var Bytes64String: String? = null
    }

    /** One app installation: the users signed in on it and its push token. */
    private class AppInstance {
        val users = LinkedHashSet<String>()
        var token: String? = null
    }

    // All state is guarded by `lock`; lists keep arrival order (last = newest).
    private val lock = Any()
    private val users = HashMap<String, User>()
    private val apps = HashMap<String, AppInstance>()
    private val locations = ArrayList<Location>()
    private val requests = ArrayList<FoundRequest>()
    private val messages = ArrayList<Message>()
    private val photos = LinkedHashMap<String, Photo>()
    private val files = HashMap<String, ByteArray>()

    /** The server's own photo (stubs/backend/default-photo.png), which the app asks for when a user has none. */
    private val defaultPhotoGuid = "c50831d9-9c62-41cf-acf3-e93d784926a3"

    private val gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create()

    private class Reply(val code: Int, val body: ByteArray? = null, val type: String = "application/json; charset=utf-8")

    private fun json(value: Any) = Reply(200, gson.toJson(value).toByteArray())
    private fun fail(code: Int, text: String) = Reply(code, text.toByteArray(), "text/plain; charset=utf-8")
    private fun notFound(what: String) = fail(404, "$what not found")
    private val ok = Reply(200)

    private inline fun <reified T : Any> read(body: String): T =
        gson.fromJson(body, T::class.java) ?: throw JsonParseException("empty body")

    private fun newGuid() = UUID.randomUUID().toString()

    // ---- HTTP plumbing ----

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            synchronized(lock) { route(exchange, body) }
        } catch (e: JsonParseException) {
            fail(400, "bad body: ${e.message}")
        } catch (e: IllegalArgumentException) {
            fail(400, "bad value: ${e.message}")
        } catch (e: Exception) {
            fail(500, e.toString())
        }
        exchange.responseHeaders.set("Content-Type", reply.type)
        val bytes = reply.body
        if (bytes == null || reply.code == 204) {
            exchange.sendResponseHeaders(reply.code, -1)
        } else {
            exchange.sendResponseHeaders(reply.code, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        exchange.close()
    }

    private fun route(exchange: HttpExchange, body: String): Reply {
        val method = exchange.requestMethod.uppercase()
        val segments = exchange.requestURI.path.split('/').filter { it.isNotEmpty() }
        val query = exchange.requestURI.query
        val caller = exchange.requestHeaders.getFirst("Guid")

        // Returns the "*" parts when method and path match the pattern, else null.
        fun at(verb: String, pattern: String): List<String>? {
            val parts = pattern.split('/')
            if (verb != method || parts.size != segments.size) return null
            if (parts.indices.any { parts[it] != "*" && parts[it] != segments[it] }) return null
            return parts.indices.filter { parts[it] == "*" }.map { segments[it] }
        }

        at("GET", "files/*")?.let { return file(it[0]) }

        // users
        at("POST", "api/users")?.let {
            if (exchange.requestHeaders.getFirst("NewUser") != "true") return fail(400, "NewUser header expected")
            return registerUser(read(body))
        }
        at("PATCH", "api/users")?.let { return updateUser(read(body)) }
        at("PATCH", "api/users/*/delete-profile")?.let { return deleteProfile(it[0]) }
        at("PATCH", "api/users/*/logoff")?.let {
            val app = apps[read<String>(body)] ?: return notFound("application")
            if (it[0] !in users) return notFound("user")
            app.users.remove(it[0])
            return ok
        }

        // found requests ("events")
        at("POST", "api/users/events/requests/found")?.let { return createFoundRequest(read(body)) }
        at("GET", "api/users/checkfound/*")?.let {
            if (caller.isNullOrEmpty()) return fail(400, "Guid header expected")
            // the caller's own request to that user that still awaits an answer
            val pending = requests.lastOrNull { r -> r.CreatorGuid == caller && r.HiderGuid == it[0] && r.Status == 0 }
            return if (pending != null) json(pending) else notFound("pending request")
        }
        at("GET", "api/users/*/events/found_people_number")?.let {
            if (it[0] !in users) return notFound("user")
            // people who confirmed this user found them (answers 1 and 2)
            return json(requests.filter { r -> r.CreatorGuid == it[0] && r.Status in 1..2 }.map { r -> r.HiderGuid }.distinct().size)
        }
        at("GET", "api/users/*/events/hid_from_people_number")?.let {
            if (it[0] !in users) return notFound("user")
            // people whose "found you" this user answered with "I cannot see you" (3)
            return json(requests.filter { r -> r.HiderGuid == it[0] && r.Status == 3 }.map { r -> r.CreatorGuid }.distinct().size)
        }
        at("GET", "api/users/*/number-not-answered")?.let {
            if (it[0] !in users) return notFound("user")
            // requests this user received and has not answered yet
            return json(requests.count { r -> r.HiderGuid == it[0] && r.Status == 0 })
        }
        at("GET", "api/users/*/events")?.let {
            if (it[0] !in users) return notFound("user")
            return json(requests.filter { r -> r.CreatorGuid == it[0] || r.HiderGuid == it[0] }.asReversed())
        }
        at("GET", "api/users/*/events/*")?.let {
            val request = requests.firstOrNull { r -> r.Guid == it[1] && (r.CreatorGuid == it[0] || r.HiderGuid == it[0]) }
            return if (request != null) json(request) else notFound("request")
        }
        at("PATCH", "api/users/*/events/requests/found/*")?.let { return answerFoundRequest(it[0], it[1], read(body)) }

        // locations
        at("POST", "api/users/*/location")?.let { return saveLocation(it[0], read(body)) }
        at("GET", "api/users/*/location")?.let {
            return locations.lastOrNull { l -> l.UserGuid == it[0] }?.let(::json) ?: notFound("location")
        }
        at("GET", "api/users/*/*/*/*/locations")?.let {
            val (neLat, neLng, swLat, swLng) = it.map(String::toDouble)
            return locationsInside(neLat, neLng, swLat, swLng)
        }

        // photos
        at("POST", "api/users/*/photos")?.let { return addPhoto(it[0], read(body)) }
        at("GET", "api/users/*/photos")?.let {
            if (it[0] !in users) return notFound("user")
            return json(photos.values.filter { p -> p.UserGuid == it[0] })
        }
        at("GET", "api/photos/*")?.let { return photos[it[0]]?.let(::json) ?: notFound("photo") }
        at("DELETE", "api/photos/*")?.let { return deletePhoto(it[0]) }

        // users by id (after the more specific users/... routes)
        at("GET", "api/users/*")?.let { return users[it[0]]?.let(::json) ?: notFound("user") }

        // dialogues
        at("POST", "api/dialogues/send")?.let { return sendMessage(read(body)) }
        at("GET", "api/dialogues/*/unread-number")?.let {
            if (it[0] !in users) return notFound("user")
            return json(messages.count { m -> m.ToUserGuid == it[0] && m.DateRead == null })
        }
        at("GET", "api/dialogues/*")?.let {
            val me = it[0]
            if (me !in users) return notFound("user")
            val other = query?.split('&')?.firstOrNull { p -> p.startsWith("d=") }?.substring(2)
            val mine = messages.asReversed().filter { m -> m.FromUserGuid == me || m.ToUserGuid == me }
            return if (other != null) {
                json(mine.filter { m -> m.FromUserGuid == other || m.ToUserGuid == other })
            } else {
                // the newest message of each dialogue
                json(mine.distinctBy { m -> if (m.FromUserGuid == me) m.ToUserGuid else m.FromUserGuid })
            }
        }
        at("PATCH", "api/dialogues/messages/*")?.let {
            val message = messages.firstOrNull { m -> m.Guid == it[0] } ?: return notFound("message")
            if (message.DateRead == null) message.DateRead = Date()
            return json(message)
        }

        // application installations
        at("GET", "api/application/*")?.let { return if (it[0] in apps) ok else notFound("application") }
        at("POST", "api/application/register")?.let {
            val appId = read<String>(body)
            if (appId.isBlank()) return fail(400, "application id expected")
            apps.getOrPut(appId) { AppInstance() }
            return ok
        }
        at("PATCH", "api/application/*/users/add")?.let {
            val app = apps[it[0]] ?: return notFound("application")
            val userGuid = read<String>(body)
            if (userGuid !in users) return notFound("user")
            app.users += userGuid
            return ok
        }
        at("PATCH", "api/application/*/token/update")?.let {
            val app = apps[it[0]] ?: return notFound("application")
            app.token = read<String>(body)
            return ok
        }

        return notFound("$method ${exchange.requestURI.path}")
    }

    // ---- behaviour ----

    private fun registerUser(user: User): Reply {
        if (user.Guid.isBlank()) user.Guid = newGuid()
        // registering an already known user answers with the stored one
        users[user.Guid]?.let { return json(it) }
        user.DateCreated = Date()
        user.DateModified = user.DateCreated
        users[user.Guid] = user
        return json(user)
    }

    private fun updateUser(user: User): Reply {
        val stored = users[user.Guid] ?: return notFound("user")
        user.DateCreated = stored.DateCreated
        user.LastSeenTimestamp = stored.LastSeenTimestamp
        user.DateModified = Date()
        users[user.Guid] = user
        return json(user)
    }

    private fun deleteProfile(guid: String): Reply {
        users.remove(guid) ?: return notFound("user")
        locations.removeAll { it.UserGuid == guid }
        requests.removeAll { it.CreatorGuid == guid || it.HiderGuid == guid }
        messages.removeAll { it.FromUserGuid == guid || it.ToUserGuid == guid }
        photos.values.filter { it.UserGuid == guid }.forEach { photos.remove(it.Guid); files.remove(it.Guid) }
        apps.values.forEach { it.users.remove(guid) }
        return ok
    }

    private fun saveLocation(userGuid: String, location: Location): Reply {
        val user = users[userGuid] ?: return notFound("user")
        location.Guid = newGuid()
        location.UserGuid = userGuid
        if (location.DateCreated == null) location.DateCreated = Date()
        locations += location
        user.LastSeenTimestamp = Date()
        return json(location)
    }

    /** The latest location of each user inside the box (the box may cross the 180° meridian). */
    private fun locationsInside(neLat: Double, neLng: Double, swLat: Double, swLng: Double): Reply {
        val latest = LinkedHashMap<String, Location>()
        for (location in locations) latest[location.UserGuid] = location
        val inside = latest.values.filter {
            it.Latitude in swLat..neLat &&
                (if (swLng <= neLng) it.Longitude in swLng..neLng else it.Longitude >= swLng || it.Longitude <= neLng)
        }
        return json(inside)
    }

    private fun createFoundRequest(request: FoundRequest): Reply {
        val creator = request.CreatorGuid
        val hider = request.HiderGuid
        if (creator.isBlank() || hider.isBlank() || creator == hider) return fail(400, "CreatorGuid and HiderGuid of two users expected")
        if (creator !in users || hider !in users) return notFound("user")
        // the request records where both were when it was made
        val creatorAt = locations.lastOrNull { it.UserGuid == creator } ?: return fail(409, "no known location of the creator")
        val hiderAt = locations.lastOrNull { it.UserGuid == hider } ?: return fail(409, "no known location of the hider")
        request.Guid = newGuid()
        request.Status = 0
        request.DateCreated = Date()
        request.DateAnswered = null
        request.CreatorLocation = Point(creatorAt.Latitude, creatorAt.Longitude)
        request.HiderLocation = Point(hiderAt.Latitude, hiderAt.Longitude)
        request.PreviousRequestGuid = requests.lastOrNull { it.CreatorGuid == creator && it.HiderGuid == hider }?.Guid
        requests += request
        return json(request)
    }

    private fun answerFoundRequest(hider: String, requestGuid: String, status: Int): Reply {
        val request = requests.firstOrNull { it.Guid == requestGuid } ?: return notFound("request")
        if (request.HiderGuid != hider) return fail(403, "only the user who was found answers")
        if (status !in 1..4) return fail(400, "status 1-4 expected")
        request.Status = status
        request.DateAnswered = Date()
        return json(request)
    }

    private fun sendMessage(message: Message): Reply {
        if (message.FromUserGuid !in users || message.ToUserGuid !in users) return notFound("user")
        if (message.MessageBody.isBlank()) return fail(400, "MessageBody expected")
        message.Guid = newGuid()
        message.DateCreated = Date()
        message.DateRead = null
        messages += message
        return json(message)
    }

    private fun addPhoto(userGuid: String, upload: Base64Body): Reply {
        val user = users[userGuid] ?: return notFound("user")
        val bytes = Base64.getMimeDecoder().decode(upload.Bytes64String ?: "")
        if (bytes.isEmpty()) return fail(400, "Bytes64String expected")
        val photo = Photo()
        photo.Guid = newGuid()
        photo.Url = "$baseUrl/files/${photo.Guid}"
        photo.UserGuid = userGuid
        photo.DateCreated = Date()
        photos[photo.Guid] = photo
        files[photo.Guid] = bytes
        // the newest upload becomes the user's main photo
        user.MainPhotoGuid = photo.Guid
        return json(photo)
    }

    private fun deletePhoto(guid: String): Reply {
        val photo = photos.remove(guid) ?: return notFound("photo")
        files.remove(guid)
        // a deleted main photo is replaced by the user's newest remaining one
        val owner = users[photo.UserGuid]
        if (owner != null && owner.MainPhotoGuid == guid) {
            owner.MainPhotoGuid = photos.values.lastOrNull { it.UserGuid == photo.UserGuid }?.Guid
        }
        return Reply(204)
    }

    private fun file(guid: String): Reply {
        val bytes = files[guid] ?: return notFound("file")
        val type = URLConnection.guessContentTypeFromStream(ByteArrayInputStream(bytes)) ?: "application/octet-stream"
        return Reply(200, bytes, type)
    }
}
