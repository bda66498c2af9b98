package util

object gVars {
  // functor of the Skolem constants made by DrsPlus.skolemise
  val skCnstPrefix = "aux_sk"
  // prefix of the Skolem functions made by ERule.skolemise; it starts with skCnstPrefix, so that
  // names of both kinds contain skCnstPrefix
  val skFnctPrefix = skCnstPrefix + "f"
}
