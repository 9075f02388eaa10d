package `fun`.harshit.keelflow.engine

/**
 * Parsed form of an `await_type` value. Missing or blank values map to [NONE],
 * unknown values map to [OTHER].
 */
enum class AwaitType {
    NONE, VAULT, APPROVAL, HUMAN, CREDENTIAL_MISSING, OTHER;

    companion object {
        /**
         * Trimmed and lowercased first, so " Vault " and "VAULT" both map to VAULT.
         */
        fun of(s: String?): AwaitType = when (s?.trim()?.lowercase()) {
            null, "" -> NONE
            "vault" -> VAULT
            "approval" -> APPROVAL
            "human" -> HUMAN
            "credential_missing" -> CREDENTIAL_MISSING
            else -> OTHER
        }
    }
}
