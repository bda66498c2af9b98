/*
 * Holds a tree of variables and conditions, prints it in a bracketed text form, and translates it
 * into two kinds of rule sets, Rules and ERules. A Drs keeps a set of variables and a set of Cond
 * nodes. Each Cond subclass prints itself, rewrites its atoms through mapAtoms, and adds its rules
 * to an accumulator by folding. Translation accepts only a narrow set of shapes and throws
 * util.misc.Error on anything else. Rules under Usual go into the second set passed to ++, and all
 * other rules go into the first.
 */
package drs

import rules._
import util.Counter
import util.misc.Error

/**
 * Variables are sorted when printed so their order is fixed, while conditions print in the set's
 * iteration order.
 */
class Drs(refs: Set[DVar], conds: Set[Cond]) {
	override def toString(): String = {
		val condsMkString = conds.mkString(",")
		s"drs([${refs.toSeq.sorted.mkString(",")}],[$condsMkString])"
	}

	def toStringPretty(): String = {
		val condsMkString = conds.mkString(",\n")
		s"drs([${refs.toSeq.sorted.mkString(",")}],[\n$condsMkString\n])"
	}

	/**
	 * Each condition prints through its own toString(atomsToLines), joined by commas, and an empty
	 * set gives an empty list. An atom mapped to (3,7) prints with the suffix -3/7, and an atom
	 * missing from the map prints with -1.
	 */
	def toString(atomsToLines: Map[Atom,(Int,Int)]): String = {
		val condsMkString = if (conds.isEmpty) ""
		else if (conds.tail.isEmpty) conds.head.toString(atomsToLines)
		else conds.tail.foldLeft(conds.head.toString(atomsToLines))( (s, c) => s + "," + c.toString(atomsToLines) )
		s"drs([${refs.toSeq.sorted.mkString(",")}],[$condsMkString])"
	}

	/**
	 * Same as the one-argument toString, but the conditions are separated by a comma and a
	 * newline.
	 */
	def toStringPretty(atomsToLines: Map[Atom,(Int,Int)]): String = {
		val condsMkString = if (conds.isEmpty) ""
		else if (conds.tail.isEmpty) conds.head.toString(atomsToLines)
		else conds.tail.foldLeft(conds.head.toString(atomsToLines))( (s, c) => s + ",\n" + c.toString(atomsToLines) )
		s"drs([${refs.toSeq.sorted.mkString(",")}],[\n$condsMkString\n])"
	}

	/**
	 * Threads the accumulator through every condition in set order. If any condition is
	 * unsupported, the throw discards everything added so far.
	 */
	def toRules(rules: Rules): Rules = {
		conds.foldLeft(rules)( (r, c) => c.toRules(r) )
	}

	def toERules(rules: ERules): ERules = {
		conds.foldLeft(rules)( (r, c) => c.toERules(r) )
	}

	def refsIsEmpty: Boolean = refs.isEmpty
	def condsIsEmpty: Boolean = conds.isEmpty
	def refs(): Set[DVar] = refs
	def conds(): Set[Cond] = conds
	/**
	 * refs is checked first, so a Drs with variables returns false. With no variables and no
	 * conditions, conds.head throws instead of returning false.
	 */
	def isAtom: Boolean = refs.isEmpty && conds.head.isAtom && conds.size == 1
	def isNegatedAtom: Boolean = refs.isEmpty && conds.head.isNegatedAtom && conds.size == 1
	def isLiteral: Boolean = isAtom | isNegatedAtom
	/**
	 * Variables are not checked here, and several atoms are allowed. At least one condition is
	 * required.
	 */
	def isWideAtom: Boolean = (conds.forall( c => c.isAtom ) && conds.size > 0)
	/**
	 * conds.head is evaluated before the size check, so an empty condition set throws here.
	 * Because isWideLiteral uses the non-short-circuit |, it throws too.
	 */
	def isNegatedWideAtom: Boolean = conds.head.isNegatedWideAtom && conds.size == 1
	def isWideLiteral: Boolean = isWideAtom | isNegatedWideAtom
	def isUsual: Boolean = conds.head.isUsual && conds.size == 1
	def isUsualOverWideLiteral: Boolean = conds.head.isUsualOverWideLiteral && conds.size == 1

