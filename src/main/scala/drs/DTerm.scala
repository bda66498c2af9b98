package drs

import rules._
import scala.collection.mutable.{Set => MSet}

/**
 * DTerm - a discourse term
 *
 * A discourse term is constructed from:
 *  - variables, 
 *  - discourse constants, 
 *  - numbers, 
 *  - functions over DTerms,
 *  - Tuples of DTerms
 *
 * DTerms are defined separately from other languages/logics
 * in order to make this module self-contained, and to simplify 
 * the process of translating to a target language.
 */

abstract class DTerm {
  def hasNoVariables: Boolean
  def constants: Set[DTerm]
  def variables: Set[DVar]
  def toRulesTerm: Term
  def mapTerm(map:Map[DTerm,DTerm]): DTerm = if ((map contains this)) map(this) else this
  /**
   * Compares with this whole term only and does not search subterms. A null argument gives false.
   */
  def contains(term:DTerm):Boolean =
      if (term == null) this == null
    else term.equals(this)
  def extractNames(names: Set[String]) = names
}

/**
 * constant integers
 */
case class DInt(val nm: Int) extends DTerm {
  override def toString = nm.toString
  def hasNoVariables = true
  def constants: Set[DTerm] = Set(this)
  def variables = Set[DVar]()
  def toRulesTerm = new TInt(nm)

  def mapVars(map:Map[DVar,DTerm]) = this
}

case class DCon(val nm: String) extends DTerm {
  override def toString = nm
  def hasNoVariables = true
  def constants: Set[DTerm] = Set(this)
  def variables = Set[DVar]()
  def toRulesTerm = new TCon(nm)

  def mapVars(map:Map[DVar,DTerm]) = this
}
/**
 * constant string
 */
case class DStr(val nm: String) extends DTerm {
  override def toString = "'" + nm + "'"
  def hasNoVariables = true
  def constants: Set[DTerm] = Set(this)
  def variables = Set[DVar]()
  def toRulesTerm = new TStr(nm)

  def mapVars(map:Map[DVar,DTerm]) = this
}

case class DVar(val nm: String) extends DTerm with Ordered[DVar] {
  /**
   * Orders by name only, which agrees with case-class equality on nm.
   */
  def compare(that: DVar) = this.nm compare that.nm
  override def toString = nm
  def hasNoVariables = false
  def constants = Set[DTerm]()
  def variables = Set(this)
  def toRulesTerm = new TVar(nm)

  def mapVars(map:Map[DVar,DTerm]): DTerm =
    if ((map contains this)) map(this) else this
}

/**
 * Discourse terms - clause-bound DRS variables, constants, numbers and functions
 *
 * functions are used for unscoped predicates and modals, as well as one place arguments
 * that are sorts (types) when scoping, and when translating to FOL or Horn clauses
 */

/**
 * functions 
 */
case class DFun(val const: DCon, val t: List[DTerm]) extends DTerm {
  override def toString = const.toString + "("+ (t.map(_.toString)).mkString(",") + ")"
  def hasNoVariables = t.forall(_.hasNoVariables)
  def constants: Set[DTerm] = {
    val tconSet = MSet[DTerm]()
    for (tm <- t) tconSet ++= tm.constants
    // A ground function term counts itself as a constant, along with the inner ones: f(a,b) yields
    // {f(a,b), a, b}, while f(X,a) yields only {a}. The functor const is never added.
    if (hasNoVariables) Set[DTerm](this) ++ tconSet
    else tconSet.toSet
  }
  def variables: Set[DVar] = {
    val tvarSet = scala.collection.mutable.Set[DVar]()
    for (tm <- t) tvarSet ++= tm.variables
    tvarSet.toSet
  }
  def toRulesTerm = new TFun(const.toRulesTerm, t.map(tr => tr.toRulesTerm))

    // The whole term is looked up before its arguments, so a mapping for f(X) wins over one for X,
    // and the replacement is not mapped again.
    override def mapTerm(map:Map[DTerm,DTerm]): DTerm = 
      if ((map contains this)) map(this) 
      else
        DFun(const, t.map(_.mapTerm(map)))

  override def extractNames(names: Set[String]) = t match {
    // Only a single string argument under the functor "named" adds a name: named('x') adds x.
    case List(DStr(nm)) if const != null && const.nm == "named" => names + nm
    case _ => names
  }

}

case class DTup(val t: List[DTerm]) extends DTerm {
  def asList = t
  def size = t.size

  override def toString = "("+ (t.map(_.toString)).mkString(",") + ")"
  def hasNoVariables = t.forall(_.hasNoVariables)
  def constants: Set[DTerm] = {
    val tconSet = MSet[DTerm]()
    for (tm <- t) tconSet ++= tm.constants
    if (hasNoVariables) Set[DTerm](this) ++ tconSet
    else tconSet.toSet
  }
  def variables: Set[DVar] = {
    val tvarSet = scala.collection.mutable.Set[DVar]()
    for (tm <- t) tvarSet ++= tm.variables
    tvarSet.toSet
  }
  def toRulesTerm = new TTup(t.map(tr => tr.toRulesTerm))

  override def mapTerm(map:Map[DTerm,DTerm]): DTerm =
    if ((map contains this)) map(this)
    else
      DTup(t.map(_.mapTerm(map)))

  /**
   * Folds left to right, passing the name set through each element in turn. Needs a non-empty
   * tuple, since t.head throws on an empty list.
   */
  override def extractNames(names: Set[String]) =  (t.head.extractNames(names) /: t.tail)((ns, tm) => tm.extractNames(ns))
}
