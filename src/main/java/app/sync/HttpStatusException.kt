package app.sync

import java.io.IOException

/** A response from the user's server with a status outside 2xx. */
class HttpStatusException(message: String, val statusCode: Int) : IOException(message)
