package `fun`.harshit.keelflow.engine

import java.util.Base64

/**
 * keelflow:v1: prefix plus base64url of the flow JSON, padding stripped.
 */
object ShareText {
    fun encode(flow: Flow): String {
        val json = FlowJson.toText(flow, false)
        val b64 = Base64.getUrlEncoder().withoutPadding()
            .encodeToString(json.toByteArray(Charsets.UTF_8))
        return "${FlowJson.SHARE_PREFIX}$b64"
    }

    /** Returns the flow JSON text, or throws FlowFormatException if the payload
     *  does not decode. */
    @Throws(FlowFormatException::class)
    fun decode(text: String): String {
        // Trim first so pasted spaces or newlines around the share text are ignored.
        val trimmed = text.trim()
        // removePrefix leaves text without the prefix unchanged, so a bare base64url payload also
        // decodes.
        val payload = trimmed.removePrefix(FlowJson.SHARE_PREFIX)
        return try {
            String(Base64.getUrlDecoder().decode(payload), Charsets.UTF_8)
        } catch (e: Throwable) {
            throw FlowFormatException("Share text is damaged")
        }
    }
}
