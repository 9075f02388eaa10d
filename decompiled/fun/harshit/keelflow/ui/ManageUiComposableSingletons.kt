/*
 * Wraps four composable lambdas once, when the object initializes, and keeps them in fields so
 * every reader gets the same instances.
 */
package `fun`.harshit.keelflow.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

object `ComposableSingletons$ManageUiKt` {
  /**
   * Unlike the other three, this lambda takes one extra argument before the Composer and Int.
   */
  internal var lambda_1: Function3<Any?, Composer, Int, Any?>

  internal var lambda_2: Function2<Composer, Int, Any?>

  internal var lambda_3: Function2<Composer, Int, Any?>

  internal var lambda_4: Function2<Composer, Int, Any?>

  init {
    // Each call passes its own distinct integer key, and false marks the wrapped lambda as
    // untracked.
    var lambda1 = composableLambdaInstance(-1908619637, false, ManageUiLambda1)
    lambda_1 = lambda1
    var lambda2 = composableLambdaInstance(-964938402, false, ManageUiLambda2)
    lambda_2 = lambda2
    var lambda3 = composableLambdaInstance(147820846, false, ManageUiLambda3)
    lambda_3 = lambda3
    var lambda4 = composableLambdaInstance(1053554872, false, ManageUiLambda4)
    lambda_4 = lambda4
  }
}
