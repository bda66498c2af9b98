/*
 * Shared base for the encoding parts. Each part supplies an AProgram, printed with aux_falsum as
 * the constraint label. The helpers wrap a rule's literals in holds atoms, optionally prefixed by
 * a rule name and variables, and build apply atoms. rulesToNames gives the name under which each
 * rule is referenced.
 */
package sellaRel

import asp._
import rules._
import util.Counter

abstract class Module(rules: Rules) {
  
  val labelOfConstraints = "aux_falsum"

  def encoding: AProgram
  
  override def toString = encoding.toString(labelOfConstraints)
  
  def print(printer: java.io.PrintWriter) = encoding.print(printer,labelOfConstraints)

  //holds(l1) <= holds(l2)
  def holdsBody(r: Rule) : Set[Lit] = {
    (r.body).map(l => l match {
      // A positive literal becomes holds(t) and a negative one becomes holds(neg(t)), so both end
      // up as positive holds atoms.
      case Lit(true,_) => Lit(true,TFun(TCon("holds"), List(l.returnTerm)))
      case Lit(false,_) => Lit(true,TFun(TCon("holds"), List(TFun(TCon("neg"),List(l.returnTerm)))))
    })
  }
  
  //holds(l0) <= 
  def holdsHead(r: Rule) : Lit = {
    r.head match {
      case Lit(true,_) => Lit(true,TFun(TCon("holds"), List(r.head.returnTerm)))
      case Lit(false,_) => Lit(true,TFun(TCon("holds"), List(TFun(TCon("neg"),List(r.head.returnTerm)))))
    }
  }
  
  //holds(l1,xs) <= holds(l2,xs)
  def holdsBody(r: Rule, ruleName: String, vars: List[TVar]) : Set[Lit] = {
    (r.body).map(l => l match {
      // E.g. body literal not p, with ruleName aux_r3 and vars [X], gives holds(aux_r3,X,neg(p)),
      // where p is the literal's returnTerm.
      case Lit(true,_) => Lit(true,TFun(TCon("holds"), List(TCon(ruleName))++vars++List(l.returnTerm)))
      case Lit(false,_) => Lit(true,TFun(TCon("holds"), List(TCon(ruleName))++vars++List(TFun(TCon("neg"),List(l.returnTerm)))))
    })
  }
  
  //holds(l0,xs) <= 
  def holdsHead(r: Rule, ruleName: String, vars: List[TVar]) : Lit = {
    r.head match {
      case Lit(true,_) => Lit(true,TFun(TCon("holds"), List(TCon(ruleName))++vars++List(r.head.returnTerm)))
      case Lit(false,_) => Lit(true,TFun(TCon("holds"), List(TCon(ruleName))++vars++List(TFun(TCon("neg"),List(r.head.returnTerm)))))
    }
  }
  
  //apply(eName,es,y), or apply(eName,es,n) if app is false
  def apply(ruleName: String, vars: List[TVar], app: Boolean) : Lit = {
    // A true flag maps to y and a false one to n; e.g. ("aux_r2",[X],false) gives
    // apply(aux_r2,X,n).
    val appToTCon = if (app) TCon("y") else TCon("n") 
    val parameters = List(TCon(ruleName))++vars++List(appToTCon)
    Lit(true,TFun(TCon("apply"), parameters))
  }

  //unique name for each rule: "aux_r" followed by a counter value

  lazy val rulesToNames : Map[Rule,String] = {
    // Strict rules draw numbers first, then defeasible rules, all from one counter. The map is
    // lazy, so it is built once per module instance.
    val ctr = new Counter(0)
    
    val names1 = rules.strictRules.map(r => (r,"aux_r"+ctr.next().toString)) //strict rules
    val names2 = rules.defRules.map(r => (r,"aux_r"+ctr.next().toString)) //defeasible rules
    
    (names1++names2).toMap    
  }
}