	/**
	 * After the guard, the head is either an atom, which gives a positive Lit, or a negation over
	 * a single atom, which gives the complement Lit with the flag false.
	 */
	def toRulesLit: Lit = {
		if (!this.isLiteral) { throwErr1() }
		conds.head match {
			case Atom(name,tuple) => Atom(name,tuple).toRulesLit
			case Un(Neg(),d) =>
				d.conds.head match {
					case Atom(name,tuple) => Atom(name,tuple).toRulesLitComplement
					case _ => throwErr1()
				}
			case _ => throwErr1()
		}
	}

	/**
	 * A negated form gives a WideLit with the flag false over every atom of the inner Drs.
	 * Otherwise every condition is turned into an atom under the flag true. Variables are dropped.
	 */
	def toRulesWideLit: WideLit = {
		if (!this.isWideLiteral) { throwErr2() }
		conds.head match {
			case Un(Neg(),d) => new WideLit( false, d.conds.map(c => c.toRulesAtom) )
			case _ => new WideLit( true, conds.map(c => c.toRulesAtom) )
		}
	}

	def mapAtoms(f: Atom => Atom): Drs = {
		new Drs( refs, conds.map( c => c.mapAtoms(f) ) )
	}

	/**
	 * Each variable in vars is replaced by DFun(DCon(functorName), List(DInt(n))), where n comes
	 * from a Counter seeded with counterInit. Numbers are handed out in set iteration order, and
	 * the variable set of the result is unchanged.
	 */
	def skolemise(vars: Set[DVar], functorName: String, counterInit: Int = 0): Drs = {
		val ctr = new Counter(counterInit)
		val mapAsSet = vars.map( v => (v,DFun(DCon(functorName),List(DInt(ctr.next())))) )
		this.mapVars(mapAsSet.toMap[DVar,DTerm])
	}

	/**
	 * The map is widened to DTerm keys and applied to every term inside every atom's tuple.
	 * Variables held in refs are not rewritten.
	 */
	def mapVars(map: Map[DVar,DTerm]): Drs = {
		this.mapAtoms( a => Atom( a.name, DTup( a.tuple.t.map( tm => tm.mapTerm(map.toMap[DTerm,DTerm]) ) ) ) )
	}

	/**
	 * Same rewrite as mapVars, but keys may be any term, not only variables.
	 */
	def mapTerm(map: Map[DTerm,DTerm]): Drs = {
		this.mapAtoms( a => Atom( a.name, DTup( a.tuple.t.map( tm => tm.mapTerm(map) ) ) ) )
	}

	// AUXILIARY FUNCTIONS
	private def throwErr1() = throw new Error("\n Drs: cannot apply toLiteral to a DRS which does not represent a literal \n")
	private def throwErr2() = throw new Error("\n Drs: cannot apply toWideLit to a DRS which does not represent a wide literal \n")
}

/**
 * The defaults say no to every shape test, and every conversion throws. Subclasses override only
 * the shapes they can translate.
 */
abstract class Cond {
  def toString(atomsToLines: Map[Atom,(Int,Int)]): String
	def toRules(rules: Rules): Rules
	def toERules(rules: ERules): ERules
	def isAtom: Boolean = false
	def isNegatedAtom: Boolean = false
	/**
	 * The | operator evaluates both tests even when the first is true.
	 */
	def isLiteral: Boolean = isAtom | isNegatedAtom
	def isUsual: Boolean = false
	def isUsualOverWideLiteral: Boolean = false
	def isWideAtom: Boolean = false
	def isNegatedWideAtom: Boolean = false
	def isWideLiteral: Boolean = (isWideAtom | isNegatedWideAtom)
	def toRulesAtom: TFun = throw new Error("\n Drs: cannot apply toRulesAtom to a condition which does not represent an atom \n")
	def toRulesLit: Lit = throw new Error("\n Drs: cannot apply toRulesLit to a condition which does not represent a literal \n")
	def toRulesWideLit: WideLit = throw new Error("\n Drs: cannot apply toRulesWideLit to a condition which does not represent a wide literal \n")
	def toRulesWideLitComplement: WideLit = throw new Error("\n Drs: cannot apply toRulesWideLitComplement to a condition which does not represent a wide literal \n")
	def wideLiteralUnderScopeOfUsualToRulesWideLit: WideLit = throw new Error("\n Drs: cannot apply wideLiteralUnderScopeOfUsualToRulesWideLit to a condition which does not represent a usual over a wide literal \n")
	def mapAtoms(f: Atom => Atom): Cond
}

