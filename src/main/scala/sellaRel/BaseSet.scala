/*
 * Builds the rules of the base set aux_b. Strict and defeasible rules become holds rules, and
 * defeasible ones also need apply(...,y). Paired rules then settle y or n for each defeasible
 * rule.
 */
package sellaRel

import asp._
import rules._

class BaseSet(rules: Rules) extends Module(rules) {

  val baseSetName = "aux_b"
  
  def encoding = {
    val rules1 = rules.strictRules.map(r => 
      Rule(holdsHead(r,baseSetName,List()),holdsBody(r,baseSetName,List())))
    val rules2 = rules.defRules.map(r => 
      Rule(holdsHead(r,baseSetName,List()),holdsBody(r,baseSetName,List())++Set(apply(rulesToNames(r),r.variablesAsList,true))))
    // rules3 and rules4 mirror each other. When the rule's body holds in aux_b, y is derived from
    // the dual of the n atom, and n from the dual of the y atom.
    val rules3 = rules.defRules.map(r => {
      val secArg = apply(rulesToNames(r),r.variablesAsList,false).dual
      Rule(apply(rulesToNames(r),r.variablesAsList,true),Set(secArg)++holdsBody(r,baseSetName,List()))      
    })
    val rules4 = rules.defRules.map(r => {
      val secArg = apply(rulesToNames(r),r.variablesAsList,true).dual
      Rule(apply(rulesToNames(r),r.variablesAsList,false),Set(secArg)++holdsBody(r,baseSetName,List()))
    })

    AProgram(rules1++rules2++rules3++rules4)
  }
}
