package util

import answerSets.AnswerSet
import rules._
import util.gVars.skCnstPrefix

object misc2 {

  /**
   * Makes an answer set of the rules from toERules2 (or toERules3) fit for verbalisation: drops the
   * literals of the translation's own predicates and the be atoms whose subject is their object,
   * and replaces each Skolem term by a variable, the same term by the same variable, so that
   * answerSetToDrs declares it as a referent.
   */
  def postProcessAnswerSetAfterUsingToERules2B(aS: (Int, AnswerSet), debugFlag: Boolean, rules: Rules): AnswerSet = {
    def isAuxiliary(l: Lit) = l.returnTerm.const.nm.startsWith("aux_") || l.returnTerm.const.nm.startsWith("xxx_")
    // left behind by toERules2, which replaces the new object of a be atom by its subject
    def isBeOfItself(l: Lit) = l.returnTerm match {
      case TFun(TCon("predicate"), List(_, TCon("be"), x, y)) => x == y
      case _ => false
    }
    val facts = aS._2.facts.filterNot(l => isAuxiliary(l) || isBeOfItself(l))

    // Skolem constants and Skolem functions (one without arguments comes back from the solver as a
    // TCon); sorted, so that the variables do not depend on set order
    val skolemTerms = facts.flatMap(_.constants).filter {
      case TFun(c, _) => c.nm.startsWith(skCnstPrefix)
      case TCon(nm) => nm.startsWith(skCnstPrefix)
      case _ => false
    }
    val ctr = new Counter(0)
    val skolemTermsToVars: Map[Term, Term] =
      skolemTerms.toList.sortBy(_.mkDRulesString).map(t => t -> TVar("X" + ctr.next())).toMap

    val postProcessed = AnswerSet(facts.map(l => Lit(l.polarity, l.returnTerm.mapTerm(skolemTermsToVars).toTFun)))
    if (debugFlag) println("\n Post-processed :\n")
    if (debugFlag) println("\n" + postProcessed.mkDRulesString + "\n")
    postProcessed
  }
}
