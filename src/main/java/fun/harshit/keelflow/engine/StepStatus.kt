/*
 * Seven status values that StepRecord uses to describe a step.
 */
package `fun`.harshit.keelflow.engine

enum class StepStatus { OK, FAILED, SKIPPED, DRY, BLOCKED, WAITING, TIMEOUT }
