/*
 * Models first-order terms (variables, functions, constants, integers, strings, tuples and the
 * anonymous variable) as an immutable tree. Each node renders itself in two text syntaxes and
 * converts to the matching drs term through toDTerm, recursing through its arguments. Matching,
 * constant and variable collection, anonymization and substitution are each defined per node and
 * recurse structurally, so a new subclass must implement every abstract member.
 */
package rules
import util.misc._

import collection.mutable.{Set => MSet}

import drs.{DTerm, DVar, DFun, DCon, DInt, DStr, DTup}

abstract class Term {

  def mkDRulesString: String

  def mkAceRulesString: String

  def toASPString = mkDRulesString

  /**
   * One-sided match: the receiver may hold variables, and the argument is checked against it. A
   * TVar accepts any ground term or a variable of the same name, so TVar("X").unifies(TCon("a"))
   * is true but TCon("a").unifies(TVar("X")) is false.
   */
  def unifies(t: Term): Boolean
  def hasNoVariables: Boolean
  /**
   * Collects atomic constants plus each ground compound subterm: f(a,b) gives {f(a,b), a, b},
   * while f(a,X) gives only {a}. A TFun's functor is not collected.
   */
  def constants: MSet[Term]
  def variables: MSet[TVar]

  def varToAnon(vars: MSet[TVar]): Term

  // term mapping; keys of map are hashed, so iterative renaming (like x->y, y->z) is not expected
  def mapTerm(map: Map[Term,Term]): Term = if (map.contains(this)) map(this) else this

  // variable mapping; keys of map are hashed, so iterative renaming (like x->y, y->z) is not expected
  def mapVars(map: Map[TVar,Term]): Term = this

  def toDTerm: DTerm

  def isTVar = false

  /**
   * These throw unless overridden by TVar or TFun, so check isTVar or match on the type first.
   */
  def toTVar: TVar = throw new Error("\nTerm.toTVar: assumes the term is a variable\n")
  def toTFun: TFun = throw new Error("\nTerm.toTFun: assumes the term is a function\n")
}

// ************************************

case class TVar(nm: String) extends Term {

  def mkDRulesString = nm
  def mkAceRulesString = nm

  def unifies(t: Term): Boolean = t match {
    case TVar(tnm) => tnm==nm
    case _ => t.hasNoVariables
  }

  def hasNoVariables = false

  def constants: MSet[Term] = MSet[Term]()

  def variables: MSet[TVar] = MSet[TVar](this)

  /**
   * Only variables listed in vars become anonymous; the others keep their names.
   */
  def varToAnon(vars: MSet[TVar]): Term = if (vars.contains(this)) TAn() else this

  def toDTerm = DVar(nm)

  override def mapVars(map: Map[TVar,Term]): Term = if (map.contains(this)) map(this) else this

  override def toTVar: TVar = this
  override def isTVar = true
}

// ************************************

case class TFun(const: TCon, t:List[Term]) extends Term {

  override def toTFun: TFun = this

  override def toString = mkDRulesString

  /**
   * A zero-argument function prints as its bare constant, e.g. f rather than f().
   */
  def mkDRulesString =
    if (t.length == 0) const.mkDRulesString
    else s"${const.mkDRulesString}(${t.map(_.mkDRulesString).mkString(",")})"

  def mkAceRulesString =
    // The list functor prints in bracket form, e.g. [a,b]; any other functor keeps its
    // parentheses, even with no arguments.
    if (const!=null && "xxx_list" ==const.nm)
      s"[${t.map(_.mkAceRulesString).mkString(",")}]"
    else
      s"${const.mkAceRulesString}(${t.map(_.mkAceRulesString).mkString(",")})"

  /**
   * Functors must unify, arities must match, and each argument pair must unify.
   */
  def unifies(tm: Term): Boolean = tm match {
    case TFun(constp, tp) =>
      def tunifies(x: (Term,Term)): Boolean = x._1.unifies(x._2)
      (const.unifies(constp) && t.size == tp.size && (t zip tp).forall(tunifies))
    case _ => false
  }

  def hasNoVariables = t.forall(tm => tm.hasNoVariables)

  def constants: MSet[Term] = {
    var tconSet = MSet[Term]()
    for (tm <- t) {
      tconSet = tconSet ++ tm.constants
    }
    // A ground term is added to the set itself, alongside its arguments' constants.
    if (this.hasNoVariables) {
      tconSet = MSet[Term](this) ++ tconSet
    }
    tconSet
  }

  def variables: MSet[TVar] = {
    var tvarSet = MSet[TVar]()
    for (tm <- t) {
      tvarSet = tvarSet ++ tm.variables
    }
    tvarSet
  }

  // anonymize the given variables
  def varToAnon(vars: MSet[TVar]): TFun = TFun(this.const,t.map(_.varToAnon(vars)))

  def toDTerm: DFun = DFun(const.toDTerm, t.map(_.toDTerm))

  /**
   * Only argument positions are substituted; the functor is kept as is.
   */
  override def mapVars(map: Map[TVar,Term]): TFun = TFun(const, t.map(_.mapVars(map)))

  def toATerm = throw new Error("\nrules.Rule.Term.TFun.toATerm undefined \n")

  /**
   * A whole-term match wins before recursion, so a mapped f(X) is replaced entirely and its
   * arguments are never visited.
   */
  override def mapTerm(map: Map[Term,Term]): Term =
    if (map.contains(this)) map(this) else TFun(const, t.map(_ mapTerm map))
}