/**
 * As a case class, an Atom compares by name and tuple, which lets it serve as a key in
 * atomsToLines.
 */
case class Atom(name: String, tuple: DTup) extends Cond {
	override def toString(): String = name + tuple.toString

  def toString(atomsToLines: Map[Atom,(Int,Int)]): String = {
    if (atomsToLines.contains(this)) this.toString + "-" + atomsToLines(this)._1 + "/" + atomsToLines(this)._2 else this.toString + "-1"
  }

	/**
	 * Adds a fact: a rule whose head is this positive literal and whose body is empty, placed in
	 * the first set.
	 */
	override def toRules(rules: Rules): Rules = {
		val newRule = new Rule( this.toRulesLit, Set[Lit]() )
		rules.++( Set(newRule), Set[Rule]() )
	}

	override def toERules(rules: ERules): ERules = {
		val newRule = new ERule(this.toRulesWideLit, Set[WideLit]())
		rules.++( Set(newRule), Set[ERule]() )
	}

	override def toRulesAtom: TFun = {
		TFun( new TCon(name), tuple.t.map( t => t.toRulesTerm ) )
	}

	override def toRulesLit: Lit = new Lit( true, this.toRulesAtom )
	/**
	 * The wide forms wrap the single-atom Lit through toWideLit.
	 */
	override def toRulesWideLit: WideLit = this.toRulesLit.toWideLit
	override def toRulesWideLitComplement: WideLit = this.toRulesLitComplement.toWideLit
	def toRulesLitComplement: Lit = new Lit( false, this.toRulesAtom )
	override def isAtom: Boolean = true
	/**
	 * A lone atom also counts as a wide atom, so it passes both isLiteral and isWideLiteral.
	 */
	override def isWideAtom: Boolean = true
	def contains(term: DTerm): Boolean = tuple.contains(term)
	def extractNames: Set[String] = tuple.extractNames(Set[String]())
	override def mapAtoms(f: Atom => Atom): Atom = f(this)
}

case class Un(op: UnOp, drs: Drs) extends Cond {
  override def toString(): String = op + "(" + drs + ")"

  def toString(atomsToLines: Map[Atom,(Int,Int)]): String = op + "(" + drs.toString(atomsToLines) + ")"

  /**
   * Only classical negation over a Drs that is exactly one atom with no variables is accepted,
   * giving a negative literal as a rule. Naf and any other inner shape throw.
   */
  def toRules(rules: Rules): Rules = {
    op match {
	    case Neg() if drs.isAtom => rules.++( Set( this.toRulesLit.toRule ), Set[Rule]() )
	    case _ => throwErr3()
    }
  }

	/**
	 * Negation over a wide atom becomes one ERule built from a negative WideLit that covers all
	 * the inner atoms.
	 */
	def toERules(rules: ERules): ERules = {
		op match {
			case Neg() if drs.isWideAtom => rules.++( Set( this.toRulesWideLit.toERule ), Set[ERule]() )
			case _ => throwErr5()
		}
	}

  override def isNegatedAtom: Boolean = {
    op match {
	    case Neg() => drs.isAtom
	    case _ => false
    }
  }

	override def isNegatedWideAtom: Boolean = {
		op match {
			case Neg() => drs.isWideAtom
			case _ => false
		}
	}

	override def toRulesLit: Lit = {
		op match {
			// The guard ensures the inner Drs has exactly one condition, so head is that atom.
			case Neg() if drs.isAtom => new Lit( false, drs.conds.head.toRulesAtom )
			case _ => throwErr4()
		}
	}

	override def toRulesWideLit: WideLit = {
		op match {
			case Neg() if drs.isWideAtom => new WideLit( false, drs.conds.map( a =>  a.toRulesAtom ) )
			case _ => throwErr6()
		}
	}

	def mapAtoms(f: Atom => Atom): Cond = {
    Un(op, drs.mapAtoms(f))
  }

  //AUXILIARY FUNCTIONS
	private def throwErr3() = throw new Error("\n toRules: No negation as failure; no negation over complex expressions allowed \n")
	private def throwErr5() = throw new Error("\n toERules: No negation as failure; no negation over expressions other than conjunction allowed \n")
	private def throwErr4() = throw new Error("\nCannot apply toRulesLit to a condition which does not represent a literal \n")
	private def throwErr6() = throw new Error("\nCannot apply toRulesWideLit to a condition which does not represent a wide literal \n")
}

