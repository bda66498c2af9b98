/*
 * Holds a set of strict and a set of defeasible rules and derives new rule sets from them rather
 * than changing either set. Most transformations apply a per-rule operation to both sets and
 * rebuild a Rules. simplify2 and mkDRulesString first gather the constants of every rule.
 * simplify2 uses them to build argument groundings, and mkDRulesString prints them before the
 * numbered strict and then defeasible rules.
 */
package rules

import util._

class Rules(val strictRules: Set[Rule], val defRules: Set[Rule]) {

  def applyRuleWithMatchingUnitPositiveBodyOnce(lit: Lit): Set[Lit] = {
    // it only replaces rules that have only one positive body
    (strictRules ++ defRules).flatMap { r =>
      // Only rules with exactly one body literal can fire here. Every other rule contributes
      // nothing.
      if (r.body.size == 1) {
        val b = r.body.head
        if (b.polarity && b.returnTerm.unifies(lit.returnTerm))
        { val mp = (b.returnTerm.t.zip(lit.returnTerm.t)).flatMap{tt =>
          if (tt._1.isTVar && tt._2.hasNoVariables) Set(tt._1.toTVar -> tt._2)
          else Set[(TVar,Term)]()
        }
          Set(new Lit(r.head.polarity,r.head.returnTerm.mapVars(mp.toMap)))}
        else Set[Lit]()
      }
      else Set[Lit]()
    }
  }

def simplify: Rules =
   new Rules(strictRules.map(rl=> rl.simplify),defRules.map(rl=> rl.simplify))

  def simplify2: Rules = {
    // assume we have only the following args in defeasible rules complements
    // we will simplify defeasible rules from text by using the following args
    val possibleClassArgs = Set(new TCon("dom"), new TCon("mass"), new TCon("countable")): Set[Term]
    val possibleUnitArgs = Set(new TCon("na"), new TCon("kg")): Set[Term]
    val possibleOpArgs = Set(new TCon("eq"), new TCon("geq"), new TCon("greater"), new TCon("leq"), new TCon("less"), new TCon("exactly"), new TCon("na")): Set[Term]
    val possibleCountArg = new TCon("na"): Term
    //  and possible count args are all positive naturals

    val classArgs = constants.filter(possibleClassArgs.contains(_)).toSet
    val unitArgs = constants.filter(possibleUnitArgs.contains(_)).toSet
    val opArgs = constants.filter(possibleOpArgs.contains(_)).toSet
    // A count is "na" or a positive integer, given either as TInt or as a numeric TCon. For
    // example, TCon("3") is kept and TCon("0") is not.
    val countArgs = constants.filter { t =>
      t match {
        case TCon(ct) if ct == "na" => true
        case TInt(i) => i > 0
        case TCon(c) if misc.isInteger(c) => c.toInt > 0
        case _ => false
      }
    }.toSet

    // Every combination of class, unit, op and count arguments, nested as pairs. If any of the
    // four sets is empty, an error is thrown.
    val possibleGroundings: Traversable[(((Term, Term), Term), Term)] = if (classArgs.nonEmpty && unitArgs.nonEmpty && opArgs.nonEmpty && countArgs.nonEmpty)
      misc.cross(misc.cross(misc.cross(classArgs, unitArgs), opArgs), countArgs)
      else throw new misc.Error("\nError when simplifying defeasible rules: using unsupported type of object (e.g. mass nouns with units which are neither na or kg)\n")

    new Rules(strictRules.map{ rl =>
      // Each rule may expand into several rules, and these are flattened into one set.
      rl.simplify2(possibleGroundings)}.flatten,
      defRules.map{ rl =>
      rl.simplify2(possibleGroundings)}.flatten)
  }

  override def toString = {
    val st1 = if (strictRules.isEmpty) ""
    else strictRules.foldLeft("\n"){case (s,r) => s ++ r.toString(false) ++ "\n"}
    val st2 = if (defRules.isEmpty) ""
    else defRules.foldLeft("\n"){case (s,r) => s ++ r.toString(true) ++ "\n"}
    st1 ++ st2
  }

  def mkDRulesString = {
    val consts = constants
    val stringForConstants = consts.foldLeft(""){case (str,c) => str + "c(" + c.mkDRulesString + ")." + "\n"}
    var ctr = 0
    // Strict rules get labels xxx_sr1, xxx_sr2 and so on in set iteration order. The counter is
    // reset afterwards so defeasible labels start at xxx_dr1.
    val stringForStrict = strictRules.foldLeft("\n"){case (str,rl) => {ctr += 1; str + rl.mkDRulesString("xxx_sr"+ctr, false) + "\n"}}
    ctr = 0
    val stringForDefeasible = defRules.foldLeft(""){case (str,rl) => {ctr += 1;str + rl.mkDRulesString("xxx_dr"+ctr, true) + "\n"}}
    stringForConstants + stringForStrict + stringForDefeasible
  }

  def constants = {
    // Collecting into a set merges constants shared by several rules.
    val tconSet = scala.collection.mutable.Set[Term]()
    strictRules.foreach(r => tconSet ++= r.constants)
    defRules.foreach(r => tconSet ++= r.constants)
    tconSet
  }

  def nonRecuringVarsToAnon = new Rules(strictRules.map{rl => rl.nonRecuringVarsToAnon}, defRules.map{rl => rl.nonRecuringVarsToAnon})

  def ++(strictRulesToAdd: Set[Rule], defRulesToAdd: Set[Rule]): Rules = new Rules(strictRules ++ strictRulesToAdd, defRules ++ defRulesToAdd)
}
