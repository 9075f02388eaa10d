package `fun`.harshit.keelflow.engine

/** Thrown when an operation is not available on the server yet. */
class BrowserUnavailable(message: String = "Not available yet on the server") : Exception(message)
