/*
 * Drives two animatables toward label's b and c fields. A null label does nothing. The first run
 * sets both values directly and marks visibleState true, and later runs animate both.
 */
package app.ui

class VisibilityAnimationSuspendLambda(
    private val label: B1.k_2?,
    private val enterAnimatable: n.d_2,
    private val exitAnimatable: n.d_2,
    private val visibleState: H.h0_2,
) : suspend (Z1.x_2) -> Unit {
    override suspend fun invoke(scope: Z1.x_2) {
        val target = label ?: return
        if (visibleState.value as Boolean) {
            Z1.z_2.s(scope, null, null, AnimateStateSuspendLambda(enterAnimatable, target), 3)
            exitAnimatable.b(target.c, ClarityMotion.enterSpec())
            return
        }
        // First run: jump straight to the target values
        enterAnimatable.d(target.b)
        exitAnimatable.d(target.c)
        visibleState.value = true
    }
}
