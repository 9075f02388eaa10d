package `fun`.harshit.keelflow.engine

/** Value type of a [FieldSpec]. */
enum class FieldType {
    TEXT, NUMBER, BOOL, ENUM, DURATION, TIME, URL, PACKAGE, EMAIL, JSON
}
