package `fun`.harshit.keelflow

// Sensitivity tiers for tools.
const val READ = "read"
/**
 * ToolKit.problems flags any tool whose sens is not exactly one of these strings.
 */
const val WRITE = "write"
const val SENSITIVE = "sensitive"
