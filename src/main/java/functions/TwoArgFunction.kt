package functions

/** A function of two arguments (a suspend lambda takes its value and continuation). */
interface TwoArgFunction : (Any?, Any?) -> Any?