case class Bin(op: BinOp, drs1: Drs, drs2: Drs) extends Cond {
	override def toString(): String = op + "(" + drs1 + "," + drs2 + ")"

  def toString(atomsToLines: Map[Atom,(Int,Int)]): String = op + "(" + drs1.toString(atomsToLines) + "," + drs2.toString(atomsToLines) + ")"

	/**
	 * Requires an implication whose body conditions are all literals and whose head Drs has no
	 * variables. Body variables are not checked. The same body set is shared by one rule per head
	 * literal: body {p, q} with head {r, -s} gives r from p,q and -s from p,q, both in the first
	 * set.
	 */
	def toRules(rules: Rules): Rules = {
		op match {
			case Imp() if drs1.conds.forall( c => c.isLiteral ) && drs2.refsIsEmpty =>
        // An empty head set passes forall vacuously, so the fold adds no rules.
        if ( drs2.conds.forall( c => c.isLiteral ) ) {
          val bodyOfNewRule = drs1.conds.map( c => c.toRulesLit )
          drs2.conds.foldLeft(rules)(
            (r,c) => {
              val headOfNewRule = c.toRulesLit
              val newRule = new Rule( headOfNewRule, bodyOfNewRule )
              r.++( Set(newRule), Set[Rule]() )
            }
          )
        } else if ( drs2.isUsual && (drs2.conds.head match { case Mod(_, d) => d.isLiteral }) && drs2.conds.size == 1 ) {
            val bodyOfNewRule = drs1.conds.map(c => c.toRulesLit)
            val headOfNewRule = drs2.conds.head match { case Mod(_, d) => d.toRulesLit }
            val newRule = new Rule(headOfNewRule, bodyOfNewRule)
            rules.++( Set[Rule](), Set(newRule) )
        } else { throwErr7() }
			case _ => throwErr7()
		}
	}

	/**
	 * The body must be all wide literals, and variables are not checked on either side. A
	 * wide-literal head gives one ERule in the first set. A usual over a wide literal gives one
	 * ERule in the second set.
	 */
	def toERules(rules: ERules): ERules = {
		op match {
			case Imp() if drs1.conds.forall( c => c.isWideLiteral ) =>
        // drs2.isWideLiteral calls conds.head, so an empty head throws here rather than reaching
        // throwErr8.
        if ( drs2.isWideLiteral ) {
          val bodyOfNewRule = drs1.conds.map( c => c.toRulesWideLit )
          val headOfNewRule = drs2.toRulesWideLit
          val newRule = new ERule( headOfNewRule, bodyOfNewRule )
          rules.++( Set(newRule), Set[ERule]() )
        } else if ( drs2.isUsualOverWideLiteral ) {
          val bodyOfNewRule = drs1.conds.map( c => c.toRulesWideLit )
          val headOfNewRule = drs2.conds.head.wideLiteralUnderScopeOfUsualToRulesWideLit
          val newRule = new ERule( headOfNewRule, bodyOfNewRule )
          rules.++( Set[ERule](), Set(newRule) )
        } else { throwErr8() }
			case _ => throwErr8()
		}
	}

	def mapAtoms(f: Atom => Atom): Cond = {
    Bin(op, drs1.mapAtoms(f), drs2.mapAtoms(f))
  }

  //AUXILIARY FUNCTIONS
	private def throwErr7() = throw new Error("\ntoRules: " +
		" No or, or implications other than with body consisting only of literals and head consisting either of literal or usual with literal allowed\n")
	private def throwErr8() = throw new Error("\ntoERules: " +
		" No or, or implications other than with body consisting only of wide literals and head consisting either of wide literal or usual with wide literal allowed\n")
}

/**
 * Of the modal operators, only Usual can be translated; the others can still be printed and
 * mapped.
 */
