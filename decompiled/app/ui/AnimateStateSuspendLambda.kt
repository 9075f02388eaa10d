package app.ui

/** Animates [animatable] to the first value of [target]. */
class AnimateStateSuspendLambda(
    private val animatable: n.d_2,
    private val target: B1.k_2,
) : suspend (Z1.x_2) -> Unit {
    /**
     * Only target.b is used, and ClarityMotion.enterSpec() is always the spec. scope is not read.
     */
    override suspend fun invoke(scope: Z1.x_2) {
        animatable.b(target.b, ClarityMotion.enterSpec())
    }
}
