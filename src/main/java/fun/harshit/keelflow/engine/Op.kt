/*
 * Lists comparison operators, of which only EMPTY and NOT_EMPTY count as unary.
 */
package `fun`.harshit.keelflow.engine

enum class Op {
    EQ, NE, GT, GTE, LT, LTE, CONTAINS, NOT_CONTAINS, STARTS_WITH, ENDS_WITH, MATCHES, EMPTY, NOT_EMPTY, IN;

    val unary: Boolean get() = this == EMPTY || this == NOT_EMPTY
}