case class Mod(op: ModOp, drs: Drs) extends Cond {
  override def toString(): String = op + "(" + drs + ")"

  def toString(atomsToLines: Map[Atom,(Int,Int)]): String = op + "(" + drs.toString(atomsToLines) + ")"

	override def isUsual: Boolean = {
		op match {
			case Usual() => true
			case _ => false
		}
	}

	/**
	 * True only for Usual, and only when the inner Drs is a wide literal.
	 */
	override def isUsualOverWideLiteral: Boolean = isUsual && drs.isWideLiteral

	/**
	 * Usual over a wide literal becomes a fact ERule with an empty body, placed in the second set.
	 */
	def toERules(rules: ERules): ERules = {
		op match {
                        case Usual() =>
                          if ( drs.isWideLiteral ) {
                            val newRule = new ERule( drs.toRulesWideLit, Set[WideLit]() )
                            rules.++( Set[ERule](), Set(newRule) )
                          } else throw new Error("\n toERules: No usual over expressions other than wide literals allowed \n")
			case _ => throw new Error("\n toERules: No modalities allowed\n")
		}
	}

	/**
	 * Called by Bin.toERules to build the head of an implication that sits under usual.
	 */
	override def wideLiteralUnderScopeOfUsualToRulesWideLit: WideLit = drs.toRulesWideLit

	/**
	 * Usual over a literal becomes a fact rule in the second set. Any other modality, or a
	 * non-literal under usual, throws.
	 */
	def toRules(rules: Rules): Rules = {
		op match {
			case Usual() =>
				if ( drs.isLiteral ) {
					val newRule = new Rule( drs.conds.head.toRulesLit, Set[Lit]() )
					rules.++( Set[Rule](), Set(newRule) )
				} else throw new Error("\n No usual over complex expressions allowed \n")
			case _ => throw new Error("\n No modalities allowed\n")
		}
	}

	def mapAtoms(f: Atom => Atom): Cond = {
    Mod(op, drs.mapAtoms(f))
  }
}

/**
 * Printed as the label, a colon, then the inner Drs in parentheses. Both translations reject it.
 */
case class Sub(lab: Label, drs: Drs) extends Cond {
  override def toString(): String = lab + ":(" + drs + ")"

  def toString(atomsToLines: Map[Atom,(Int,Int)]): String = lab + ":(" + drs.toString(atomsToLines) + ")"

	def toRules(rules: Rules): Rules = throw new Error("\ntoRules: " +
		"No sentence subordination allowed \n")

	def toERules(rules: ERules): ERules = throw new Error("\ntoERules: " +
		"No sentence subordination allowed \n")

	def mapAtoms(f: Atom => Atom): Cond = {
    Sub(lab, drs.mapAtoms(f))
  }
}

/**
 * Printed inside question(...). Both translations reject it, but its atoms can still be rewritten.
 */
case class Ques(drs: Drs) extends Cond {
  override def toString(): String = "question(" + drs + ")"

  def toString(atomsToLines: Map[Atom,(Int,Int)]): String = "question(" + drs.toString(atomsToLines) + ")"

	def toRules(rules: Rules): Rules = throw new Error("\ntoRules: " +
		"No questions allowed \n")

	def toERules(rules: ERules): ERules = throw new Error("\ntoERules: " +
		"No questions allowed \n")

	def mapAtoms(f: Atom => Atom): Cond = Ques(drs.mapAtoms(f))
}

/**
 * Printed inside command(...), and never translated.
 */
case class Com(drs: Drs) extends Cond {
  override def toString(): String = "command(" + drs + ")"

  def toString(atomsToLines: Map[Atom,(Int,Int)]): String = "command(" + drs.toString(atomsToLines) + ")"

	def toRules(rules: Rules): Rules = throw new Error("\ntoRules: " +
		"No commands allowed \n")

	def toERules(rules: ERules): ERules = throw new Error("\ntoRules: " +
		"No commands allowed \n")

	def mapAtoms(f: Atom => Atom): Cond = Com(drs.mapAtoms(f))
}

class Label(name: String) { override def toString(): String = name }

/**
 * The toString symbols are what the printed form shows. Naf prints as ~ but has no translation
 * anywhere.
 */
abstract class UnOp
case class Neg() extends UnOp { override def toString(): String = "-" }
case class Naf() extends UnOp { override def toString(): String = "~" }

/**
 * Or prints as v and is rejected by both translations. Only Imp is translated.
 */
abstract class BinOp
case class Or() extends BinOp { override def toString(): String = "v" }
case class Imp() extends BinOp { override def toString(): String = "=>" }

abstract class ModOp
case class Can() extends ModOp { override def toString(): String = "can" }
case class Must() extends ModOp { override def toString(): String = "must" }
case class Should() extends ModOp { override def toString(): String = "should" }
case class May() extends ModOp { override def toString(): String = "may" }
case class Usual() extends ModOp { override def toString(): String = "usual" }