// ************************************

/**
 * A ground term with no arguments: it unifies only with itself and is its own only constant.
 */
abstract class TAtomic extends Term {

  /**
   * Equality is case-class structural, so TInt(3) unifies with any TInt(3) but not with TCon("3").
   */
  def unifies(t: Term): Boolean = t == this

  def hasNoVariables = true

  def constants: MSet[Term] = MSet[Term](this)

  def variables: MSet[TVar] = MSet[TVar]()

  def varToAnon(vars: MSet[TVar]): Term = this
}

// ************************************

case class TCon(nm: String) extends TAtomic {

  def mkDRulesString = nm
  def mkAceRulesString = nm

  def toDTerm: DCon = DCon(nm)
}

// ************************************

case class TInt(i: Int) extends TAtomic {

  def mkDRulesString = i.toString
  def mkAceRulesString = i.toString

  def toDTerm = DInt(i)
}

// ************************************

// Written as an ASP string, in double quotes.
case class TStr(s: String) extends TAtomic {

  def mkDRulesString = "\"" + s + "\""
  def mkAceRulesString = mkDRulesString

  def toDTerm = DStr(s)
}

// ************************************

case class TTup(t: List[Term]) extends Term {

  def mkDRulesString = s"(${t.map(_.mkDRulesString).mkString(",")})"
  def mkAceRulesString = s"(${t.map(_.mkAceRulesString).mkString(",")})"

  def unifies(tm: Term): Boolean = tm match {
    // Tuples match only tuples of the same length, compared argument by argument.
    case TTup(tp) => t.size == tp.size && (t zip tp).forall(x => x._1.unifies(x._2))
    case _ => false
  }

  def hasNoVariables = t.forall(_.hasNoVariables)

  // Like TFun: a ground tuple is listed too.
  def constants: MSet[Term] = {
    val tconSet = t.foldLeft(MSet[Term]())(_ ++ _.constants)
    if (hasNoVariables) tconSet + this else tconSet
  }

  def variables: MSet[TVar] = t.foldLeft(MSet[TVar]())(_ ++ _.variables)

  def varToAnon(vars: MSet[TVar]): Term = TTup(t.map(_.varToAnon(vars)))

  def toDTerm = DTup(t.map(_.toDTerm))

  override def mapVars(map: Map[TVar,Term]): Term = TTup(t.map(_.mapVars(map)))

  override def mapTerm(map: Map[Term,Term]): Term =
    if (map.contains(this)) map(this) else TTup(t.map(_ mapTerm map))
}

// ************************************

// The anonymous variable.
case class TAn() extends Term {

  def mkDRulesString = "_"
  def mkAceRulesString = "_"

  /**
   * Accepts every term, variables included.
   */
  def unifies(t: Term): Boolean = true

  /**
   * Counts as non-ground, so any enclosing TFun or TTup is not ground and is not listed by
   * constants.
   */
  def hasNoVariables = false

  def constants: MSet[Term] = MSet[Term]()

  def variables: MSet[TVar] = MSet[TVar]()

  def varToAnon(vars: MSet[TVar]): Term = this

  def toDTerm = DVar("_")
}
