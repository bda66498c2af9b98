package rules

import scala.collection.mutable.{Set => MSet}

/**
 * A literal: the atom returnTerm, positive when polarity is true, negative otherwise.
 */
case class Lit(polarity: Boolean, returnTerm: TFun) {

  def variables: MSet[TVar] = returnTerm.variables

  def constants: MSet[Term] = returnTerm.constants

  override def toString: String =
    if (polarity) returnTerm.toString else "¬(" + returnTerm.toString + ")"

  // A negative literal is written with default negation.
  def toASPString: String =
    if (polarity) returnTerm.toASPString else "not " + returnTerm.toASPString

  def mkDRulesString: String =
    if (polarity) returnTerm.mkDRulesString else "neg(" + returnTerm.mkDRulesString + ")"

  def varToAnon(vars: MSet[TVar]): Lit = Lit(polarity, returnTerm.varToAnon(vars))

  def dual: Lit = Lit(!polarity, returnTerm)

  def toWideLit: WideLit = new WideLit(polarity, Set(returnTerm))

  def toRule: Rule = new Rule(this, Set())
}
