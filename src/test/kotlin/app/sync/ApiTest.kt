/*
 * Checks the Api client against a JDK HttpServer on a random loopback port: every request carries
 * the bearer token, an error reply becomes an HttpStatusException with the body's message and the
 * status code, and a cached GET reply is still served after the server stops.
 */
package app.sync

import com.sun.net.httpserver.HttpServer
import java.io.IOException
import java.net.InetSocketAddress
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.fail
import org.junit.Test

class ApiTest {
    @Test fun bearerErrorsAndCache() = runBlocking {
        val auth = mutableListOf<String?>()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                auth += ex.requestHeaders.getFirst("Authorization")
                // Any path but /list answers 423 with an error body, which post must raise as an
                // exception.
                val (code, body) = if (ex.requestURI.path == "/list") 200 to """{"items":[1]}""" else 423 to """{"error":"stopped"}"""
                ex.sendResponseHeaders(code, body.length.toLong()); ex.responseBody.use { it.write(body.toByteArray()) }
            }
            start()
        }
        // Api reads the base URL when it is built, so the property is cleared straight after and
        // later calls still reach this server.
        System.setProperty("keelflow.baseUrl", "http://127.0.0.1:${server.address.port}")
        val api = try { Api({ "t1" }, Files.createTempDirectory("api").toFile()) } finally { System.clearProperty("keelflow.baseUrl") }

        assertEquals("""{"items":[1]}""", api.get("/list", cache = true).toString())
        try { api.post("/kill", JsonObject(emptyMap())); fail() } catch (e: HttpStatusException) {
            assertEquals("stopped" to 423, e.message to e.statusCode)
        }
        assertEquals(listOf("Bearer t1", "Bearer t1"), auth)

        // Server gone: the cached reply stands in only where the caller asked for the cache.
        server.stop(0)
        assertEquals("""{"items":[1]}""", api.get("/list", cache = true).toString())
        // An uncached GET to the stopped server fails as a plain IOException, not as an HTTP
        // status error.
        try { api.get("/list", cache = false); fail() } catch (e: IOException) { assertFalse(e is HttpStatusException) }
    }
}
