package rules

import util.misc

import scala.collection.mutable

object Rule {
  def apply(head: Lit, body: Set[Lit]): Rule = new Rule(head, body)
}

/***
  * Class that embeds rules. It is used to represent both strict and defeasible rules.
  * @param head Literal that is the head of the rule.
  * @param body Set of Literals that make up the body of the rule.
  */
class Rule(val head: Lit,
           val body: Set[Lit]) {

  /*** Method that accumulates all variables in a rule.
    * @return Set of variables.
    */
  def variables: mutable.Set[TVar] = {
    val tvarSet: mutable.Set[TVar] = mutable.Set[TVar]()
    body.foreach(l => tvarSet ++= l.variables)
    tvarSet ++= head.variables
    tvarSet
  }

  /*** Returns a list of all variables in the rule.
    * @return list of variables.
    */
  def variablesAsList: List[TVar] = variables.toList

  /*** Accumulates all constants in the rule.
    * @return Set of Terms that contain Constants.
    */
  def constants: mutable.Set[Term] = {
    val tconSet: mutable.Set[Term] = mutable.Set[Term]()
    body.foreach(l => tconSet ++= l.constants)
    tconSet ++= head.constants
    tconSet
  }

  /*** Prints the rule in a visually interpretable format.
    * @param defeasible is the rule defeasible.
    * @return string representing a printable version of the rule.
    */
  def toString(defeasible: Boolean): String = {
    if (body.isEmpty) {
      if (defeasible)
        head.toString + "<="
      else
        head.toString + "<-"
    } else {
      // Body literals are joined with no separator.
      val b = body.foldLeft("")((s, w) => s + w.toString)
      if (defeasible)
        head.toString + "<=" + b
      else
        head.toString + "<-" + b
    }
  }

  /*** Creates a representation of the rule in smodels format.
    * @param labelOfConstraints label for constraints.
    * @return String in smodels format
    */
  def toASPString(labelOfConstraints: String): String = {
    if (body.isEmpty) {
      head.toASPString + "."
    } else {
      // The first body literal seeds the fold, so commas fall only between literals. A body {a,b}
      // gives ":-a,b.".
      val bH = body.head
      val s1 = head.returnTerm.const.nm
      // A head named labelOfConstraints marks a constraint, which is printed without a head.
      if (s1 == labelOfConstraints)
        // This is a constraint, do not print head
        ":-" + body.tail.foldLeft(bH.toASPString)((s, w) => s + "," + w.toASPString) + "."
      else
        head.toASPString + ":-" + body.tail.foldLeft(bH.toASPString)((s, w) => s + "," + w.toASPString) + "."
    }
  }

  /*** Builds the def/head/body facts of the rule, each guarded by c(...) for every variable.
    * @param rName name of the rule.
    * @param defeasible is the rule defeasible.
    * @return String with one fact per line.
    */
  def mkDRulesString(rName: String, defeasible: Boolean): String = {
    // Variables are listed once, so the argument order in the rule name and in the c(...) guards
    // is the same.
    val vars = variables.toList
    var stringCommon: String = rName
    var bodyCommon: String = ""
    // With no variables, the rule name stands alone and the facts carry no guard.
    if (!vars.isEmpty) {
      stringCommon = rName + "(" + vars.map(v => v.mkDRulesString).mkString(",") + ")"
      bodyCommon = ":-" + vars.map(v => "c(" + v.mkDRulesString + ")").mkString(",")
    }

    val stringForDefeasible = "def(" + stringCommon + ")" + bodyCommon + ".\n"

    val stringForHead: String = "head(" + stringCommon + "," + head.mkDRulesString + ")" + bodyCommon + ".\n"

    val stringForRule = body.foldLeft(stringForHead)((str, lt) => str + "body(" + stringCommon + "," + lt.mkDRulesString + ")" + bodyCommon + ".\n")

    if (!defeasible) {
      stringForRule
    } else {
      // Only defeasible rules get the def(...) fact, and it comes first.
      stringForDefeasible + stringForRule
    }
  }

  /*** Converts all variables given as input to anonymous variables
    * @param vars variables that need to be anonymized.
    * @return anonymized rule.
    */
  def varToAnon(vars: mutable.Set[TVar]): Rule = {
    new Rule(head.varToAnon(vars), body.map(l => l.varToAnon(vars)))
  }

  /*** Method to convert all non recurring variables to anon
    * @return anonymized rule.
    */
  def nonRecuringVarsToAnon: Rule = {
    val lits = this.body + this.head
    // A variable counts as recurring only if it occurs in two or more distinct literals, head
    // included; lits is a set, so a body literal equal to the head is counted once. For p(X,Y) <-
    // q(X),r(Z), Y and Z become anonymous and X stays.
    val nonRecuringVars = this.variables.filterNot(v => lits.filter(l => l.variables.contains(v)).size >= 2)
    this.varToAnon(nonRecuringVars)
  }

  /*** Grounds the last four arguments of the object literals in the body
    * with every possible grounding, yielding one rule per grounding.
    * @param possibleGroundings groundings for the object literals.
    * @return set of grounded rules, or this rule if it has no object literal.
    */
  def simplify2(possibleGroundings: Traversable[(((Term, Term), Term), Term)]): mutable.Set[Rule] = {
    var groundedRules = mutable.Set[Rule]()
    val objectPredicates: Set[Lit] = this.body.filter(l =>
      l.returnTerm match {
        case TFun(TCon("object"), List(_: TVar, _: TVar, _: TVar, _: TVar, _: TVar, _: TVar)) => true
        case _ => false
      })

    if (!objectPredicates.isEmpty) {
      objectPredicates.foreach(p => possibleGroundings.foreach(g => {
        p.returnTerm match {
          case TFun(TCon("object"), List(t1x: TVar, t2x: TVar, t3x: TVar, t4x: TVar, t5x: TVar, t6x: TVar)) =>
            val newBody = mutable.Set[Lit](this.body.map(l => l.returnTerm match {
              case TFun(TCon("object"), List(t1: TVar, t2: TVar, t3: TVar, t4: TVar, t5: TVar, t6: TVar)) =>
                // Every all-variable object literal in the body gets the same grounding, not only
                // p. The first two arguments keep their variable names and the last four are taken
                // from g in the order ((a,b),c),d.
                new Lit(l.polarity, TFun(TCon("object"), List(TVar(t1.nm), TVar(t2.nm), g._1._1._1, g._1._1._2, g._1._2, g._2)))
              case _ => l
            }).toArray: _*)
            groundedRules += new Rule(this.head, newBody.toSet)
          // Cannot be reached, since objectPredicates holds only literals matching the pattern
          // above.
          case _ => throw new misc.Error("\nError while grounding\n")
        }
      }))
      groundedRules
    } else {
      // With no all-variable object literal, the rule comes back unchanged as a one-element set.
      mutable.Set[Rule](this)
    }
  }


  /*** Simplification for rules whose body holds an object() literal with
    * only variables as arguments. If the rest of the body contains a group
    * literal (or another object literal) that infers an object, the
    * object() literal is dropped from the body.
    */
  def simplify: Rule = {
    /*
     *   Helper functions for the simplify procedure
     */
    def isObjectGen(tm: Term): Boolean = {
      tm match {
        case TFun(TCon("object"), List(TVar(_), TVar(_), TVar(_), TVar(_), TVar(_), TVar(_))) => true
        case _ => false
      }
    }

    def findGen2(tm: Term): Boolean = {
      tm match {
        // A group over xxx_list counts if any of its elements, searched recursively, is such a
        // group or an object literal.
        case TFun(TCon("group"), List(tFun: TFun)) if tFun.const != null && tFun.const.nm == "xxx_list" => {
          tFun.t.find(tm2 => findGen2(tm2)) match {
            case Some(_) => true
            case _ => false
          }
        }
        case TFun(TCon("object"), _) => true
        case _ => false
      }
    }

    // find the object
    body.toList.find(p => isObjectGen(p.returnTerm)) match {
      case Some(obj) => {
        // check if rest of body indicates an object
        val b2 = body - obj
        b2.toList.find(p => findGen2(p.returnTerm)) match {
          case Some(_) => new Rule(head, b2)
          case _ => this
        }
      }
      case _ => this
    }
  }
}
