/*
 * Emits the consistency rules. inconsistent holds when a term and its neg both hold in aux_b, and
 * inconsistent(name,vars) holds when they both hold in a defeasible rule's own set. aux_falsum,
 * the constraint label, is derived from these.
 */
package sellaRel

import asp._
import rules._

class Constraints(rules: Rules) extends Module(rules) {

  val baseSetName = "aux_b"

  def encoding = {

    //Part 1
    val auxVar = TVar("AuxVar")
    val l1 = Lit(true,TFun(TCon("inconsistent"),List()))
    val l2 = Lit(true,TFun(TCon("holds"), List(TCon(baseSetName),TFun(TCon("neg"),List(auxVar)))))
    // AuxVar is shared by l2 and l3, so the rule fires only when the same term appears both plain
    // and under neg.
    val l3 = Lit(true,TFun(TCon("holds"),List(TCon(baseSetName))++List(auxVar)))
    val rules1 = Set(Rule(l1,Set(l2,l3)))

    //Part 2
    val rules2 = rules.defRules.map(r => {
      val parameters = List(TCon(rulesToNames(r)))++r.variablesAsList
      val l1 = Lit(true,TFun(TCon("inconsistent"),parameters))
      val l2 = Lit(true,TFun(TCon("holds"), parameters++List(TFun(TCon("neg"),List(auxVar)))))
      val l3 = Lit(true,TFun(TCon("holds"),parameters++List(auxVar)))
      Rule(l1,Set(l2,l3))
    })

    //Part 3
    val l11 = Lit(true,TFun(TCon("aux_falsum"),List()))
    val l21 = Lit(true,TFun(TCon("inconsistent"),List()))
    // Any inconsistency of the base set alone yields aux_falsum.
    val rules3 = Set(Rule(l11,Set(l21)))

    //Part 4
    val rules4 = rules.defRules.map(r => {
    val parameters = List(TCon(rulesToNames(r)))++r.variablesAsList
    val l1 = Lit(true,TFun(TCon("aux_falsum"),List()))
    val l2 = Lit(false,TFun(TCon("inconsistent"),List()))
    val l3 = Lit(false,TFun(TCon("inconsistent"),parameters))
    val l4 = apply(rulesToNames(r),r.variablesAsList,false)
    // For a defeasible rule marked apply n, aux_falsum is derived when neither aux_b nor that
    // rule's own set is inconsistent.
    Rule(l1,Set(l2,l3,l4))
    })

    AProgram(rules1++rules2++rules3++rules4)
  }
}
