package `fun`.harshit.keelflow.engine

/**
 * Safety limits and guards, each with a default value.
 */
data class SafetyConfig(
  val killSwitch: Boolean = false,
  // Rate limits
  val globalRunsPerHour: Int = 120,
  val globalActionsPerHour: Int = 200,
  val providerActionsPerHour: Map<String, Int> = emptyMap(),
  val defaultProviderActionsPerHour: Int = 60,
  // Egress allow-lists
  val httpHosts: List<String> = listOf("app.example"),
  val recipients: List<String> = emptyList(),
  val packages: List<String> = emptyList(),
  val maxRecipients: Int = 5,
  // Time & environment guards
  val quietHoursEnabled: Boolean = false,
  val quietFrom: String = "23:00",
  val quietTo: String = "07:00",
  val batteryGuardPercent: Int = 15,
  // Depth, size & timeout budgets
  val maxChainDepth: Int = 3,
  val maxOpsPerRun: Int = 300,
  val maxRunMs: Long = 600_000,
  // Circuit breaker
  val circuitBreakerFailures: Int = 5,
  val runawayRunsPerMinute: Int = 20,
  // Approval
  val approvalTimeoutMs: Long = 5 * 60_000L,
  // Log retention
  val logRetentionDays: Int = 30,
  // Delay cap for inline runs
  val inlineDelayMaxMs: Long = 20_000,
)
